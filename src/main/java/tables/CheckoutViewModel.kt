package tables

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pos.model.Customer
import app.pos.model.PaymentMethod
import app.pos.model.Round
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.roundToLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import repository.CloseOrderResult
import repository.OrderRepository
import repository.TenantConfigRepository
import session.SessionManager

/** Forma de dividir la cuenta; [apiValue] es el modo que recibe el servidor. */
enum class SplitMode(val apiValue: String) { FULL("full"), EQUAL("equal"), BY_ITEMS("by_items") }

/**
 * All the Int sets and lists here are indexes into items.
 */
data class CheckoutUiState(
    val items: List<CheckoutItem> = emptyList(),
    val splitMode: SplitMode = SplitMode.FULL,
    val equalParts: Int = 2,
    /** Índices de productos marcados para la cuenta por productos que se está armando. */
    val selectedItems: Set<Int> = emptySet(),
    /** Cuenta por productos confirmada, pendiente de cobro. */
    val groupItems: List<Int> = emptyList(),
    val paidItems: Set<Int> = emptySet(),
    val paidSplits: List<PaidSplit> = emptyList(),
    val customer: Customer? = null,
    val orderName: String? = null,
    val closing: Boolean = false,
    val error: String? = null,
    val result: CloseOrderResult? = null,
    val tableNumber: Int = 0,
) {
    /**
     * Rounded to cents, so float sums like 0.1 + 0.2 come out as 0.30.
     */
    val total: Double get() = cents(items.sumOf { it.subtotal })
    /**
     * Floored at 0, so paying over the total never gives a negative amount to collect.
     */
    val remaining: Double get() = cents(total - paidSplits.sumOf { it.amount }).coerceAtLeast(0.0)

    /** Monto de la cuenta que se cobra ahora; la última parte igual se lleva el redondeo. */
    val amountDue: Double get() = when (splitMode) {
        SplitMode.FULL -> remaining
        // For a total of 100.00 in 3 parts: 33.33, then 33.33, and the last part is the remaining
        // 33.34.
        SplitMode.EQUAL -> if (paidSplits.size >= equalParts - 1) remaining else cents(total / equalParts)
        // Sums only the confirmed group, so it is 0 until confirmByItemsGroup runs.
        SplitMode.BY_ITEMS -> cents(groupItems.sumOf { items[it].subtotal })
    }
}

/**
 * For example, 100 / 3 = 33.333…; times 100 is 3333.33, which rounds to 3333, giving 33.33.
 */
private fun cents(v: Double): Double = (v * 100).roundToLong() / 100.0

/**
 * Cobro de una mesa: la cuenta sale de las rondas enviadas; se cobra completa, en partes iguales
 * o por productos, y al quedar pagada se cierra la orden con todas las cuentas.
 */
@HiltViewModel
class CheckoutViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: OrderRepository,
    private val tableCartManager: TableCartManager,
    private val sessionManager: SessionManager,
    tenantConfigRepository: TenantConfigRepository,
) : ViewModel() {
    /**
     * A missing argument gives an empty id, which is sent to the server as is.
     */
    val openOrderId: String = savedStateHandle["openOrderId"] ?: ""

    private val _state = MutableStateFlow(CheckoutUiState())
    val state: StateFlow<CheckoutUiState> = _state.asStateFlow()

    /** Productos de cada cuenta cobrada por productos, en el orden de paidSplits. */
    private val splitItems = mutableListOf<List<Int>>()

    init {
        // Items are rebuilt on every emission; the index sets are not remapped, so they rely on
        // earlier lines keeping their positions.
        viewModelScope.launch {
            // Tras el cierre se limpia la mesa; la pantalla de éxito conserva su número.
            tableCartManager.rounds.collect { rounds ->
                _state.update { if (it.result != null) it else it.copy(items = flatten(rounds), tableNumber = tableCartManager.tableNumber.value) }
            }
        }
    }

    /**
     * The bill keeps round order, and item order within each round.
     */
    private fun flatten(rounds: List<Round>) = rounds.flatMap { round ->
        round.items.map { CheckoutItem(it.productId, it.productName, it.quantity, it.unitPrice, it.modifierExtra, it.modifiers) }
    }

    /** El modo solo cambia antes del primer cobro. */
    fun setSplitMode(mode: SplitMode) {
        // Changing the mode drops any selection and confirmed group; after the first payment the
        // call is ignored.
        _state.update { if (it.paidSplits.isEmpty()) it.copy(splitMode = mode, selectedItems = emptySet(), groupItems = emptyList()) else it }
    }

    fun setEqualParts(count: Int) {
        // For example, 1 becomes 2 and 25 becomes 20, and nothing changes after the first payment.
        _state.update { if (it.paidSplits.isEmpty()) it.copy(equalParts = count.coerceIn(2, 20)) else it }
    }

    fun toggleByItemsItem(index: Int) {
        _state.update {
            // Ignored for paid lines and while a confirmed group is waiting for payment.
            if (index in it.paidItems || it.groupItems.isNotEmpty()) it
            else it.copy(selectedItems = if (index in it.selectedItems) it.selectedItems - index else it.selectedItems + index)
        }
    }

    fun selectAllRemainingItems() {
        // Replaces the selection with every unpaid line, dropping earlier choices.
        _state.update { s -> s.copy(selectedItems = s.items.indices.filter { it !in s.paidItems }.toSet()) }
    }

    fun confirmByItemsGroup() {
        // Sorted, so the items sent for this account follow bill order.
        _state.update { if (it.selectedItems.isEmpty()) it else it.copy(groupItems = it.selectedItems.sorted(), selectedItems = emptySet()) }
    }

    /** Registra el pago de la cuenta en curso; con la cuenta completa pagada, cierra la orden. */
    fun addPaidSplit(paymentMethod: PaymentMethod, cashReceived: Double?) {
        val s = _state.value
        val amount = s.amountDue
        // Nothing happens when nothing is due, a close is in progress, or the order is already
        // closed.
        if (amount <= 0.0 || s.closing || s.result != null) return
        // Appended in step with paidSplits, so entry i belongs to split i; outside by-items mode
        // this is an empty list.
        splitItems += s.groupItems
        val paid = s.copy(
            paidSplits = s.paidSplits + PaidSplit(s.paidSplits.size, amount, paymentMethod, cashReceived),
            paidItems = s.paidItems + s.groupItems,
            groupItems = emptyList(),
        )
        _state.value = paid
        // The last payment closes the order automatically; the "Cerrar mesa" button only retries.
        if (paid.remaining <= 0.0) closeOrder()
    }

    /** Cierra la orden con las cuentas pagadas (también para reintentar tras un error). */
    fun closeOrder() {
        val s = _state.value
        // Refuses to run during a close in progress or while money is still owed.
        if (s.closing || s.remaining > 0.0) return
        val payments = buildJsonArray {
            s.paidSplits.forEachIndexed { i, split ->
                add(buildJsonObject {
                    put("method", split.paymentMethod.apiValue)
                    put("amount", split.amount)
                    // For non-cash payments this writes a JSON null.
                    put("cash_received", split.cashReceived)
                    // Lines are listed per payment only in by-items mode, taken from splitItems at
                    // the same index.
                    if (s.splitMode == SplitMode.BY_ITEMS) put("items", itemsJson(s.items, splitItems[i]))
                })
            }
        }
        // closing is set before launching, so a second call stops at the guard.
        _state.update { it.copy(closing = true) }
        // On failure, closing is reset and the error is stored; a null message opens no dialog,
        // and the retry button stays.
        viewModelScope.launch {
            // With no current employee, an empty id is sent.
            repository.closeOrder(
                openOrderId,
                mapOf("mode" to s.splitMode.apiValue, "payments" to payments),
                s.customer?.id,
                sessionManager.getCurrentEmployee()?.id.orEmpty(),
                s.orderName?.ifBlank { null },
            ).onSuccess { r ->
                _state.update { it.copy(closing = false, result = r) }
                // Called after the result is stored, so the rounds collector keeps the success
                // screen when the table empties.
                tableCartManager.clearOrder()
            }.onFailure { e -> _state.update { it.copy(closing = false, error = e.message) } }
        }
    }

    private fun itemsJson(items: List<CheckoutItem>, indices: List<Int>): JsonArray = buildJsonArray {
        // Lines are written in index order, which is bill order after confirmByItemsGroup sorts
        // them.
        indices.map { items[it] }.forEach { item ->
            add(buildJsonObject {
                put("product_id", item.productId)
                put("product_name", item.productName)
                put("quantity", item.quantity)
                put("unit_price", item.unitPrice)
                put("modifier_extra", item.modifierExtra)
                put("modifiers", JsonArray(item.modifiers.map { JsonPrimitive(it) }))
            })
        }
    }

    fun identifyCustomer(customer: Customer) {
        _state.update { it.copy(customer = customer) }
    }

    fun clearCustomer() {
        _state.update { it.copy(customer = null) }
    }

    fun setOrderName(name: String?) {
        _state.update { it.copy(orderName = name) }
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }
}

package tables

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.fenvelor.pos.domain.model.Cart
import app.fenvelor.pos.domain.model.CartItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.pos.model.OpenOrder
import app.pos.model.Product
import app.pos.model.Round
import app.pos.model.RoundItem
import repository.OrderRepository

/**
 * Cart, rounds and table data live in the singleton TableCartManager, so they outlive this
 * ViewModel. Only the sending flag and the error belong to it.
 */
@HiltViewModel
class TableOrderViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val repository: OrderRepository,
    private val tableCartManager: TableCartManager,
) : ViewModel() {
    val cart: StateFlow<Cart> = tableCartManager.cart
    val rounds: StateFlow<List<Round>> = tableCartManager.rounds
    val tableNumber: StateFlow<Int> = tableCartManager.tableNumber
    val guestCount: StateFlow<Int> = tableCartManager.guestCount

    private val _sending = MutableStateFlow(false)
    val sending: StateFlow<Boolean> = _sending.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    val tableId: String = savedStateHandle["tableId"] ?: ""
    val openOrderId: String = savedStateHandle["openOrderId"] ?: ""
    /**
     * 0 means no table number was passed, so the fetched order's number is used.
     */
    private val initialTableNumber: Int = savedStateHandle["tableNumber"] ?: 0

    init {
        loadOrderData()
    }

    /**
     * The defaults add a plain product with no modifiers and no extra charge.
     */
    fun addItem(product: Product, modifiers: List<String> = emptyList(), modifierExtra: Double = 0.0) {
        tableCartManager.addItem(product, modifiers, modifierExtra)
    }

    fun removeItem(itemId: String) {
        tableCartManager.removeItem(itemId)
    }

    fun incrementItem(itemId: String) {
        tableCartManager.incrementItem(itemId)
    }

    fun removeItemEntirely(itemId: String) {
        tableCartManager.removeItemEntirely(itemId)
    }

    fun loadOrderData() {
        // Sin esto, otra mesa mostraría las rondas de la anterior si la carga falla.
        tableCartManager.clearOrder()
        viewModelScope.launch {
            val result = repository.getOpenOrderForTable(tableId)
            // A null order leaves the manager in the cleared state. So does a failure, which only
            // sets the error.
            result.onSuccess { order: OpenOrder? ->
                order?.let { fetchedOrder: OpenOrder ->
                    tableCartManager.openOrder(
                        orderId = fetchedOrder.id,
                        tableNumber = if (initialTableNumber > 0) initialTableNumber else fetchedOrder.tableNumber,
                        guestCount = fetchedOrder.guestCount,
                        rounds = fetchedOrder.rounds,
                    )
                }
            }.onFailure { e: Throwable -> _error.value = e.message }
        }
    }

    fun sendRoundToKds(employeeId: String) {
        // A snapshot taken before launching, so the recorded round matches exactly what was sent.
        val currentCart = cart.value
        // An empty cart sends nothing and leaves the sending flag unchanged.
        if (currentCart.isEmpty) return
        viewModelScope.launch {
            _sending.value = true
            // The map keys are snake_case field names, and the subtotal includes modifier extras.
            val items = currentCart.items.map { item: CartItem ->
                mapOf(
                    "product_id" to item.productId,
                    "product_name" to item.productName,
                    "quantity" to item.quantity,
                    "unit_price" to item.unitPrice,
                    "modifier_extra" to item.modifierExtra,
                    "subtotal" to item.subtotal,
                    "modifiers" to item.modifiers,
                )
            }
            // Sends to the openOrderId navigation argument, not to the order id held by
            // tableCartManager.
            val result = repository.sendRound(openOrderId, items, employeeId)
            // On success the round gets the returned id and number, and addRound clears the cart.
            // On failure the cart is kept, so the send can be retried.
            result.onSuccess { response ->
                tableCartManager.addRound(
                    Round(
                        response.roundId,
                        response.roundNumber,
                        currentCart.items.map { item ->
                            RoundItem(
                                productId = item.productId,
                                productName = item.productName,
                                quantity = item.quantity,
                                unitPrice = item.unitPrice,
                                modifierExtra = item.modifierExtra,
                                modifiers = item.modifiers,
                            )
                        },
                        "new",
                        employeeId,
                        "",
                    ),
                )
            }.onFailure { e: Throwable -> _error.value = e.message }
            // Reset after both success and failure.
            _sending.value = false
        }
    }

    /**
     * Covers sent rounds plus the unsent cart.
     */
    fun getTotal(): Double {
        return tableCartManager.calculateTotal()
    }
}

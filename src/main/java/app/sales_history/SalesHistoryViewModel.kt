/*
 * Loads today's sales, derives the summary totals from the sales that are not cancelled, and
 * exposes the screen state, the selected sale, a reprint flag and a cancel message as state flows.
 * Reprinting and WhatsApp receipts both turn a history DTO into a Sale model, then pass it with
 * the local tenant config to the printer or send service. Cancelling sets the message flow and
 * reloads the list on success. The reprint flag and the message return to null after a fixed
 * delay, so the UI can show the outcome only briefly.
 */
package app.sales_history

import android.content.Context

import app.pos.model.PaymentMethod
import app.pos.model.Sale
import app.pos.model.SaleItem
import messaging.SendService
import repository.SaleRepository
import repository.SalesHistoryRepository
import repository.TenantConfigRepository
import app.fenvelor.pos.core.network.SaleHistoryDto
import app.fenvelor.pos.core.network.SaleItemHistoryDto

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import printer.PrinterManager
import printer.PrinterResult

import javax.inject.Inject

@HiltViewModel
class SalesHistoryViewModel @Inject constructor(
    private val salesHistoryRepository: SalesHistoryRepository,
    private val saleRepository: SaleRepository,
    private val printerManager: PrinterManager,
    private val tenantConfigRepository: TenantConfigRepository
) : ViewModel() {

    /**
     * Starts as Loading because init calls loadSales right away.
     */
    private val _state = MutableStateFlow<SalesHistoryState>(SalesHistoryState.Loading)
    val state: StateFlow<SalesHistoryState> = _state.asStateFlow()

    private val _selectedSale = MutableStateFlow<SaleHistoryDto?>(null)
    val selectedSale: StateFlow<SaleHistoryDto?> = _selectedSale.asStateFlow()

    /**
     * A tri-state flag: true while printing, then true or false for the print result during two
     * seconds, then null for idle.
     */
    private val _reprinting = MutableStateFlow<Boolean?>(null)
    val reprinting: StateFlow<Boolean?> = _reprinting.asStateFlow()

    // "error:msg" | "success" | "loading" | null
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    init {
        loadSales()
    }

    /**
     * The totals leave out sales whose status is "cancelada", while the list keeps every sale. For
     * example, 100 efectivo, 50 from a method containing "terminal" and 30 cancelada give total
     * 150, average 75, cash 100 and terminal 50. Card or "mixto" sales add to the total but to
     * none of the three method totals. An empty or fully cancelled day gives an average of 0.0
     * instead of dividing by zero.
     */
    fun loadSales() {
        viewModelScope.launch {
            _state.value = SalesHistoryState.Loading
            val result = salesHistoryRepository.getTodaySales()
            result.fold(
                onSuccess = { sales ->
                    val active = sales.filter { it.status != "cancelada" }
                    val total = active.sumOf { it.total }
                    _state.value = SalesHistoryState.Success(
                        sales = sales,
                        totalAmount = total,
                        averageTicket = if (active.isNotEmpty()) total / active.size else 0.0,
                        cashTotal = active.filter { it.paymentMethod == "efectivo" }.sumOf { it.total },
                        terminalTotal = active.filter { it.paymentMethod.contains("terminal") }.sumOf { it.total },
                        transferTotal = active.filter { it.paymentMethod == "transferencia" || it.paymentMethod == "spei" }.sumOf { it.total }
                    )
                },
                onFailure = { error ->
                    _state.value = SalesHistoryState.Error(error.message ?: "Error al cargar el historial")
                }
            )
        }
    }

    /**
     * The selection is kept apart from state, so a reload leaves it as it is.
     */
    fun selectSale(sale: SaleHistoryDto) {
        _selectedSale.value = sale
    }

    fun clearSelectedSale() {
        _selectedSale.value = null
    }

    fun onReprintSale(sale: SaleHistoryDto) {
        viewModelScope.launch {
            _reprinting.value = true
            val config = tenantConfigRepository.getLocalConfig()
            val saleModel = sale.toSaleModel()
            val result = printerManager.printSale(saleModel, config)
            _reprinting.value = result is PrinterResult.Success
            // Holds the result flag for two seconds before it resets.
            delay(2000)
            _reprinting.value = null
        }
    }

    /**
     * The message goes to "loading", then to "success" for two seconds or to an error for three
     * seconds, and then back to null.
     */
    fun cancelSale(saleId: String, reason: String) {
        viewModelScope.launch {
            _message.value = "loading"
            val result = saleRepository.cancelSale(saleId, reason)
            // loadSales launches its own coroutine, so the list reloads while "success" is still
            // showing.
            result.fold(
                onSuccess = {
                    _message.value = "success"
                    loadSales()
                    delay(2000)
                    _message.value = null
                },
                onFailure = { e ->
                    _message.value = "error:${e.message ?: "Error al cancelar"}"
                    delay(3000)
                    _message.value = null
                }
            )
        }
    }

    fun sendWhatsAppReceipt(context: Context, sale: SaleHistoryDto, phone: String) {
        viewModelScope.launch {
            val config = tenantConfigRepository.getLocalConfig()
            val saleModel = sale.toSaleModel()
            SendService.sendReceipt(context, phone, saleModel, config, 0)
        }
    }

    fun refresh() {
        loadSales()
    }

    // ── Mappers ──────────────────────────────────────────────────────────────

    private fun SaleHistoryDto.toSaleModel() = Sale(
        id = id,
        clientId = id,
        folio = folio,
        tenantId = "",
        employeeId = employeeId ?: "",
        employeeName = employeeName,
        items = items?.map { it.toSaleItem() } ?: emptyList(),
        subtotal = subtotal ?: 0.0,
        iva = iva ?: 0.0,
        total = total,
        discount = discount ?: 0.0,
        paymentMethod = toPaymentMethod(paymentMethod),
        cashReceived = cashReceived,
        change = changeAmount,
        createdAt = parseCreatedAt(createdAt)
    )

    private fun SaleItemHistoryDto.toSaleItem() = SaleItem(
        productId = "",
        productName = productName,
        quantity = quantity,
        unitPrice = unitPrice,
        modifiers = modifiers,
        modifierExtra = modifierExtra,
        subtotal = subtotal
    )

    /**
     * Order matters: "tarjeta" must match exactly, "terminal" is checked before "transfer", and
     * any unmatched string, "efectivo" included, maps to CASH.
     */
    private fun toPaymentMethod(method: String): PaymentMethod = when {
        method == "tarjeta" -> PaymentMethod.CARD
        method.contains("terminal") -> PaymentMethod.TERMINAL
        method.contains("transfer") || method == "spei" -> PaymentMethod.TRANSFER
        method == "mercadopago_online" -> PaymentMethod.MERCADOPAGO_ONLINE
        method == "mixto" -> PaymentMethod.MIXED
        else -> PaymentMethod.CASH
    }

    /**
     * Keeps only the first 19 characters, the length of the pattern, so any fractional seconds or
     * zone suffix is dropped. Text that is unparseable or null-parsed falls back to the current
     * time.
     */
    private fun parseCreatedAt(value: String): Long {
        return try {
            saleDateFormat.parse(value.take(19))?.time
                ?: System.currentTimeMillis()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
    }
}

/** Server timestamps are UTC, read like the screen's parser. */
private val saleDateFormat = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).apply {
    // With UTC set, the parsed millis match the server's UTC timestamps whatever the device's
    // zone.
    timeZone = java.util.TimeZone.getTimeZone("UTC")
}

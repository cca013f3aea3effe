/*
 * Holds the observed online order list and sends accept, reject and status-update calls to the
 * repository. Each action runs through withProcessing, which marks the order id as busy while the
 * call runs and drops repeat calls for that id meanwhile. Outcomes appear as nullable error or
 * status messages that the UI clears afterwards. A successful accept refreshes the orders and then
 * starts ticket printing.
 */
package online_orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pos.model.OnlineOrder
import app.fenvelor.pos.domain.model.TenantConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import data.OnlineOrderRepository
import repository.TenantConfigRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import printer.PrinterManager
import printer.buildOnlineOrderTicket

/**
 * orders starts as an empty list and stays subscribed to the repository until five seconds after
 * its last collector leaves.
 */
@HiltViewModel
class OnlineOrderViewModel @Inject constructor(
    private val repository: OnlineOrderRepository,
    private val tenantConfigRepository: TenantConfigRepository,
    private val printerManager: PrinterManager
) : ViewModel() {

    // ── Orders observed from the repository ───────────────────────────────
    val orders: StateFlow<List<OnlineOrder>> = repository
        .getOrdersFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // ── IDs currently being acted upon (blocks double-tap) ────────────────
    private val mutableProcessingIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Exposed read-only; only withProcessing adds or removes ids.
     */
    val processingIds: StateFlow<Set<String>> = mutableProcessingIds.asStateFlow()

    // ── One-shot error message ────────────────────────────────────────────
    private val mutableErrorMessage = MutableStateFlow<String?>(null)
    /**
     * Keeps the latest failure text until clearError sets it to null; a newer failure replaces an
     * unread one.
     */
    val errorMessage: StateFlow<String?> = mutableErrorMessage.asStateFlow()

    // ── One-shot success message ──────────────────────────────────────────
    private val mutableStatusMessage = MutableStateFlow<String?>(null)
    /**
     * Set only by successful accepts and rejects.
     */
    val statusMessage: StateFlow<String?> = mutableStatusMessage.asStateFlow()

    // ─────────────────────────────────────────────────────────────────────
    // Actions
    // ─────────────────────────────────────────────────────────────────────

    fun acceptOrder(orderId: String) {
        withProcessing(orderId) {
            // On success, orders are refreshed before printing starts; autoPrintReceipt looks the
            // order up in orders.value and skips printing if it is not there.
            repository.acceptOrder(orderId)
                .onFailure { error ->
                    mutableErrorMessage.value =
                        error.message ?: "Error al aceptar pedido"
                }
                .onSuccess { order ->
                    mutableStatusMessage.value =
                        "Pedido aceptado — Folio #${order.folio}"
                    // Reload orders so the new status is observed
                    repository.refreshOrders()
                    // Print the ticket for the accepted order
                    autoPrintReceipt(orderId, order.folio)
                }
        }
    }

    /**
     * Uses the same per-id guard as acceptOrder; reason is forwarded unchanged.
     */
    fun rejectOrder(orderId: String, reason: String) {
        withProcessing(orderId) {
            repository.rejectOrder(orderId, reason)
                .onFailure { error ->
                    mutableErrorMessage.value =
                        error.message ?: "Error al rechazar pedido"
                }
                .onSuccess {
                    mutableStatusMessage.value =
                        "Pedido rechazado — se procesará el reembolso"
                    // Refreshes only after success; a failure leaves the list as it was.
                    repository.refreshOrders()
                }
        }
    }

    /**
     * Updates the order status.
     */
    fun updateStatus(orderId: String, newStatus: String) {
        // Unlike accept and reject, a successful update sets no status message; newStatus is
        // forwarded as given.
        withProcessing(orderId) {
            repository.updateOrderStatus(orderId, newStatus)
                .onFailure { error ->
                    mutableErrorMessage.value =
                        error.message ?: "Error al actualizar pedido"
                }
                .onSuccess {
                    repository.refreshOrders()
                }
        }
    }

    /**
     * StateFlow does not re-emit an equal value, so without clearing, the same error text set
     * twice in a row would not reach collectors again.
     */
    fun clearError() { mutableErrorMessage.value = null }
    fun clearStatusMessage() { mutableStatusMessage.value = null }

    /** Reloads the orders from the repository. */
    fun refresh() {
        // Runs in viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch { repository.refreshOrders() }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Prints the ticket for the given order. Falls back to the default
     * tenant config when it can't be loaded.
     */
    private fun autoPrintReceipt(orderId: String, folio: Int) {
        // Launched as its own coroutine, so the order's processing slot is released without
        // waiting for the print to finish.
        viewModelScope.launch {
            val order = orders.value.find { it.id == orderId } ?: return@launch
            // Any exception while loading the local config falls back to TenantConfig.default, and
            // printing still goes ahead.
            val config = try {
                tenantConfigRepository.getLocalConfig()
            } catch (_: Exception) {
                TenantConfig.default
            }
            // folio comes from the accept result and is passed in separately from the listed
            // order.
            val ticket = buildOnlineOrderTicket(order, config, folio)
            printerManager.printText(ticket)
        }
    }

    /**
     * Wraps an action with a processing-state guard so the same order can't
     * trigger concurrent requests (double-tap protection).
     */
    private fun withProcessing(orderId: String, block: suspend () -> Unit) {
        // viewModelScope uses Main.immediate, so when this is called on the main thread the id is
        // added before launch returns and a second tap sees it here.
        if (orderId in mutableProcessingIds.value) return   // already in flight

        viewModelScope.launch {
            // Set plus an element builds a new set, so StateFlow emits a new value; changing the
            // set in place would not be observed.
            mutableProcessingIds.value += orderId
            try {
                block()
            } finally {
                // The finally block removes the id even when block throws or the coroutine is
                // cancelled.
                mutableProcessingIds.value -= orderId
            }
        }
    }
}

/*
 * Drives checkout for a point-of-sale screen: it reads the current cart and customer from
 * CartManager, submits the sale through SaleRepository and publishes progress as a PaymentUiState
 * flow the UI observes. Card, cash, transfer and mixed payments all go through processPayment,
 * which saves the sale offline when there is no connection or when the online call fails with a
 * network exception; on success it clears the cart, resets the cash input and prints a receipt.
 * Terminal payments take a separate path: payWithTerminal creates an order, moves to
 * WaitingTerminal, and a collecting job passes each order status to handleTerminalStatus, which
 * turns paid statuses into a locally built Sale and failure statuses into Error. The shift id
 * loaded in init, the pending cart snapshot and the polling job are mutable fields shared by these
 * paths, and cancelTerminalOrder and reset return the screen to Idle.
 */
package app.payment.mixed

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.fenvelor.pos.domain.model.Cart
import app.fenvelor.pos.domain.model.CartItem
import app.fenvelor.pos.domain.model.TenantConfig
import cartpanel.CartManager
import dagger.hilt.android.lifecycle.HiltViewModel
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import app.pos.model.PaymentMethod
import app.pos.model.Sale
import app.pos.model.SaleItem
import app.pos.model.MpOrderStatus
import app.pos.model.EmployeeProfile
import app.pos.model.Customer
import network.service.NetworkMonitor
import session.SessionManager
import printer.PrinterManager
import repository.SaleRepository
import repository.ShiftRepository
import repository.TenantConfigRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

// -- PaymentViewModel ---------------------------------------------------

@HiltViewModel
class PaymentViewModel @Inject constructor(
    private val saleRepository: SaleRepository,
    private val cartManager: CartManager,
    private val networkMonitor: NetworkMonitor,
    private val printerManager: PrinterManager,
    private val tenantConfigRepository: TenantConfigRepository,
    private val shiftRepository: ShiftRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    // ---- Scalar state ----
    private val _uiState = MutableStateFlow<PaymentUiState>(PaymentUiState.Idle)
    val uiState: StateFlow<PaymentUiState> = _uiState.asStateFlow()

    // ---- Cart delegated to CartManager ----
    val cartFlow: StateFlow<Cart> = cartManager.cart

    // ---- Customer delegated to CartManager ----
    val customerFlow: StateFlow<Customer?> = cartManager.selectedCustomer

    /**
     * Emits an empty string until the config flow delivers its first value; WhileSubscribed(5_000)
     * keeps the upstream alive for five seconds after the last collector leaves.
     */
    val tenantName = tenantConfigRepository.observeConfig().map { it.name }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")

    // ---- Tenant config ----
    val tenantConfigFlow: StateFlow<TenantConfig> = tenantConfigRepository.observeConfig().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TenantConfig.default)

    // ---- Cash input ----
    private val _cashInput = MutableStateFlow(0.0)
    val cashInput: StateFlow<Double> = _cashInput.asStateFlow()

    /**
     * Recomputes whenever the cart or the cash input changes and never goes below zero: with a
     * total of 85.5, cash 100 gives 14.5 and cash 50 gives 0.0, not -35.5.
     */
    val change: StateFlow<Double> = combine(cartFlow, _cashInput) { cart, cash ->
        (cash - cart.total).coerceAtLeast(0.0)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0.0)

    // ---- Terminal MP polling ----
    private var pollingJob: Job? = null
    /**
     * Snapshot of the cart taken when a terminal order is started, so a successful terminal
     * payment builds its sale from the cart as it was sent; cancelTerminalOrder and reset null it.
     */
    private var pendingCart: Cart? = null

    // Shift context — loaded once on init. Null when no active shift.
    private var activeShiftId: String? = null

    init {
        // Runs asynchronously, so activeShiftId stays null until this finishes, and also when
        // there is no active shift or loading fails; sales started before then carry a null shift
        // id.
        viewModelScope.launch {
            shiftRepository.getActiveShift()
                .onSuccess { shift -> activeShiftId = shift?.id }
                .onFailure { e -> Log.w("PaymentViewModel", "Failed to load active shift", e) }
        }
    }

    // ---- Public API ----

    /** Procesa pago con tarjeta de crédito/débito. */
    fun payByCard() = processPayment(PaymentMethod.CARD)

    /**
     * Procesa venta en efectivo. El monto recibido viene de [cashInput] (cargado por el cajero).
     */
    fun payByCash() = processPayment(
        method = PaymentMethod.CASH,
        cashReceived = _cashInput.value,
        isCash = true,
    )

    /**
     * Packs both legs into a JSON string such as
     * {"methods":[{"method":…,"amount":60.0},{"method":…,"amount":40.0}]} that is sent as payment
     * details; the amounts are not checked against the cart total here.
     */
    fun payMixed(method1: PaymentMethod, amount1: Double, method2: PaymentMethod, amount2: Double, cashReceived: Double?) {
        val details = buildJsonObject {
            putJsonArray("methods") {
                addJsonObject {
                    put("method", method1.apiValue)
                    put("amount", amount1)
                }
                addJsonObject {
                    put("method", method2.apiValue)
                    put("amount", amount2)
                }
            }
        }.toString()

        // If either leg is cash, the received amount is cashReceived, or 0.0 when it is null;
        // otherwise any passed amount is dropped, so CARD plus TRANSFER with 50.0 received still
        // sends 0.0.
        val isCash = method1 == PaymentMethod.CASH || method2 == PaymentMethod.CASH
        val received = if (isCash) cashReceived ?: 0.0 else 0.0

        processPayment(
            method = PaymentMethod.MIXED,
            cashReceived = received,
            isCash = isCash,
            details = details
        )
    }

    fun payByTransfer() = processPayment(PaymentMethod.TRANSFER)

    /** Actualiza el monto de efectivo recibido por el cajero (llamado desde la UI numpad). */
    fun setCashInput(pesos: Double) {
        // No range check; a new value immediately updates change through the combine above.
        _cashInput.value = pesos
    }

    /**
     * Envía una orden de cobro a la terminal vía MercadoPago.
     *
     * - Si no hay conexión a internet: emite error inmediato sin llamar al backend.
     * - Si hay conexión: crea la orden → transiciona a WaitingTerminal →
     *   se suscribe al estado de la orden.
     *
     * La suscripción se cancela via cancelTerminalOrder().
     */
    fun payWithTerminal() {
        // The reward and connectivity checks run before Processing is set, so those errors appear
        // directly from whatever state the screen was in.
        viewModelScope.launch {
            // Bloquear canje de recompensas con pago por terminal.
            if (cartFlow.value.reward != null) {
                _uiState.value = PaymentUiState.Error(
                    errorCode = "P013",
                    message = "El canje de recompensas aún no está disponible con pago por " +
                        "terminal. Usa efectivo, tarjeta, transferencia o pago mixto.",
                )
                return@launch
            }

            if (!networkMonitor.isConnected.value) {
                _uiState.value = PaymentUiState.Error(
                    errorCode = "P006",
                    message = "Sin conexión. El pago con terminal requiere internet.",
                )
                return@launch
            }

            _uiState.value = PaymentUiState.Processing
            // Captured before the order is created, so the snapshot matches what createMpOrder
            // receives.
            pendingCart = cartFlow.value
            // Read once here and passed to every status handled by the polling job below.
            val employee = sessionManager.getCurrentEmployee()
            val customer = customerFlow.value

            val orderResult = try {
                // On timeout the exception is turned into a failed Result so it reaches the P008
                // branch with the timeout message; any other exception thrown by createMpOrder is
                // not caught here.
                withTimeout(30_000L) {
                    saleRepository.createMpOrder(cartFlow.value, customer?.id)
                }
            } catch (e: TimeoutCancellationException) {
                Sentry.addBreadcrumb(
                    Breadcrumb().apply {
                        category = "payment"
                        message = "terminal order creation timed out (30s)"
                        level = SentryLevel.WARNING
                    }
                )
                Result.failure(Exception("Tiempo de espera agotado al crear orden"))
            }
            if (orderResult.isFailure) {
                _uiState.value = PaymentUiState.Error(
                    errorCode = "P008",
                    message = orderResult.exceptionOrNull()?.message ?: "Error al crear orden en la terminal.",
                )
                return@launch
            }

            // Cannot throw, because the failure case returned just above.
            val order = orderResult.getOrThrow()
            _uiState.value = PaymentUiState.WaitingTerminal(order, elapsedSeconds = 0)

            // Suscripción al estado de la orden.
            pollingJob = viewModelScope.launch {
                // Launched as its own job so the outer coroutine can finish and
                // cancelTerminalOrder can stop only this collection; each emitted status is
                // handled in order.
                saleRepository.pollMpOrderStatus(order.externalReference).collect { status ->
                    handleTerminalStatus(status, employee)
                }
            }
        }
    }

    /** Detiene el polling activo y regresa a Idle. Seguro llamar en cualquier estado. */
    fun cancelTerminalOrder() {
        // Only stops local collection and resets local state; no repository call is made for the
        // order.
        pollingJob?.cancel()
        pendingCart = null
        _uiState.value = PaymentUiState.Idle
    }

    /**
     * Shared path for every non-terminal method; cashReceived and isCash matter only for cash,
     * where isCash is forwarded to the printer.
     */
    private fun processPayment(
        method: PaymentMethod,
        cashReceived: Double = 0.0,
        isCash: Boolean = false,
        details: String? = null,
    ) {
        viewModelScope.launch {
            Sentry.addBreadcrumb(
                Breadcrumb().apply {
                    category = "payment"
                    message = "processPayment: ${method.apiValue}"
                    level = SentryLevel.INFO
                    setData("cashReceived", cashReceived.toString())
                }
            )
            // Set before the connectivity check, so the offline path also passes through
            // Processing.
            _uiState.value = PaymentUiState.Processing
            // Customer and cart are read once, and the same values feed the online call, the
            // offline fallback and the receipt even if the cart changes mid-request.
            val customer = customerFlow.value
            val cart = cartFlow.value

            if (!networkMonitor.isConnected.value) {
                saveOffline(cart, method, cashReceived, customer?.id, cart.total, details)
                return@launch
            }

            val result = saleRepository.processCashSale(
                cart = cart,
                method = method,
                cashReceived = cashReceived,
                customerId = customer?.id,
                shiftId = activeShiftId,
                paymentDetails = details,
            )

            // On success the cart and cash input are cleared and Paid is published before the
            // tenant config is loaded and the receipt printed, so the UI shows Paid while printing
            // is still in progress.
            result
                .onSuccess { sale ->
                    cartManager.clearCart()
                    _cashInput.value = 0.0
                    _uiState.value = PaymentUiState.Paid(
                        sale = sale,
                        customer = customer,
                        loyaltyPointsEarned = sale.loyaltyPointsEarned,
                    )
                    val tenant = tenantConfigRepository.getLocalConfig()
                    printerManager.printSale(
                        sale = sale,
                        tenant = tenant,
                        customer = customer,
                        loyaltyPointsEarned = sale.loyaltyPointsEarned,
                        isCash = isCash,
                    )
                }
                .onFailure { ex ->
                    Log.e("PaymentViewModel", "Error procesando pago ${method.apiValue}: ${ex.message}", ex)
                    Sentry.addBreadcrumb(
                        Breadcrumb().apply {
                            category = "payment"
                            message = "payment failed: ${method.apiValue} — ${ex.message}"
                            level = SentryLevel.ERROR
                        },
                    )
                    // A failure judged to be network-related is retried as an offline save with
                    // the same snapshot; any other failure becomes P001 using the exception
                    // message when there is one.
                    if (isNetworkException(ex)) {
                        // Network failure confirmed — fallback to offline.
                        saveOffline(cart, method, cashReceived, customer?.id, cart.total, details)
                    } else {
                        // Otherwise surface the error to the cajero.
                        _uiState.value = PaymentUiState.Error(
                            errorCode = "P001",
                            message = ex.message ?: "Error al procesar el pago.",
                        )
                    }
                }
        }
    }

    /**
     * savedTotal is cart.total in every call here; it is shown in SavedOffline after the cart has
     * been cleared.
     */
    private suspend fun saveOffline(
        cart: Cart,
        method: PaymentMethod,
        cashReceived: Double,
        customerId: String?,
        savedTotal: Double,
        details: String?,
    ) {
        // On failure the cart and cash input are left untouched, so the cashier can try the sale
        // again.
        saleRepository.saveOffline(cart, method, cashReceived, customerId, activeShiftId, details).fold(
            onSuccess = {
                cartManager.clearCart()
                _cashInput.value = 0.0
                _uiState.value = PaymentUiState.SavedOffline(
                    total = savedTotal,
                    method = method,
                )
            },
            onFailure = { ex ->
                _uiState.value = PaymentUiState.Error(
                    errorCode = "P009",
                    message = "No se pudo guardar la venta: ${ex.message}",
                )
            },
        )
    }

    /**
     * PAID and FINISHED both count as success; OPEN and NETWORK_ERROR change state only while it
     * is still WaitingTerminal, so statuses arriving after a cancel or a final result leave it
     * alone.
     */
    private suspend fun handleTerminalStatus(status: MpOrderStatus, employee: EmployeeProfile?) {
        when (status) {
            MpOrderStatus.PAID,
            MpOrderStatus.FINISHED -> onTerminalPaymentSucceeded(employee)
            MpOrderStatus.CANCELLED -> _uiState.value = PaymentUiState.Error(
                errorCode = "P007",
                message = "El pago fue cancelado desde la terminal.",
            )
            MpOrderStatus.REJECTED -> _uiState.value = PaymentUiState.Error(
                errorCode = "P011",
                message = "El pago fue rechazado. Verifica la tarjeta e intenta de nuevo.",
            )
            MpOrderStatus.EXPIRED -> _uiState.value = PaymentUiState.Error(
                errorCode = "P012",
                message = "El tiempo de pago expiró. Intenta de nuevo.",
            )
            MpOrderStatus.ERROR -> _uiState.value = PaymentUiState.Error(
                errorCode = "P004",
                message = "La terminal no respondió. Intenta de nuevo.",
            )
            MpOrderStatus.OPEN -> {
                // Estado transitorio — actualizar elapsed para que la UI muestre progreso.
                val current = _uiState.value
                // Each OPEN status adds 2 to elapsedSeconds, so three OPEN statuses in a row show
                // 6.
                if (current is PaymentUiState.WaitingTerminal) {
                    _uiState.value = current.copy(
                        elapsedSeconds = current.elapsedSeconds + 2,
                    )
                }
            }
            MpOrderStatus.NETWORK_ERROR -> {
                // Error de red — contar reintento, seguir esperando.
                val current = _uiState.value
                // Adds the same 2 seconds as OPEN and also counts a retry: from (4, 1 retry) it
                // becomes (6, 2 retries).
                if (current is PaymentUiState.WaitingTerminal) {
                    _uiState.value = current.copy(
                        elapsedSeconds = current.elapsedSeconds + 2,
                        networkRetries = current.networkRetries + 1,
                    )
                }
            }
        }
    }

    /**
     * Clears state, cash input and the terminal snapshot, but does not touch the cart or
     * pollingJob.
     */
    fun reset() {
        _uiState.value = PaymentUiState.Idle
        _cashInput.value = 0.0
        pendingCart = null
    }

    /**
     * Builds the Sale on the device from the cart snapshot instead of receiving it from the
     * backend; id, folio and points come from repository getters, with "" or 0 when they return
     * null.
     */
    suspend fun onTerminalPaymentSucceeded(employee: EmployeeProfile?) {
        val customer = cartManager.selectedCustomer.value
        // Falls back to the current cart when no snapshot exists; the value is read before
        // clearCart below, so it still holds the items.
        val cartSnapshot = pendingCart ?: cartFlow.value
        val pointsEarned = saleRepository.getPointsEarned() ?: 0
        val pointsRedeemed = 0 // sin canje: la terminal no admite recompensas (P013)
        cartManager.clearCart()

        // Construir items de venta desde el carrito.
        val saleItems: List<SaleItem> = cartSnapshot.items.map { item: CartItem ->
            SaleItem(
                productId = item.productId,
                productName = item.productName,
                quantity = item.quantity,
                unitPrice = item.unitPrice,
                modifiers = item.modifiers,
                modifierExtra = item.modifierExtra,
            )
        }

        // clientId and tenantId are set to empty strings, and paymentMethod is always TERMINAL
        // regardless of the card used.
        val sale = Sale(
            id = saleRepository.getSaleId() ?: "",
            clientId = "",
            folio = saleRepository.getFolioNumber() ?: 0,
            tenantId = "",
            employeeId = employee?.id ?: "",
            employeeName = employee?.name ?: "",
            items = saleItems,
            subtotal = cartSnapshot.subtotal,
            iva = cartSnapshot.iva,
            total = cartSnapshot.total,
            discount = cartSnapshot.discount,
            paymentMethod = PaymentMethod.TERMINAL,
            loyaltyPointsEarned = pointsEarned,
            loyaltyPointsRedeemed = pointsRedeemed,
        )

        // Config completa del tenant para imprimir.
        val cfg = tenantConfigRepository.getLocalConfig()
        // Here the receipt is printed before Paid is published, the opposite order from
        // processPayment, and no isCash argument is passed.
        printerManager.printSale(
            sale = sale,
            tenant = cfg,
            customer = customer,
            loyaltyPointsEarned = sale.loyaltyPointsEarned,
        )
        _uiState.value = PaymentUiState.Paid(
            sale = sale,
            customer = customer,
            loyaltyPointsEarned = sale.loyaltyPointsEarned,
        )
    }

    /**
     * Reprints an existing sale; isCash is true only for CASH, so a MIXED sale with a cash leg
     * prints as non-cash.
     */
    fun printReceipt(sale: Sale, customer: Customer?, loyaltyPointsEarned: Int) {
        viewModelScope.launch {
            val tenant = tenantConfigRepository.getLocalConfig()
            printerManager.printSale(
                sale = sale,
                tenant = tenant,
                customer = customer,
                loyaltyPointsEarned = loyaltyPointsEarned,
                isCash = sale.paymentMethod == PaymentMethod.CASH,
            )
        }
    }
}

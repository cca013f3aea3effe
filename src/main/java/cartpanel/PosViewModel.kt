/*
 * Backs a point-of-sale screen by exposing catalog, cart, discount, reward, shift and connectivity
 * state as flows, and by passing user actions on to the injected repositories and the cart
 * manager. Catalog paging is driven by the search query and category flows. Cart changes go
 * through CartManager, and this class keeps a discount-code status in step with the cart. Shift
 * closing reads the sales summary held in memory, so loadShiftSalesSummary should run after a
 * shift is open and before closeShift, or the report and expected cash use stale or zero totals.
 * Regaining network connectivity triggers a catalog sync, a discount reload and a flush of the
 * sync scheduler.
 */
package cartpanel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.fenvelor.pos.core.network.SaleHistoryDto
import app.fenvelor.pos.domain.model.Cart
import app.fenvelor.pos.domain.model.Discount
import app.fenvelor.pos.domain.model.Reward
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.pos.model.Category
import app.pos.model.Customer
import app.pos.model.ModifierGroup
import app.pos.model.Product
import app.pos.model.ProductSoldSummary
import app.pos.model.SelectedModifier
import app.pos.model.Shift
import app.pos.model.ShiftSummary
import network.service.NetworkMonitor
import printer.PrinterManager
import repository.DiscountRepository
import data.OnlineOrderRepository
import repository.ProductRepository
import repository.RewardRepository
import repository.SaleRepository
import repository.SalesHistoryRepository
import repository.ShiftRepository
import repository.TenantConfigRepository
import session.FeatureGate
import session.SessionManager
import sync.SyncScheduler
import java.time.OffsetDateTime
import java.util.Date
import javax.inject.Inject

/**
 * Hilt-injected view model whose public StateFlows are read-only views over private
 * MutableStateFlows, so only the methods below can change screen state.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class PosViewModel @Inject constructor(
    private val productRepository: ProductRepository,
    private val cartManager: CartManager,
    private val sessionManager: SessionManager,
    private val saleRepository: SaleRepository,
    private val salesHistoryRepository: SalesHistoryRepository,
    private val syncScheduler: SyncScheduler,
    private val featureGate: FeatureGate,
    private val printerManager: PrinterManager,
    private val discountRepository: DiscountRepository,
    private val rewardRepository: RewardRepository,
    private val tenantConfigRepository: TenantConfigRepository,
    private val shiftRepository: ShiftRepository,
    private val onlineOrderRepository: OnlineOrderRepository,
    private val networkMonitor: NetworkMonitor
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _categoryId = MutableStateFlow<String?>(null)
    val categoryId: StateFlow<String?> = _categoryId.asStateFlow()

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Mirrors the monitor's flow directly, so hasOnlineConnection reads the same current value the
     * UI observes.
     */
    val isOnline: StateFlow<Boolean> = networkMonitor.isConnected

    /** Profile of the employee in the current session, or null when there is no session */
    val currentEmployee = sessionManager.activeSession
        .map { it?.profile }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** Count of sales still waiting to be sent, observed from the sale repository */
    val pendingSalesCount: StateFlow<Int> =
        saleRepository.observePendingCount()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /**
     * Set only by loadTodaySalesCount, which init calls once, so it is not refreshed after later
     * sales in this class.
     */
    private val _todaySalesCount = MutableStateFlow(0)
    val todaySalesCount: StateFlow<Int> = _todaySalesCount.asStateFlow()


    val printerStatus = printerManager.state

    private val _openedShift = MutableStateFlow<Shift?>(null)
    val openedShift: StateFlow<Shift?> = _openedShift.asStateFlow()

    private val _shiftLoading = MutableStateFlow(true) // true until loadActiveShift finishes
    val shiftLoading: StateFlow<Boolean> = _shiftLoading.asStateFlow()

    private val _shiftError = MutableStateFlow<String?>(null)
    val shiftError: StateFlow<String?> = _shiftError.asStateFlow()

    /**
     * Starts empty and is replaced by loadShiftSalesSummary; closeShift resets it to empty after a
     * successful close.
     */
    private val _shiftSalesSummary = MutableStateFlow(ShiftSalesSummary())
    val shiftSalesSummary: StateFlow<ShiftSalesSummary> = _shiftSalesSummary.asStateFlow()

    /**
     * Per-shift totals split by payment method, plus grouped product lines, as built by
     * buildSalesSummary and printed by closeShift.
     */
    data class ShiftSalesSummary(
        val cashTotal: Double = 0.0,
        val cardTotal: Double = 0.0,
        val transferTotal: Double = 0.0,
        val terminalTotal: Double = 0.0,
        val mixedTotal: Double = 0.0,
        val onlineTotal: Double = 0.0,
        val salesCount: Int = 0,
        val totalSales: Double = 0.0,
        val productsSold: List<ProductSoldSummary> = emptyList()
    ) {
        // Only cash sales add to the drawer, e.g. opening 500.0 with cashTotal 1200.0 gives
        // 1700.0; card, mixed and other methods are left out.
        fun expectedCash(openingCash: Double): Double = openingCash + cashTotal
    }

    /**
     * Typing is debounced for 300 ms, so a burst of keystrokes queries once after the pause;
     * flatMapLatest drops the previous paged flow when the query or category changes, and cachedIn
     * shares the loaded pages within viewModelScope.
     */
    val products: Flow<PagingData<Product>> =
        combine(_searchQuery.debounce(300), _categoryId) { query, catId ->
            Pair(query, catId)
        }.flatMapLatest { (query, catId) ->
            productRepository.observeProductsPaged(query, catId)
        }.cachedIn(viewModelScope)

    /**
     * WhileSubscribed(5_000) keeps the upstream alive for five seconds after the last collector
     * leaves, which covers short gaps such as configuration changes.
     */
    val categories: StateFlow<List<Category>> =
        productRepository.observeCategories()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _selectedProduct = MutableStateFlow<Product?>(null)
    val selectedProduct: StateFlow<Product?> = _selectedProduct.asStateFlow()

    private val _selectedModifierGroups = MutableStateFlow<List<ModifierGroup>>(emptyList())
    val selectedModifierGroups: StateFlow<List<ModifierGroup>> = _selectedModifierGroups.asStateFlow()

    val cart: StateFlow<Cart> = cartManager.cart

    /**
     * Tracks the outcome of the last code entry or list pick; reset to IdleEvent by clearCart,
     * holdCart and the cart collector in init.
     */
    private val _discountCodeState = MutableStateFlow<DiscountCodeState>(DiscountCodeState.IdleEvent)
    val discountCodeState: StateFlow<DiscountCodeState> = _discountCodeState.asStateFlow()

    private val _discounts = MutableStateFlow<List<Discount>>(emptyList())
    val discounts: StateFlow<List<Discount>> = _discounts.asStateFlow()

    /**
     * Milliseconds since epoch of the last successful load; zero means none yet, so the first
     * refreshDiscountsIfNeeded always reloads.
     */
    private var lastDiscountsLoadTime: Long = 0L

    private val _rewards = MutableStateFlow<List<Reward>>(emptyList())
    val rewards: StateFlow<List<Reward>> = _rewards.asStateFlow()

    private val _rewardsLoading = MutableStateFlow(false)
    val rewardsLoading: StateFlow<Boolean> = _rewardsLoading.asStateFlow()

    private val _rewardsError = MutableStateFlow<String?>(null)
    val rewardsError: StateFlow<String?> = _rewardsError.asStateFlow()

    /** Pending online orders count */
    val pendingOnlineOrdersCount: StateFlow<Int> = onlineOrderRepository.pendingCount

    val selectedCustomer: StateFlow<Customer?> = cartManager.selectedCustomer

    /**
     * Work starts as soon as the view model is created: the scheduler, discounts, the active
     * shift, the tax setting and today's sales count are all started here.
     */
    init {
        syncScheduler.start()
        loadDiscounts()
        loadActiveShift()

        viewModelScope.launch {
            val config = tenantConfigRepository.getLocalConfig()
            // The tax flag from the local tenant config must reach the cart manager before totals
            // can reflect it; until this coroutine finishes the manager keeps whatever it had.
            cartManager.setApplyIva(config.applyIva)
        }

        viewModelScope.launch {
            // Keeps the code status honest when a discount leaves the cart by a path that does not
            // touch the status, such as removeDiscount.
            cartManager.cart.collect { cartState ->
                if (cartState.selectedDiscount == null && _discountCodeState.value is DiscountCodeState.Valid) {
                    _discountCodeState.value = DiscountCodeState.IdleEvent
                }
            }
        }

        viewModelScope.launch {
            // StateFlow replays its current value on collect, so if the device is already online
            // this sync runs at startup; the isSyncing check skips a new round while one is still
            // running.
            networkMonitor.isConnected.collect { isOnline ->
                if (isOnline && !_isSyncing.value) {
                    syncData()
                    loadDiscounts()
                    syncScheduler.flush()
                }
            }
        }

        // Load today's sales count
        loadTodaySalesCount()
    }

    /**
     * Handles a tap on any product from the Products tab.
     * Products WITH modifiers open the modifier dialog.
     * Products WITHOUT modifiers are added straight to the cart.
     */
    fun onProductTapped(product: Product) {
        // Only products flagged with modifiers open the dialog path; others are added right away
        // with no options and no extra cost.
        if (product.hasModifiers) {
            // Cancelling first and clearing the groups avoids showing the previous product's
            // options while the new ones load.
            loadJob?.cancel()              // cancel any previous fetch
            _selectedProduct.value = product
            _selectedModifierGroups.value = emptyList()

            loadJob = viewModelScope.launch {
                val groups = productRepository.getModifierGroups(product.id)
                // Ignore result if the user already moved on to another product
                if (_selectedProduct.value?.id == product.id) {
                    _selectedModifierGroups.value = groups
                }
            }
        } else {
            cartManager.addProduct(product)
        }
    }

    private var loadJob: Job? = null

    /**
     * Also called after onModifierDone, so the dialog state is cleared whether the user confirms
     * or dismisses.
     */
    fun clearSelection() {
        loadJob?.cancel()
        _selectedProduct.value = null
        _selectedModifierGroups.value = emptyList()
    }

    fun onModifierDone(selected: List<SelectedModifier>) {
        // Without a selected product, for example after clearSelection, the call does nothing.
        val product = _selectedProduct.value ?: return
        // Extras are per unit and summed, e.g. options costing 10.0 and 5.0 add 15.0 to each unit.
        val extraCostPerUnit = selected.sumOf { it.extra }

        cartManager.addProduct(
            product,
            selected.map { it.optionName },
            extraCostPerUnit,
        )
        clearSelection()
    }

    fun onSearchQueryChanged(query: String) { _searchQuery.value = query }
    fun onCategorySelected(categoryId: String?) { _categoryId.value = categoryId }

    fun decrementItem(itemId: String) = cartManager.decrementItem(itemId)
    fun incrementItem(itemId: String) = cartManager.incrementItem(itemId)
    fun removeItem(itemId: String) = cartManager.removeItem(itemId)
    /**
     * The code status is reset here because the cart is emptied as a whole, not item by item.
     */
    fun clearCart() {
        cartManager.clearCart()
        _discountCodeState.value = DiscountCodeState.IdleEvent
    }

    fun holdCart() {
        cartManager.hold()
        _discountCodeState.value = DiscountCodeState.IdleEvent
    }

    fun resumeCart() { cartManager.resume() }

    fun setCustomerName(name: String) = cartManager.setCustomerName(name)
    fun assignCustomer(customer: Customer) = cartManager.assignCustomer(customer)
    fun clearCustomer() { cartManager.assignCustomer(null) }

    /** Applies a reward when the selected customer has enough points for it */
    fun redeemReward(reward: Reward) {
        // Both checks fail silently: no customer, or e.g. 80 points against a 100-point reward,
        // leaves the cart unchanged.
        val customer = cartManager.selectedCustomer.value ?: return
        if (customer.points < reward.pointsCost) return
        cartManager.applyReward(reward)
    }

    fun onDiscountCodeEntered(code: String) {
        // Blank input is ignored without changing the status, so a previous Valid or Invalid
        // result stays visible.
        if (code.isBlank()) return
        viewModelScope.launch {
            _discountCodeState.value = DiscountCodeState.LoadingEvent
            // A successful call with a null discount means the code matched nothing and maps to
            // InvalidEvent; only an exception maps to FailureEvent.
            discountRepository.validateCode(code)
                .onSuccess { discount ->
                    if (discount != null) {
                        cartManager.applyDiscount(discount)
                        _discountCodeState.value = DiscountCodeState.Valid(discount.name)
                    } else {
                        _discountCodeState.value = DiscountCodeState.InvalidEvent
                    }
                }
                .onFailure { _discountCodeState.value = DiscountCodeState.FailureEvent }
        }
    }

    /** Apply a discount directly from the discount list (no code needed) */
    fun applyDiscount(discount: Discount) {
        cartManager.applyDiscount(discount)
        _discountCodeState.value = DiscountCodeState.Valid(discount.name)
    }

    fun removeDiscount() = cartManager.removeDiscount()
    fun removeReward() = cartManager.removeReward()

    private fun loadDiscounts() {
        viewModelScope.launch {
            discountRepository.getAllActiveDiscounts()
                .onSuccess {
                    _discounts.value = it
                    lastDiscountsLoadTime = System.currentTimeMillis()
                }
                .onFailure { Log.w("PosViewModel", "Failed to load discounts", it) }
        }
    }

    /** Reloads discounts when the last successful load is older than five minutes */
    fun refreshDiscountsIfNeeded() {
        // Example: a successful load 200 seconds ago gives 200_000 ms, under the limit, so no
        // reload; failed loads leave the timestamp as it was, so the next call retries.
        if (System.currentTimeMillis() - lastDiscountsLoadTime > 300_000L) {
            loadDiscounts()
        }
    }


    /**
     * The loading flag is cleared after either outcome, and the previous error is cleared at the
     * start so a retry does not show a stale message.
     */
    fun loadRewards() {
        viewModelScope.launch {
            _rewardsLoading.value = true
            _rewardsError.value = null
            rewardRepository.getRewards()
                .onSuccess { _rewards.value = it }
                .onFailure { _rewardsError.value = it.message ?: "Error al cargar recompensas" }
            _rewardsLoading.value = false
        }
    }

    fun clearErrorMessage() { _errorMessage.value = null }


    /**
     * Runs categories and then products in sequence inside the caller's coroutine, so the
     * reconnect collector waits for it before reloading discounts and flushing.
     */
    private suspend fun syncData() {
        _isSyncing.value = true
        _errorMessage.value = null
        try {
            // Sync both catalog and stock
            val catalogResult = productRepository.syncCategories()
            val stockResult = productRepository.syncProducts()
            // When both fail, the categories error is the one logged.
            val error = catalogResult.exceptionOrNull() ?: stockResult.exceptionOrNull()
            if (error != null) {
                Log.w("PosViewModel", "syncData falló: ${error.message}")
                // The user message is shown only while still online, since an offline failure is
                // expected and not worth a banner.
                if (hasOnlineConnection()) _errorMessage.value = "No se pudieron actualizar los productos. Intenta de nuevo."
            }
        } catch (e: Exception) {
            Log.e("PosViewModel", "syncData excepción inesperada", e)
            _errorMessage.value = "Error al sincronizar datos."
        } finally {
            // The flag is cleared in finally so a thrown exception cannot leave isSyncing true and
            // block later reconnect syncs.
            _isSyncing.value = false
        }
    }

    // ── Shift management ──────────────────────────────────────────

    private fun loadActiveShift() {
        viewModelScope.launch {
            _shiftLoading.value = true
            // A failure only logs, so openedShift keeps its previous value while shiftLoading
            // still ends false.
            shiftRepository.getActiveShift()
                .onSuccess { _openedShift.value = it }
                .onFailure { Log.e("PosViewModel", "Error cargando turno activo", it) }
            _shiftLoading.value = false
        }
    }

    fun openShift(openingCash: Double) {
        viewModelScope.launch {
            _shiftLoading.value = true
            _shiftError.value = null
            shiftRepository.openShift(openingCash)
                .onSuccess {
                    _openedShift.value = it
                    _shiftError.value = null
                }
                .onFailure { _shiftError.value = it.message ?: "Error al abrir caja" }
            _shiftLoading.value = false
        }
    }

    fun closeShift(countedAmount: Double) {
        // Without an open shift there is nothing to close and no request is made.
        val shift = _openedShift.value ?: return
        // Summary, expected cash and employee name are captured before launching, so the request
        // and report use the same figures even if state changes meanwhile.
        val summary = _shiftSalesSummary.value
        val expectedCash = summary.expectedCash(shift.openingCash)
        val empName = sessionManager.getCurrentEmployee()?.name ?: ""

        viewModelScope.launch {
            _shiftLoading.value = true
            _shiftError.value = null
            shiftRepository.closeShift(shift.id, countedAmount, expectedCash)
                .onSuccess {
                    val config = tenantConfigRepository.getLocalConfig()
                    val currentTime = DateFormats.display().format(Date())

                    val report = ShiftSummary(
                        employeeName = empName,
                        startTime = formatOpenedAt(shift.openedAt),
                        endTime = currentTime,
                        saleCount = summary.salesCount,
                        cash = summary.cashTotal,
                        card = summary.cardTotal,
                        transfer = summary.transferTotal,
                        terminal = summary.terminalTotal,
                        mixed = summary.mixedTotal,
                        online = summary.onlineTotal,
                        openingCash = shift.openingCash,
                        closingCash = countedAmount,
                        expectedCash = expectedCash,
                        difference = countedAmount - expectedCash,
                        productsSold = summary.productsSold,
                    )
                    // Printing comes before clearing state; on failure of the close request the
                    // shift and summary stay as they were so the user can retry.
                    printerManager.printShift(report, config)
                    _openedShift.value = null
                    _shiftSalesSummary.value = ShiftSalesSummary()
                    // Session remains active — cajero stays logged in
                    _shiftError.value = null
                }
                .onFailure { _shiftError.value = it.message ?: "Error al cerrar caja" }
            _shiftLoading.value = false
        }
    }

    fun clearShiftError() { _shiftError.value = null }

    fun loadShiftSalesSummary() {
        // Without an open shift the summary is not loaded and keeps its current value. Only the
        // day's sales made since the shift opened count.
        val shift = _openedShift.value ?: return
        viewModelScope.launch {
            salesHistoryRepository.getTodaySales()
                .onSuccess {
                    // The filter keeps sales whose time is equal to or after the opening time,
                    // because it tests not isBefore.
                    val openedAt = OffsetDateTime.parse(shift.openedAt)
                    _shiftSalesSummary.value = buildSalesSummary(it.filter { s -> !OffsetDateTime.parse(s.createdAt).isBefore(openedAt) })
                }
                .onFailure { Log.w("PosViewModel", "Failed to load shift sales summary", it) }
        }
    }

    private fun loadTodaySalesCount() {
        viewModelScope.launch {
            salesHistoryRepository.getTodaySales()
                .onSuccess { _todaySalesCount.value = it.size }
        }
    }

    /** Totals completed sales per payment method and groups sold products by name and modifiers */
    private fun buildSalesSummary(sales: List<SaleHistoryDto>): ShiftSalesSummary {
        // LinkedHashMap keeps first-seen order, and the later stable sort by quantity keeps that
        // order among equal quantities.
        val productsByKey = LinkedHashMap<String, ProductSoldSummary>()
        var cashTotal = 0.0
        var cardTotal = 0.0
        var transferTotal = 0.0
        var terminalTotal = 0.0
        var mixedTotal = 0.0
        var onlineTotal = 0.0
        var salesCount = 0
        var totalSales = 0.0
        for (sale in sales) {
            // Only sales with this status count; others add nothing to any total or product line.
            if (sale.status == "completada") {
                salesCount++
                totalSales += sale.total
                // A payment method outside these values still adds to totalSales and salesCount
                // but to none of the per-method totals, so the buckets may sum to less than
                // totalSales.
                when (sale.paymentMethod) {
                    "transferencia" -> transferTotal += sale.total
                    "terminal_mp" -> terminalTotal += sale.total
                    "mercadopago_online" -> onlineTotal += sale.total
                    "tarjeta" -> cardTotal += sale.total
                    "efectivo" -> cashTotal += sale.total
                    "mixto" -> mixedTotal += sale.total
                }
                // Sales with a null item list contribute totals but no product lines.
                sale.items?.forEach { item ->
                    val modifiers = item.modifiers.sorted().joinToString(", ")
                    val key = item.productName + "|" + modifiers
                    val existing = productsByKey[key]
                    // Each hit replaces the entry with quantity and subtotal added to the running
                    // values, starting from 0 for a new key.
                    productsByKey[key] = ProductSoldSummary(
                        item.productName,
                        modifiers,
                        (existing?.quantity ?: 0) + item.quantity,
                        (existing?.total ?: 0.0) + item.subtotal
                    )
                }
            }
        }
        return ShiftSalesSummary(
            cashTotal,
            cardTotal,
            transferTotal,
            terminalTotal,
            mixedTotal,
            onlineTotal,
            salesCount,
            totalSales,
            productsByKey.values.sortedByDescending { it.quantity }
        )
    }

    private fun formatOpenedAt(raw: String): String {
        // Keeps the first 16 characters of an ISO-style timestamp, which is the date plus hours
        // and minutes, and swaps the T separator for a space before parsing.
        val trimmed = raw.take(16).replace("T", " ")
        // Falls back to the trimmed text when the parser returns null or throws, so the report
        // always gets some start time.
        return try {
            val parser = DateFormats.parser()
            val date = parser.parse(trimmed) ?: return trimmed
            DateFormats.display().format(date)
        } catch (e: Exception) {
            trimmed
        }
    }

    // ── Feature helpers ──────────────────────────────────────────

    /** Returns the feature flags enabled by the feature gate. */
    fun getAvailableFeatures(): Set<String> = buildSet {
        if (featureGate.hasOnlineOrders()) add("has_online_orders")
        if (featureGate.hasKds()) add("has_kds")
        if (featureGate.hasRestaurantMode()) add("has_restaurant_mode")
    }

    fun hasLoyalty(): Boolean = featureGate.hasLoyalty()

    /** Non-suspend network check for UI banners */
    fun hasOnlineConnection(): Boolean = isOnline.value
}

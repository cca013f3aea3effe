/*
 * Exposes the settings screen's state and actions over the session, tenant, printer, sync and cart
 * services. Most values are StateFlows built with stateIn and WhileSubscribed(5_000), so each
 * upstream stays collected for five seconds after the last subscriber leaves; online and
 * printerStatus are passed through as they are, and branch and plan strings are read once at
 * construction. Actions run in viewModelScope and write to the cart manager, repositories or
 * settingsDataStore, whose changes flow back out through the matching StateFlows.
 */
package app.settings.compose

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.components.PrinterState
import app.pos.model.roleLabel
import app.fenvelor.pos.domain.model.Cart
import app.fenvelor.pos.domain.model.TenantConfig
import cartpanel.CartManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import network.service.NetworkMonitor
import printer.PrinterManager
import printer.PrinterResult
import auth.AuthRepository
import repository.ProductRepository
import repository.SaleRepository
import repository.TenantConfigRepository
import session.SessionManager
import sync.SyncScheduler

@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
    networkMonitor: NetworkMonitor,
    private val printerManager: PrinterManager,
    private val tenantConfigRepository: TenantConfigRepository,
    private val saleRepository: SaleRepository,
    private val syncScheduler: SyncScheduler,
    private val productRepository: ProductRepository,
    private val cartManager: CartManager,
) : ViewModel() {

    val online: StateFlow<Boolean> = networkMonitor.isConnected

    /**
     * Seeded from getCurrentEmployee so a name shows before the session flow first emits; a null
     * session or profile maps to a dash.
     */
    val userName: StateFlow<String> =
        sessionManager.activeSession
            .map { it?.profile?.name ?: "—" }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), sessionManager.getCurrentEmployee()?.name ?: "—")
    val userRole: StateFlow<String> =
        sessionManager.activeSession
            .map { it?.profile?.roleLabel() ?: "—" }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), sessionManager.getCurrentEmployee()?.roleLabel() ?: "—")
    /**
     * Holds the tenant id, read once when the view model is built, so later tenant changes appear
     * only in a new instance.
     */
    val branchName: String = authRepository.currentTenantId ?: "—"
    val branchNameLower: String = authRepository.currentTenantId?.lowercase() ?: "—"
    val planName: String = authRepository.currentPlan ?: "—"
    val tenantName: StateFlow<String> =
        tenantConfigRepository.observeConfig()
            .map { it.name }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "—")
    val appVersion: String = "1.12.0"

    val printerStatus: StateFlow<PrinterState> = printerManager.state

    val pendingSalesCount: StateFlow<Int> =
        saleRepository.observePendingCount()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    val tenantConfig: StateFlow<TenantConfig> =
        tenantConfigRepository.observeConfig()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TenantConfig.default)

    /**
     * A missing preference counts as true, both in the mapping and in the initial value.
     */
    val showIvaBreakdown: StateFlow<Boolean> =
        context.settingsDataStore.data
            .map { prefs -> prefs[showIvaBreakdownKey] ?: true }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    /**
     * Follows the cart, not the stored preference, and is seeded from the cart's current value so
     * it starts correct.
     */
    val applyIva: StateFlow<Boolean> =
        cartManager.cart
            .map { it.applyIva }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), cartManager.cart.value.applyIva)

    val loyaltyQrEnabled: StateFlow<Boolean> =
        context.settingsDataStore.data
            .map { prefs -> prefs[showLoyaltyQrKey] ?: true }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    /**
     * Stays 0 until syncNow has stored a timestamp.
     */
    val lastSyncTime: StateFlow<Long> =
        context.settingsDataStore.data
            .map { prefs -> prefs[lastSyncTimeKey] ?: 0L }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0L)

    /**
     * Runs the tenant config sync once per view model; observeConfig subscribers pick up the
     * result.
     */
    init {
        viewModelScope.launch {
            tenantConfigRepository.syncConfig()
        }
    }

    fun logout() {
        sessionManager.logout()
    }

    /**
     * Clears the cart before ending the session and the auth login.
     */
    fun clearAllData() {
        cartManager.clearCart()
        sessionManager.logout()
        authRepository.logout()
    }

    /**
     * onResult gets true only for PrinterResult.Success and false for every other result.
     */
    fun printTestTicket(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            onResult(printerManager.printTestTicket() is PrinterResult.Success)
        }
    }

    /**
     * Steps run one after another in a single coroutine: categories, then products, then the
     * scheduler. The timestamp is written last, so if an earlier call throws, it is not updated.
     */
    fun syncNow() {
        viewModelScope.launch {
            productRepository.syncCategories()
            productRepository.syncProducts()
            syncScheduler.scheduleNow()
            context.settingsDataStore.edit { prefs ->
                prefs[lastSyncTimeKey] = System.currentTimeMillis()
            }
        }
    }

    /**
     * The cart is updated at once so applyIva reflects the change right away; the preference write
     * follows asynchronously.
     */
    fun toggleApplyIva() {
        val newValue = !cartManager.cart.value.applyIva
        cartManager.setApplyIva(newValue)
        viewModelScope.launch {
            context.settingsDataStore.edit { prefs ->
                prefs[applyIvaKey] = newValue
            }
        }
    }

    fun toggleLoyaltyQr() {
        viewModelScope.launch {
            // Reading and flipping inside edit bases the toggle on the stored value at write time.
            // Because an absent key counts as true, the first toggle stores false.
            context.settingsDataStore.edit { prefs ->
                val current = prefs[showLoyaltyQrKey] ?: true
                prefs[showLoyaltyQrKey] = !current
            }
        }
    }
}

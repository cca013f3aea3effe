package cartpanel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.components.PosTopBarState
import app.pos.model.employeeInitials
import loyalty.CustomerSearchSheet
import scaffold.AdaptivePosScaffold
import theme.ProductCardSize

/**
 * Pantalla de venta de mostrador: catálogo y carrito dentro del andamio con riel y barra superior,
 * con las hojas de modificadores, descuentos, canje y cliente, y los diálogos de apertura y cierre
 * de caja.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PosScreen(
    productCardSize: ProductCardSize,
    onNavigateToSettings: () -> Unit,
    onNavigateToPayment: () -> Unit,
    onNavigateToHistory: () -> Unit,
    onNavigateToOnlineOrders: () -> Unit,
    onNavigateToEmployees: () -> Unit,
    onNavigateToTables: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PosViewModel = hiltViewModel(),
) {
    val employee by viewModel.currentEmployee.collectAsState()
    val isOnline by viewModel.isOnline.collectAsState()
    val isSyncing by viewModel.isSyncing.collectAsState()
    val pendingCount by viewModel.pendingSalesCount.collectAsState()
    val salesToday by viewModel.todaySalesCount.collectAsState()
    val onlineOrders by viewModel.pendingOnlineOrdersCount.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val categories by viewModel.categories.collectAsState()
    val products = viewModel.products.collectAsLazyPagingItems()
    val selectedProduct by viewModel.selectedProduct.collectAsState()
    val modifierGroups by viewModel.selectedModifierGroups.collectAsState()
    val cart by viewModel.cart.collectAsState()
    val customer by viewModel.selectedCustomer.collectAsState()
    val discountCodeState by viewModel.discountCodeState.collectAsState()
    val discounts by viewModel.discounts.collectAsState()
    val rewards by viewModel.rewards.collectAsState()
    val rewardsLoading by viewModel.rewardsLoading.collectAsState()
    val rewardsError by viewModel.rewardsError.collectAsState()
    val openedShift by viewModel.openedShift.collectAsState()
    val shiftLoading by viewModel.shiftLoading.collectAsState()
    val shiftError by viewModel.shiftError.collectAsState()
    val shiftSummary by viewModel.shiftSalesSummary.collectAsState()

    val snackbarHostState = remember { SnackbarHostState() }
    var showDiscounts by remember { mutableStateOf(false) }
    var showRewards by remember { mutableStateOf(false) }
    var showCustomerSearch by remember { mutableStateOf(false) }
    var showCloseShift by remember { mutableStateOf(false) }
    // La apertura se ofrece cuando la primera consulta del turno terminó sin turno abierto.
    var shiftChecked by remember { mutableStateOf(false) }
    var openShiftDismissed by remember { mutableStateOf(false) }

    LaunchedEffect(errorMessage) {
        errorMessage?.let { snackbarHostState.showSnackbar(it); viewModel.clearErrorMessage() }
    }
    LaunchedEffect(shiftLoading) { if (!shiftLoading) shiftChecked = true }

    AdaptivePosScaffold(
        windowSize = productCardSize,
        currentRoute = "pos",
        onNavigate = { route ->
            when (route) {
                "tables" -> onNavigateToTables()
                "online" -> onNavigateToOnlineOrders()
                "history" -> onNavigateToHistory()
                "settings" -> onNavigateToSettings()
            }
        },
        topBarState = PosTopBarState(
            employee?.name ?: "",
            employee?.employeeInitials() ?: "?",
            isOnline,
            isSyncing,
            pendingCount,
            salesToday,
        ),
        onEmployeeClick = onNavigateToEmployees,
        snackbarHostState = snackbarHostState,
        modifier = modifier,
        railFeatures = viewModel.getAvailableFeatures(),
        railBadge = onlineOrders,
    ) { padding ->
        val catalog = @Composable { m: Modifier ->
            CatalogPanel(
                products = products,
                categories = categories,
                tableId = null,
                tableName = null,
                productCardSize = productCardSize,
                onSearchQueryChange = viewModel::onSearchQueryChanged,
                onCategorySelected = viewModel::onCategorySelected,
                onProductSelected = viewModel::onProductTapped,
                modifier = m,
            )
        }
        val cartPanel = @Composable { m: Modifier ->
            CartPanel(
                viewModel = viewModel,
                shiftOpen = openedShift != null,
                onCharge = onNavigateToPayment,
                onCloseShift = { showCloseShift = true },
                onIdentifyCustomer = { showCustomerSearch = true },
                onOpenDiscounts = { viewModel.refreshDiscountsIfNeeded(); showDiscounts = true },
                onOpenRewards = { viewModel.loadRewards(); showRewards = true },
                modifier = m,
            )
        }
        if (productCardSize == ProductCardSize.COMPACT) {
            Column(Modifier.padding(padding).fillMaxSize()) {
                catalog(Modifier.weight(1f))
                cartPanel(Modifier.fillMaxWidth().height(420.dp))
            }
        } else {
            Row(Modifier.padding(padding).fillMaxSize()) {
                catalog(Modifier.weight(1f))
                cartPanel(Modifier.width(380.dp).fillMaxHeight())
            }
        }
    }

    // La hoja se abre cuando llegan los grupos: sin ellos no hay obligatorios que cumplir.
    val product = selectedProduct
    if (product != null && modifierGroups.isNotEmpty()) {
        ModifierSheet(product, modifierGroups, viewModel::onModifierDone, viewModel::clearSelection, productCardSize)
    }
    if (showDiscounts) {
        DiscountCatalogSheet(discounts, cart, discountCodeState, viewModel::applyDiscount, viewModel::onDiscountCodeEntered) { showDiscounts = false }
    }
    if (showRewards) {
        RewardRedeemSheet(rewards, customer, rewardsLoading, rewardsError, { viewModel.redeemReward(it); showRewards = false }) { showRewards = false }
    }
    if (showCustomerSearch) {
        CustomerSearchSheet(onCustomerSelected = { viewModel.assignCustomer(it); showCustomerSearch = false }, onDismiss = { showCustomerSearch = false })
    }
    val shift = openedShift
    if (shift == null && shiftChecked && !openShiftDismissed) {
        OpenShiftDialog(shiftLoading, shiftError, viewModel::openShift) { openShiftDismissed = true; viewModel.clearShiftError() }
    }
    if (shift != null && showCloseShift) {
        CloseShiftDialog(shift, shiftSummary, shiftLoading, shiftError, viewModel::loadShiftSalesSummary, viewModel::closeShift) {
            showCloseShift = false
            viewModel.clearShiftError()
        }
    }
    LaunchedEffect(shift) { if (shift == null) showCloseShift = false }
}

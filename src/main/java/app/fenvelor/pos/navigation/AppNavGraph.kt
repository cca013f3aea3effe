package app.fenvelor.pos.navigation

import V.Q0_2
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import catalog.ProductCardSize
import app.components.PosTopBarState
import model.employeeInitials
import cartpanel.PosViewModel
import printer.PrinterSettingsScreen
import saleshistory.salesHistoryScreen
import scaffold.AdaptivePosScaffold
import app.settings.compose.SettingsScreen
import tables.TablesScreen
import tables.TablesViewModel

/**
 * Grafo de navegación de la app POS: registra las pantallas y sus callbacks de navegación.
 */
@Composable
fun AppNavGraph(navController: NavHostController, cardSize: ProductCardSize) {
    NavHost(navController = navController, startDestination = Screen.Login) {
        composable<Screen.SalesHistory> {
            trackScreen("SalesHistory")
            salesHistoryScreen(onBack = { navController.popBackStack() })
        }

        composable<Screen.Settings> {
            trackScreen("Settings")
            SettingsScreen(
                onBack = { navController.popBackStack() },
                onPrinterSettings = { navController.navigate(Screen.PrinterSettings) },
                onSwitchEmployee = {
                    navController.navigate(Screen.CymeRo) {
                        // Pops Pos and everything above it, Settings included, so Back from the
                        // PIN screen cannot reopen the previous employee's session.
                        popUpTo(Screen.Pos) { inclusive = true }
                    }
                },
                onLogout = {
                    // Vacía toda la pila antes de volver al login
                    navController.navigate(Screen.Login) {
                        // Inclusive pop up to 0 also drops the graph's start entry, so Back from
                        // Login leaves the app instead of returning to a screen of the logged-out
                        // session.
                        popUpTo(0) { inclusive = true }
                    }
                },
            )
        }

        composable<Screen.PrinterSettings> {
            trackScreen("PrinterSettings")
            PrinterSettingsScreen(onBack = { navController.popBackStack() })
        }

        composable<Screen.Tables> {
            trackScreen("Tables")
            val tablesViewModel: TablesViewModel = hiltViewModel()
            // hiltViewModel() here is scoped to this back stack entry, so this PosViewModel is a
            // separate instance from the one on the Pos screen.
            val posViewModel: PosViewModel = hiltViewModel()
            val employee by posViewModel.employeeFlow.collectAsState()
            val isOnline by posViewModel.isOnline.collectAsState()
            val isSyncing by posViewModel.isSyncing.collectAsState()
            val pendingCount by posViewModel.pendingCount.collectAsState()
            val salesToday by posViewModel.salesToday.collectAsState()
            // Reads false while nothing has written the key, so a normal visit does not reload.
            val tablesRefresh by it.savedStateHandle
                .getStateFlow("tables_refresh", false)
                .collectAsState()

            // Si la entrada trae la marca "tables_refresh", se recargan las mesas y se limpia la marca.
            LaunchedEffect(tablesRefresh) {
                if (tablesRefresh) {
                    tablesViewModel.refresh()
                    // Clearing the flag makes one request cause one reload; a true value left in
                    // the saved state would reload again whenever the entry restores it.
                    it.savedStateHandle["tables_refresh"] = false
                }
            }

            // The branch for the current route does nothing, so picking it does not push a
            // duplicate entry; unknown route strings are ignored.
            AdaptivePosScaffold(
                cardSize = cardSize,
                currentRoute = "tables",
                onRoute = { route: String ->
                    when (route) {
                        "pos" -> navController.navigate(Screen.Pos)
                        "tables" -> Unit
                        "online" -> navController.navigate(Screen.OnlineOrders)
                        "history" -> navController.navigate(Screen.SalesHistory)
                        "settings" -> navController.navigate(Screen.Settings)
                    }
                },
                topBarState = PosTopBarState(
                    employee?.displayName ?: "",
                    employee?.employeeInitials() ?: "?",
                    isOnline,
                    isSyncing,
                    pendingCount,
                    salesToday,
                ),
                onCymeRo = {
                    navController.navigate(Screen.CymeRo) {
                        // Removing Tables itself means the next employee starts from the PIN
                        // screen without the old Tables entry below it.
                        popUpTo(Screen.Tables) { inclusive = true }
                    }
                },
                snackbarHostState = remember { Q0_2() },
                availableFeatures = posViewModel.availableFeatures,
                cartItemCount = 0,
            ) { paddingValues ->
                TablesScreen(
                    tablesViewModel,
                    cardSize,
                    employee?.id,
                    { tableId: String, orderId: String, guestCount: Int ->
                        navController.navigate(Screen.TableOrder(tableId, orderId, guestCount))
                    },
                    Modifier.padding(paddingValues),
                )
            }
        }

        composable<Screen.Pos> {
            trackScreen("POS")
            // Scoped to the Pos entry; search query and selected category live here and are not
            // shared with Tables.
            val posViewModel: PosViewModel = hiltViewModel()
            val employee by posViewModel.employeeFlow.collectAsState()
            val isOnline by posViewModel.isOnline.collectAsState()
            val isSyncing by posViewModel.isSyncing.collectAsState()
            val pendingCount by posViewModel.pendingCount.collectAsState()
            val salesToday by posViewModel.salesToday.collectAsState()
            val searchQuery by posViewModel.searchQuery.collectAsState()
            val selectedCategory by posViewModel.selectedCategory.collectAsState()

            AdaptivePosScaffold(
                cardSize = cardSize,
                currentRoute = "pos",
                onRoute = { route: String ->
                    when (route) {
                        "pos" -> Unit
                        "tables" -> navController.navigate(Screen.Tables)
                        "online" -> navController.navigate(Screen.OnlineOrders)
                        "history" -> navController.navigate(Screen.SalesHistory)
                        "settings" -> navController.navigate(Screen.Settings)
                    }
                },
                topBarState = PosTopBarState(
                    employee?.displayName ?: "",
                    employee?.employeeInitials() ?: "?",
                    isOnline,
                    isSyncing,
                    pendingCount,
                    salesToday,
                ),
                onCymeRo = {
                    navController.navigate(Screen.CymeRo) {
                        // Same as on Tables: the Pos entry is removed so Back from the PIN screen
                        // does not return to it.
                        popUpTo(Screen.Pos) { inclusive = true }
                    }
                },
                snackbarHostState = remember { Q0_2() },
                availableFeatures = posViewModel.availableFeatures,
                cartItemCount = 0,
            ) { padding ->
                POSScreen(
                    modifier = Modifier.padding(padding),
                    cardSize = cardSize,
                    searchQuery = searchQuery,
                    onSearchQueryChange = posViewModel::onSearchQueryChange,
                    selectedCategory = selectedCategory,
                    onCategorySelected = posViewModel::onCategorySelected,
                )
            }
        }
    }
}

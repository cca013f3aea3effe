/*
 * Builds the POS navigation host. It picks the first screen from the login state, applies one set
 * of short fade-and-slide transitions, and maps each Screen destination to its composable. Control
 * runs from Login to CymeRo, then to Tables or Pos depending on the plan. Several callbacks clear
 * the whole back stack so no earlier session stays underneath. Tables and Checkout share a
 * "tables_refresh" flag in the Tables entry's savedStateHandle: Checkout sets it before popping
 * back, and Tables reloads and clears it.
 */
package app.fenvelor.pos.navigation

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.components.PosTopBarState
import app.pos.model.employeeInitials
import auth.AuthRepository
import cartpanel.PosViewModel
import printer.PrinterSettingsScreen
import app.sales_history.SalesHistoryScreen
import scaffold.AdaptivePosScaffold
import app.settings.compose.SettingsScreen
import tables.TablesScreen
import tables.TablesViewModel
import tables.CheckoutScreen
import tables.CheckoutViewModel
import cymero.CymeRoScreen
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import login.LoginScreen
import online_orders.OnlineOrderScreen
import theme.rememberProductCardSize

/**
 * Grafo de navegación de la app POS: registra las pantallas y sus callbacks de navegación.
 */
@Composable
fun AppNavigation(
    navController: NavHostController,
    authRepository: AuthRepository,
) {
    // The start screen is read from the repository when this composable runs. A logged-in user
    // skips Login and opens directly on CymeRo.
    val startDestination =
        if (authRepository.isLoggedIn) Screen.CymeRo else Screen.Login
    // One size value is computed here and passed to every screen below that takes a card or window
    // size, so they all lay out consistently.
    val cardSize = rememberProductCardSize()

    // On forward navigation the new screen fades in while sliding from one twentieth of the width
    // to the right; on a 1080 px wide screen it starts 54 px right. The screen being left slides
    // the same distance to the left. The pop transitions below flip these signs so going back
    // moves the other way.
    val enterTransition =
        fadeIn(tween(220)) +
            slideInHorizontally(tween(220)) { fullWidth -> fullWidth / 20 }
    val exitTransition =
        fadeOut(tween(220)) +
            slideOutHorizontally(tween(220)) { fullWidth -> -fullWidth / 20 }

    NavHost(
        navController = navController,
        startDestination = startDestination,
        enterTransition = { enterTransition },
        exitTransition = { exitTransition },
        popEnterTransition = {
            fadeIn(tween(220)) +
                slideInHorizontally(tween(220)) { fullWidth -> -fullWidth / 20 }
        },
        popExitTransition = {
            fadeOut(tween(220)) +
                slideOutHorizontally(tween(220)) { fullWidth -> fullWidth / 20 }
        },
    ) {
        composable<Screen.Login> {
            trackScreen("Login")
            LoginScreen(
                onLoginSuccess = {
                    navController.navigate(Screen.CymeRo) {
                        // Login is removed from the stack, so back from CymeRo leaves the app
                        // instead of showing Login again.
                        popUpTo(Screen.Login) { inclusive = true }
                    }
                },
            )
        }
        // PIN entry screen; after a session starts, it hands off to the first working screen.
        composable<Screen.CymeRo> {
            trackScreen("CymeRo")
            CymeRoScreen(
                windowSize = cardSize,
                onSessionStarted = {
                    val destination =
                        if (authRepository.currentPlan == "restaurante_pro") {
                            Screen.Tables
                        } else {
                            Screen.Pos
                        }
                    navController.navigate(destination) {
                        // CymeRo is removed from the stack, so pressing back on the first
                        // working screen does not return to PIN entry.
                        popUpTo(Screen.CymeRo) { inclusive = true }
                    }
                },
            )
        }
        composable<Screen.SalesHistory> {
            trackScreen("SalesHistory")
            // Back simply returns to whichever entry lies below, so the same screen works when
            // opened from Tables or from Pos.
            SalesHistoryScreen(onBack = { navController.popBackStack() })
        }

        composable<Screen.Settings> {
            trackScreen("Settings")
            // Printer settings are pushed on top of Settings. Switching employee and logging out
            // both clear the whole stack instead.
            SettingsScreen(
                onBack = { navController.popBackStack() },
                onNavigateToPrinter = { navController.navigate(Screen.PrinterSettings) },
                onNavigateToCymeRo = {
                    navController.navigate(Screen.CymeRo) {
                        // Pops the whole stack, Settings and every Pos or Tables entry below it,
                        // so Back from the PIN screen cannot reopen the previous employee's session.
                        popUpTo(0) { inclusive = true }
                    }
                },
                onLoggedOut = {
                    // Vacía toda la pila antes de volver al login
                    navController.navigate(Screen.Login) {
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
            // Both view models come from hiltViewModel for this back stack entry. Here
            // PosViewModel only supplies top-bar status and the rail features.
            val tablesViewModel: TablesViewModel = hiltViewModel()
            val posViewModel: PosViewModel = hiltViewModel()
            val employee by posViewModel.currentEmployee.collectAsState()
            val isOnline by posViewModel.isOnline.collectAsState()
            val isSyncing by posViewModel.isSyncing.collectAsState()
            val pendingCount by posViewModel.pendingSalesCount.collectAsState()
            val salesToday by posViewModel.todaySalesCount.collectAsState()
            // it is this destination's back stack entry. The flag defaults to false, so a freshly
            // created Tables entry does not trigger a reload.
            val tablesRefresh by it.savedStateHandle
                .getStateFlow("tables_refresh", false)
                .collectAsState()

            // Si la entrada trae la marca "tables_refresh", se recargan las mesas y se limpia la marca.
            LaunchedEffect(tablesRefresh) {
                if (tablesRefresh) {
                    tablesViewModel.refresh()
                    // The flag is reset so that a later checkout can set it to true again. A
                    // StateFlow ignores a write equal to its current value, so without the reset
                    // the effect would not run a second time.
                    it.savedStateHandle["tables_refresh"] = false
                }
            }

            // onNavigate ignores "tables" because it is already the current screen, and ignores
            // any route string it does not list. The other routes push on top of Tables. With no
            // current employee the top bar shows an empty name and "?" as initials.
            AdaptivePosScaffold(
                windowSize = cardSize,
                currentRoute = "tables",
                onNavigate = { route: String ->
                    when (route) {
                        "pos" -> navController.navigate(Screen.Pos)
                        "tables" -> Unit
                        "online" -> navController.navigate(Screen.OnlineOrders)
                        "history" -> navController.navigate(Screen.SalesHistory)
                        "settings" -> navController.navigate(Screen.Settings)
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
                onEmployeeClick = {
                    navController.navigate(Screen.CymeRo) {
                        // Pops the whole stack, Tables and any Pos entry below it, so the next
                        // employee starts from the PIN screen with no old session below it.
                        popUpTo(0) { inclusive = true }
                    }
                },
                snackbarHostState = remember { SnackbarHostState() },
                railFeatures = posViewModel.getAvailableFeatures(),
                railBadge = 0,
            ) { paddingValues ->
                TablesScreen(
                    tablesViewModel,
                    cardSize,
                    employee?.id,
                    { tableId: String, orderId: String, tableNumber: Int ->
                        navController.navigate(Screen.TableOrder(tableId, orderId, tableNumber))
                    },
                    Modifier.padding(paddingValues),
                )
            }
        }

        // Pos, Payment and TableOrder get their content from helper functions that return the
        // destination lambda. Calling them with (this, it) passes on the animated scope and the
        // back stack entry.
        composable<Screen.Pos> { PosRouteContent(cardSize, navController)(this, it) }
        composable<Screen.Payment> { PaymentRoute(navController)(this, it) }
        composable<Screen.TableOrder>(content = tableOrderRoute(cardSize, navController))
        composable<Screen.Checkout> {
            trackScreen("Checkout")
            val viewModel: CheckoutViewModel = hiltViewModel()
            // On confirmation, a Tables entry must already be on the stack, because
            // getBackStackEntry throws if none is found. The flag is set first, then every entry
            // above Tables is popped and Tables itself is kept.
            CheckoutScreen(
                viewModel = viewModel,
                cardSize = cardSize,
                onCheckoutConfirmed = {
                    // Tell the Tables screen to reload before returning to it
                    navController.getBackStackEntry(Screen.Tables).savedStateHandle["tables_refresh"] = true
                    navController.popBackStack(Screen.Tables, inclusive = false)
                },
                onGoBack = {
                    navController.popBackStack()
                },
            )
        }
        composable<Screen.OnlineOrders> {
            trackScreen("OnlineOrders")
            OnlineOrderScreen(onBack = { navController.popBackStack() })
        }
    }
}

/**
 * Records the screen name as a Sentry breadcrumb, so later error reports show the screens visited
 * before the error. It is called from each destination's composable body, so a new breadcrumb is
 * added every time that body recomposes.
 */
internal fun trackScreen(screen: String) {
    Sentry.addBreadcrumb(
        Breadcrumb().apply {
            // The fixed "navigation" category keeps these breadcrumbs separate from other kinds,
            // and the screen name is stored as the message.
            category = "navigation"
            message = screen
            level = SentryLevel.INFO
        },
    )
}

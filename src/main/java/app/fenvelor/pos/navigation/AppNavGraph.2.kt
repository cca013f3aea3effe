package app.fenvelor.pos.navigation

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import auth.AuthRepository
import tables.CheckoutScreen
import tables.CheckoutViewModel
import cymero.CymeRoScreen
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import login.LoginScreen
import online_orders.OnlineOrderScreen
import ui.rememberProductCardSize

@Composable
fun AppNavGraph(
    navController: NavHostController,
    authRepository: AuthRepository,
) {
    // A stored login skips straight to the per-employee PIN step. Login is only the start
    // destination when no session exists.
    val startDestination =
        if (authRepository.isLoggedIn) Screen.CymeRo else Screen.Login
    // One size is computed here and shared by every grid screen so cards match across
    // destinations.
    val cardSize = rememberProductCardSize()

    // Forward navigation shifts by a twentieth of the width, e.g. 54 px on a 1080 px screen. The
    // pop transitions below mirror the direction so going back slides the other way.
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
        composable<Screen.CymeRo> {
            trackScreen("CymeRo")
            CymeRoScreen(
                cardSize = cardSize,
                onLoginSuccess = {
                    val destination =
                        if (authRepository.tenantSlug() == "restaurante_pro") {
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
        composable<Screen.Pos> {
            trackScreen("Pos")
            PosScreen(
                cardSize = cardSize,
                onGoToPayment = {
                    navController.navigate(Screen.Payment)
                },
                onGoToSalesHistory = {
                    navController.navigate(Screen.SalesHistory)
                },
                onGoToSettings = {
                    navController.navigate(Screen.Settings)
                },
                onGoToManageTables = {
                    navController.navigate(Screen.Tables)
                },
                onGoToOnlineOrders = {
                    navController.navigate(Screen.OnlineOrders)
                },
            )
        }
        composable<Screen.Payment> {
            trackScreen("Payment")
            // Both confirming and cancelling return to the previous screen.
            PaymentScreen(
                onPaymentConfirmed = {
                    navController.popBackStack()
                },
                onGoBack = {
                    navController.popBackStack()
                },
            )
        }
        composable<Screen.SalesHistory> {
            trackScreen("SalesHistory")
            SalesHistoryScreen(
                onGoBack = {
                    navController.popBackStack()
                },
            )
        }
        composable<Screen.Settings> {
            trackScreen("Settings")
            SettingsScreen(
                onGoBack = {
                    navController.popBackStack()
                },
                onGoToPrinter = {
                    navController.navigate(Screen.PrinterSettings)
                },
            )
        }
        composable<Screen.PrinterSettings> {
            trackScreen("PrinterSettings")
            PrinterSettingsScreen(
                onGoBack = {
                    navController.popBackStack()
                },
            )
        }
        composable<Screen.Tables> {
            trackScreen("Tables")
            TablesScreen(
                cardSize = cardSize,
                onGoToOrder = { tableId, tableNumber ->
                    navController.navigate(Screen.TableOrder(tableId = tableId, tableNumber = tableNumber))
                },
                onGoBack = {
                    navController.popBackStack()
                },
            )
        }
        composable<Screen.TableOrder> { backStackEntry ->
            trackScreen("TableOrder")
            // Restores the tableId and tableNumber passed when navigating from Tables.
            val route = backStackEntry.toRoute<Screen.TableOrder>()
            TableOrderScreen(
                cardSize = cardSize,
                tableId = route.tableId,
                tableNumber = route.tableNumber,
                onGoToPayment = {
                    navController.navigate(Screen.Checkout)
                },
                onGoBack = {
                    navController.popBackStack()
                },
            )
        }
        // Confirming checkout requires Tables to be on the back stack, since getBackStackEntry
        // throws if it is not. Popping to Tables with inclusive = false also removes TableOrder,
        // so Tables is shown next with the "tables_refresh" flag set.
        composable<Screen.Checkout> {
            trackScreen("Checkout")
            // The view model is scoped to this Checkout back stack entry.
            val viewModel: CheckoutViewModel = hiltViewModel()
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
            OnlineOrderScreen(onGoBack = { navController.popBackStack() })
        }
    }
}

/**
 * This is called in each destination's composable body, so every composition of that destination
 * records another breadcrumb.
 */
private fun trackScreen(screen: String) {
    Sentry.addBreadcrumb(
        Breadcrumb().apply {
            category = "navigation"
            message = screen
            level = SentryLevel.INFO
        },
    )
}

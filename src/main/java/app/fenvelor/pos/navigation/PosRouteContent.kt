package app.fenvelor.pos.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import cartpanel.PosScreen
import theme.ProductCardSize

/**
 * The Pos destination's content, called with the destination's scope and back stack entry. The
 * Compose compiler does not support a class implementing a composable function type, so the graph
 * calls invoke from its own lambda.
 */
class PosRouteContent(
    private val productCardSize: ProductCardSize,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ): Unit = Content(
        animatedContentScope,
        navBackStackEntry,
    )

    @Composable
    fun Content(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ) {
        trackScreen("Pos")
        PosScreen(
            productCardSize = productCardSize,
            onNavigateToSettings = { navController.navigate(Screen.Settings) },
            onNavigateToPayment = { navController.navigate(Screen.Payment) },
            onNavigateToHistory = { navController.navigate(Screen.SalesHistory) },
            onNavigateToOnlineOrders = { navController.navigate(Screen.OnlineOrders) },
            onNavigateToEmployees = {
                navController.navigate(Screen.CymeRo) {
                    // Pos and any Tables entry below it are dropped as well, so Back from the
                    // PIN screen does not reopen them under the previous employee.
                    popUpToPosClearingBackStack()
                }
            },
            onNavigateToTables = { navController.navigate(Screen.Tables) },
        )
    }

    // Vacía todo el back stack, Pos incluido, al abrir el PIN de empleado.
    private fun NavOptionsBuilder.popUpToPosClearingBackStack() {
        popUpTo(0) { inclusive = true }
    }
}

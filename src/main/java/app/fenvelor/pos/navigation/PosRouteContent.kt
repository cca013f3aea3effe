package app.fenvelor.pos.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import cartpanel.PosScreen
import productcard.ProductCardSize

/**
 * Matches the four-argument composable lambda shape so an instance can serve as destination
 * content; the composer and int parameters are not used.
 */
class PosRouteContent(
    private val productCardSize: ProductCardSize,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    @Composable
    override fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        NavBackStackEntry: NavBackStackEntry,
        Composer: Composer?,
        Int: Int,
    ): Unit = Content(
        AnimatedContentScope,
        NavBackStackEntry,
    )

    @Composable
    fun Content(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ) {
        TrackScreen("Pos")
        PosScreen(
            productCardSize = productCardSize,
            onNavigateToSettings = { navController.navigate(Screen.Settings) },
            onNavigateToPayment = { navController.navigate(Screen.Payment) },
            onNavigateToHistory = { navController.navigate(Screen.SalesHistory) },
            onNavigateToOnlineOrders = { navController.navigate(Screen.OnlineOrders) },
            onNavigateToEmployees = {
                navController.navigate(Screen.CymeRo) {
                    // Pos is dropped as well, so Back from the PIN screen does not reopen Pos
                    // under the previous employee.
                    popUpToPosClearingBackStack()
                }
            },
            onNavigateToTables = { navController.navigate(Screen.Tables) },
        )
    }

    // Quita Pos (incluido) del back stack al abrir el PIN de empleado.
    private fun NavOptionsBuilder.popUpToPosClearingBackStack() {
        popUpTo(Screen.Pos) { inclusive = true }
    }
}

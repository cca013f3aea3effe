/*
 * Builds a NavHostController with graph, composable and dialog navigators registered, and keeps it
 * across configuration changes and process death as a Bundle. On first composition
 * rememberSaveable creates the controller with createNavController. Otherwise navControllerSaver
 * builds a fresh controller and replays the saved state into it. In both cases the caller's extra
 * navigators are added afterwards.
 */
package app.navigation.compose

import android.content.Context
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavHostController
import androidx.navigation.Navigator
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator

/**
 * Restore goes through createNavController, so a restored controller gets the same built-in
 * navigators as a new one before its state is replayed.
 */
fun navControllerSaver(context: Context): Saver<NavHostController, Bundle> =
    Saver<NavHostController, Bundle>(
        save = { navController -> navController.saveState() },
        restore = { savedState ->
            createNavController(context).apply { restoreState(savedState) }
        },
    )

private fun createNavController(context: Context): NavHostController {
    return NavHostController(context).apply {
        navigatorProvider.addNavigator(NavGraphNavigator(navigatorProvider))
        navigatorProvider.addNavigator(ComposeNavigator())
        navigatorProvider.addNavigator(DialogNavigator())
    }
}

@Composable
fun rememberNavController(vararg navigators: Navigator<out NavDestination>):
        NavHostController {
    val context = LocalContext.current
    // The navigators act as keys, so passing different navigator instances yields a new controller
    // instead of the remembered one.
    return rememberSaveable(
        *navigators,
        saver = navControllerSaver(context),
    ) {
        createNavController(context)
    }.apply {
        // This runs on every recomposition and after restore, so the caller's navigators are also
        // present on a restored controller.
        for (navigator in navigators) {
            navigatorProvider.addNavigator(navigator)
        }
    }
}

/*
 * Builds the app's top-level Compose UI: an optional update dialog drawn over the navigation
 * graph, plus three effects that tie session, token and lifecycle events to navigation. The
 * effects share one NavController, which is also handed to AppNavigation, so all of them redirect
 * the same back stack. A forced logout stops online-order polling, clears the session and jumps to
 * Screen.Login. A change of active session may start polling. Each resume refreshes session and
 * update state.
 */
package app.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import app.fenvelor.pos.navigation.AppNavigation
import app.fenvelor.pos.navigation.Screen
import auth.AuthRepository
import data.OnlineOrderRepository
import session.FeatureGate
import session.SessionManager
import session.TokenManager
import kotlinx.coroutines.CoroutineScope
import x3.UpdateDialog
import x3.UpdateViewModel

/** Composition root of the app's UI: the update dialog + the navigation graph. */
@Composable
fun MainContent(
    authRepository: AuthRepository,
    sessionManager: SessionManager,
    tokenManager: TokenManager,
    onlineOrderRepository: OnlineOrderRepository,
    featureGate: FeatureGate,
    activityScope: CoroutineScope,
    updateViewModel: UpdateViewModel = viewModel()
) {
    // rememberNavController keeps the same controller across recompositions, so effects launched
    // earlier still navigate the graph that is on screen.
    val navController = rememberNavController()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Plain collectAsState keeps collecting while the app is in the background, unlike the three
    // update flows below, which stop collecting below STARTED.
    val activeSession by sessionManager.activeSession.collectAsState()
    val updateInfo by updateViewModel.updateInfo.collectAsStateWithLifecycle()
    val downloadState by updateViewModel.downloadState.collectAsStateWithLifecycle()
    val showPermissionDialog by updateViewModel.permissionDialogVisible.collectAsStateWithLifecycle()

    // Show update dialog if available
    updateInfo?.let { info ->
        UpdateDialog(
            updateInfo = info,
            downloadState = downloadState,
            showPermissionDialog = showPermissionDialog,
            onUpdate = {
                updateViewModel.startUpdate()
            },
            onDismiss = {
                updateViewModel.clearUpdateInfo()
            },
            onOpenSettings = {
                updateViewModel.openPermissionSettings()
            }
        )
    }

    // React to forced logout: clear online orders + session, drop to login.
    LaunchedEffect(Unit) {
        // collect suspends for the whole composition, and LaunchedEffect(Unit) starts it only
        // once, so every loginRequired emission is handled by this single collector.
        tokenManager.loginRequired().collect {
            onlineOrderRepository.stopPolling()
            sessionManager.clear()
            // popUpTo(0) with inclusive empties the whole back stack, so Back cannot return to a
            // screen from the ended session.
            navController.navigate(Screen.Login) {
                popUpTo(0) { inclusive = true }
            }
        }
    }

    // Online-order sync: only while a session is active and the feature is enabled.
    LaunchedEffect(activeSession) {
        // activeSession is the effect key, so this check reruns on every session change; for
        // example, null to a session with hasOnlineOrders() true calls startPolling once.
        val subscriptionActive = activeSession != null
        if (subscriptionActive && featureGate.hasOnlineOrders()) {
            onlineOrderRepository.startPolling(activityScope)
        }
    }

    // On resume: refresh the session and update state, and ask for the employee PIN when no session is active.
    DisposableEffect(lifecycleOwner) {
        // activeSession is read through its State delegate inside this lambda, so each resume sees
        // the current session, not the one captured at registration.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                sessionManager.refresh()
                updateViewModel.onPermissionsGranted()
                updateViewModel.checkForUpdate()
                if (activeSession == null && authRepository.isLoggedIn) {
                    navController.navigate(Screen.CymeRo) {
                        popUpTo(0) { inclusive = true }
                    }
                }
            }
        }
        // A lifecycle already resumed replays ON_RESUME to a new observer, so this also runs once
        // on first composition.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // Removal on dispose keeps an old owner from holding this observer after the owner
            // changes or the composable leaves.
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    AppNavigation(navController = navController, authRepository = authRepository)
}

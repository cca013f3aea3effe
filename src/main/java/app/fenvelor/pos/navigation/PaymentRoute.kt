/*
 * Shows the payment destination by collecting the payment view model's state flows and choosing a
 * screen from its UI state. While the state is idle, dismissed, cancelled or processing, it shows
 * the payment dialog at a locally remembered panel. The dialog's callbacks move that panel and,
 * for a payment, switch it to processing before calling the matching view model method.
 * Waiting-terminal, paid and saved-offline states each get their own screen, and starting a new
 * sale resets the view model and pops back to the Pos entry. An error shows a toast once, returns
 * to method selection and resets the view model.
 */
package app.fenvelor.pos.navigation

import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.payment.mixed.PaymentDialog
import app.payment.mixed.PaymentPanel
import app.payment.mixed.PaymentSuccessScreen
import app.payment.mixed.PaymentUiState
import app.payment.mixed.PaymentViewModel
import app.payment.mixed.SavedOfflineScreen
import app.payment.mixed.TerminalPaymentScreen

class PaymentRoute(
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ): Unit = Content(animatedContentScope, navBackStackEntry)

    @Composable
    fun Content(animatedContentScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        trackScreen("Payment")
        val viewModel: PaymentViewModel = hiltViewModel()
        val uiState by viewModel.uiState.collectAsState()
        val cart by viewModel.cartFlow.collectAsState()
        val cash by viewModel.cashInput.collectAsState()
        val change by viewModel.change.collectAsState()
        val storeConfig by viewModel.tenantConfigFlow.collectAsState()
        // Survives recomposition but not leaving composition, so each visit to this destination
        // starts at method selection; it moves independently of the view model's state.
        var panel by remember { mutableStateOf(PaymentPanel.METHOD) }

        @Composable
        fun PaymentDialogWithHandlers(step: PaymentPanel) {
            PaymentDialog(
                panel = step,
                cart = cart,
                cashGiven = cash,
                change = change,
                onCashAmountChanged = viewModel::setCashInput,
                onCashSelected = remember { { panel = PaymentPanel.CASH } },
                onCashConfirm = { panel = PaymentPanel.PROCESSING; viewModel.payByCash() },
                onTransferSelected = { panel = PaymentPanel.PROCESSING; viewModel.payByTransfer() },
                onCardSelected = { panel = PaymentPanel.PROCESSING; viewModel.payByCard() },
                onTerminalSelected = { panel = PaymentPanel.PROCESSING; viewModel.payWithTerminal() },
                onMixedSelected = { panel = PaymentPanel.MIXED },
                onMixedBack = { panel = PaymentPanel.METHOD },
                onMixedConfirm = { method1, amount1, method2, amount2, cashReceived -> panel = PaymentPanel.PROCESSING; viewModel.payMixed(method1, amount1, method2, amount2, cashReceived) },
                onCashBack = { panel = PaymentPanel.METHOD },
                onDismiss = { viewModel.reset(); navController.popBackStack() },
            )
        }

        when (val state = uiState) {
            is PaymentUiState.Idle,
            PaymentUiState.Dismissed, PaymentUiState.Cancelled,
            PaymentUiState.Processing -> {
                // The view model's Processing state overrides the local panel; for example, panel
                // MIXED with state Processing still renders PROCESSING.
                val paymentStep =
                    if (state is PaymentUiState.Processing) {
                        PaymentPanel.PROCESSING
                    } else {
                        panel
                    }
                PaymentDialogWithHandlers(paymentStep)
            }

            is PaymentUiState.WaitingTerminal ->
                TerminalPaymentScreen(
                    mpOrder = state.mpOrder,
                    elapsedSeconds = state.elapsedSeconds,
                    networkRetries = state.networkRetries,
                    onCancel = { viewModel.cancelTerminalOrder(); navController.popBackStack() }
                )

            is PaymentUiState.Paid ->
                PaymentSuccessScreen(
                    sale = state.sale,
                    customer = state.customer,
                    pointsEarned = state.loyaltyPointsEarned,
                    config = storeConfig,
                    onPrint = { viewModel.printReceipt(state.sale, state.customer, state.loyaltyPointsEarned) },
                    onNewSale = { viewModel.reset(); navController.popBackStack(Screen.Pos, inclusive = false) },
                )

            is PaymentUiState.SavedOffline ->
                SavedOfflineScreen(
                    amount = state.total,
                    method = state.method,
                    onNewSale = { viewModel.reset(); navController.popBackStack(Screen.Pos, inclusive = false) }
                )

            is PaymentUiState.Error -> {
                val context = LocalContext.current
                // Keyed on the Error instance, so the toast and reset run once per error rather
                // than on every recomposition; reset then moves uiState out of this branch.
                LaunchedEffect(state) {
                    Toast.makeText(context, state.message, Toast.LENGTH_LONG).show()
                    panel = PaymentPanel.METHOD; viewModel.reset()
                }
                // Until the effect's reset takes hold, the dialog stays on method selection
                // regardless of the remembered panel.
                PaymentDialogWithHandlers(PaymentPanel.METHOD)
            }
        }
    }
}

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
import payment.PaymentStep
import app.payment.mixed.PaymentSuccessScreen
import payment.PaymentUiState
import app.payment.mixed.PaymentViewModel
import payment.SavedOfflineScreen
import app.payment.mixed.TerminalPaymentScreen

class PaymentRoute(
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    @Composable
    override fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        NavBackStackEntry: NavBackStackEntry,
        Composer: Composer?,
        Int: Int,
    ): Unit = Content(AnimatedContentScope, NavBackStackEntry)

    @Composable
    fun Content(animatedContentScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        TrackScreen("Payment")
        val viewModel: PaymentViewModel = hiltViewModel()
        val uiState by viewModel.uiState.collectAsState()
        val cart by viewModel.cartFlow.collectAsState()
        val cash by viewModel.cashInput.collectAsState()
        val change by viewModel.change.collectAsState()
        val storeName by viewModel.tenantName.collectAsState()
        val storeConfig by viewModel.tenantConfigFlow.collectAsState()
        // The step picked inside the dialog. It is only remembered, so it survives recomposition
        // but not activity recreation.
        var method by remember { mutableStateOf(PaymentStep.METHOD) }

        @Composable
        fun PaymentDialogWithHandlers(step: PaymentStep) {
            PaymentDialog(
                step = step,
                cart = cart,
                cash = cash,
                change = change,
                onCashChange = viewModel::onCashAmountChanged,
                onCashClick = remember { { method = PaymentStep.CASH } },
                onVoucherClick = { method = PaymentStep.PROCESSING; viewModel.payByCash() },
                onWalletClick = { method = PaymentStep.PROCESSING; viewModel.payByTransfer() },
                onOnlineClick = { method = PaymentStep.PROCESSING; viewModel.payByCard() },
                onCardClick = { method = PaymentStep.PROCESSING; viewModel.payWithTerminal() },
                onMixedClick = { method = PaymentStep.MIXED },
                onOtherClick = { method = PaymentStep.METHOD },
                onConfirmMixed = { m1, a1, m2, a2, t -> method = PaymentStep.PROCESSING; viewModel.payMixed(m1, a1, m2, a2, t) },
                onBack = { method = PaymentStep.METHOD },
                onDismiss = { viewModel.reset(); navController.popBackStack() },
            )
        }

        // Paid and SavedOffline both finish by popping to Pos while keeping it, which discards
        // Payment and anything stacked above Pos.
        when (val state = uiState) {
            is PaymentUiState.Idle,
            PaymentUiState.Processing -> {
                // While the view model reports Processing, the spinner step overrides the local
                // choice, so no method screen shows mid-payment.
                val paymentStep =
                    if (state is PaymentUiState.Processing) {
                        PaymentStep.PROCESSING
                    } else {
                        method
                    }
                PaymentDialogWithHandlers(paymentStep)
            }

            is PaymentUiState.WaitingTerminal ->
                TerminalPaymentScreen(
                    order = state.order,
                    elapsedSeconds = state.elapsedSeconds,
                    retryCount = state.retryCount,
                    onCancel = { viewModel.cancelTerminalOrder(); navController.popBackStack() }
                )

            is PaymentUiState.Paid ->
                PaymentSuccessScreen(
                    sale = state.sale,
                    customer = state.customer,
                    pointsEarned = state.pointsEarned,
                    storeName = storeName,
                    storeConfig = storeConfig,
                    onPrintTicket = { viewModel.printTicket(state.sale, state.customer, state.pointsEarned) },
                    onDone = { viewModel.reset(); navController.popBackStack(Screen.Pos, inclusive = false) },
                )

            is PaymentUiState.SavedOffline ->
                SavedOfflineScreen(
                    total = state.total,
                    method = state.method,
                    onDone = { viewModel.reset(); navController.popBackStack(Screen.Pos, inclusive = false) }
                )

            is PaymentUiState.Error -> {
                val context = LocalContext.current
                // Keyed on the error value, so the toast appears once per distinct error rather
                // than on every recomposition. Afterwards the step and view model are reset so the
                // method dialog returns.
                LaunchedEffect(state) {
                    Toast.makeText(context, (state as PaymentUiState.Error).message, Toast.LENGTH_LONG).show()
                    method = PaymentStep.METHOD; viewModel.reset()
                }
                // Keeps the method dialog drawn while the error effect runs, so the screen is
                // never empty before the reset lands.
                PaymentDialogWithHandlers(PaymentStep.METHOD)
            }
        }
    }
}

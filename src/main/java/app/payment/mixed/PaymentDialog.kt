/*
 * Renders the payment dialog, which swaps between a method chooser, cash entry, mixed payment and
 * processing panels according to the panel value the caller passes in. It keeps no state of its
 * own: the caller owns panel, cashGiven and change, and moves between panels through the
 * callbacks. While processing, the dialog cannot be dismissed, and its width follows the window
 * width.
 */
package app.payment.mixed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.pos.model.PaymentMethod
import app.fenvelor.pos.domain.model.Cart
import theme.AppColors
import theme.AppShapes

/**
 * The mixed-payment callbacks default to no-ops, so callers that never offer mixed payment can
 * leave them out.
 */
@Composable
fun PaymentDialog(
    panel: PaymentPanel,
    cart: Cart,
    cashGiven: Double,
    change: Double,
    onCashAmountChanged: (Double) -> Unit,
    onDismiss: () -> Unit,
    onCashSelected: () -> Unit,
    onTerminalSelected: () -> Unit,
    onTransferSelected: () -> Unit,
    onCardSelected: () -> Unit,
    onMixedSelected: () -> Unit = {},
    onCashConfirm: () -> Unit,
    onCashBack: () -> Unit,
    onMixedConfirm: (PaymentMethod, Double, PaymentMethod, Double, Double?) -> Unit = { _, _, _, _, _ -> },
    onMixedBack: () -> Unit = {},
) {
    // Both flags are false only in PROCESSING, so a payment in progress survives back presses and
    // outside taps; onDismissRequest repeats the check as well.
    val dismissOnBack     = panel != PaymentPanel.PROCESSING
    val dismissOnOutside  = panel != PaymentPanel.PROCESSING

    // usePlatformDefaultWidth = false lets the width computed below replace the platform's own
    // dialog width.
    Dialog(
        onDismissRequest = { if (dismissOnOutside) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress    = dismissOnBack,
            dismissOnClickOutside = dismissOnOutside,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows  = false,
        ),
    ) {
        BoxWithConstraints {
            // Narrow screens use most of the width; wider screens are capped.
            val dialogWidth = when {
                // Worked example: a 400dp window gives 368dp, a 600dp window gives min(480, 456) =
                // 456dp, and a 1000dp window gives min(520, 580) = 520dp.
                maxWidth < 480.dp -> maxWidth * 0.92f
                maxWidth < 720.dp -> minOf(480.dp, maxWidth * 0.76f)
                else              -> minOf(520.dp, maxWidth * 0.58f)
            }
            Surface(
                modifier = Modifier
                    .fixedWidth(dialogWidth)
                    .wrapContentHeight(),
                shape          = AppShapes.dialog,
                color          = AppColors.DialogSurface,
                tonalElevation = 8.dp,
            ) {
                // The new panel fades and scales in over 180ms while the old one leaves over
                // 120ms. Because the content reads targetPanel rather than panel, the outgoing
                // panel keeps drawing its own content during the transition.
                AnimatedContent(
                    targetState = panel,
                    transitionSpec = {
                        fadeIn(tween(180)) + scaleIn(initialScale = 0.97f, animationSpec = tween(180)) togetherWith
                                fadeOut(tween(120)) + scaleOut(targetScale = 0.97f, animationSpec = tween(120))
                    },
                    label = "payPanel",
                ) { targetPanel ->
                    when (targetPanel) {
                        PaymentPanel.METHOD -> MethodPanelContent(cart, onDismiss, onCashSelected, onTerminalSelected, onTransferSelected, onCardSelected, onMixedSelected)
                        // cart.total is read on each recomposition and passed as the amount
                        // shown by the cash, mixed and processing panels.
                        PaymentPanel.CASH   -> CashPanelContent(cart.total, cashGiven, change, onCashAmountChanged, onCashConfirm, onCashBack)
                        PaymentPanel.MIXED  -> MixedPanelContent(cart.total, onMixedConfirm, onMixedBack)
                        // The processing panel receives only the total and no callbacks, which
                        // matches the dialog being non-dismissible in this state.
                        PaymentPanel.PROCESSING -> ProcessingPanelContent(cart.total)
                    }
                }
            }
        }
    }
}

// Pins the width by using the same value as minimum and maximum.
private fun Modifier.fixedWidth(width: Dp): Modifier =
    this.then(Modifier.sizeIn(minWidth = width, maxWidth = width))

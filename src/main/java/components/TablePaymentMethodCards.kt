/*
 * Shows a stack of three tappable payment-method cards for settling a table, and reports the
 * chosen PaymentMethod to the caller. TablePaymentMethodCards fixes each card's icon, accent color
 * and Spanish labels for cash, terminal and transfer, and wraps the caller's callback in a lambda
 * per card. PaymentMethodCard draws one card and keeps its own pressed flag, which drives a spring
 * scale animation, while a completed tap calls the latest click lambda. The caller's callback is
 * the only thing the cards share.
 */
package components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.MobileFriendly
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.pos.model.PaymentMethod
import theme.AppColors

// ─────────────────────────────────────────────
// Tarjetas de métodos de pago (para mesas)
// ─────────────────────────────────────────────

@Composable
fun PaymentMethodCard(
    icon: ImageVector,
    color: Color,
    title: String,
    subtitle: String,
    onClick: () -> Unit
) {
    // Read during composition so the gesture coroutine can use it without touching composition
    // locals.
    val haptic = LocalHapticFeedback.current
    // True from finger-down until release or cancel; it only drives the visual shrink, never the
    // click.
    var pressed by remember { mutableStateOf(false) }
    // The gesture block is never restarted, so it reads the latest onClick from here.
    val currentOnClick by rememberUpdatedState(onClick)
    // Pressing sets the target to 0.98, so the 72dp card draws at about 70.6dp; the 0.5 damping
    // lets it overshoot slightly when springing back to 1.
    val cardScale by animateFloatAsState(
        targetValue = if (pressed) 0.98f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 300f),
        label = "payMethodScale"
    )

    // The scale only changes how the card is drawn, so the layout and neighbouring cards keep the
    // full 72dp slot while it shrinks.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .scale(cardScale)
            .pointerInput(Unit) {
                // onPress runs for every touch, including ones that never become taps, so the
                // haptic fires before a tap is confirmed; tryAwaitRelease returns on release or
                // cancel alike, so pressed is always reset, and onTap fires only for a completed
                // tap.
                detectTapGestures(
                    onPress = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        pressed = true
                        tryAwaitRelease()
                        pressed = false
                    },
                    onTap = { currentOnClick() }
                )
            },
        shape = MaterialTheme.shapes.medium,
        color = AppColors.CardSurface
    ) {
        // Laid out left to right as a 4dp accent strip, a tinted icon tile, the text column and a
        // chevron.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // ACENTO LATERAL
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(color)
            )
            // ÍCONO
            Box(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(color.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = color
                )
            }
            // Weight 1 gives the text column all leftover width, which keeps the chevron at the
            // right edge whatever the title length.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(title, color = AppColors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(subtitle, color = AppColors.textSecondary(), style = MaterialTheme.typography.bodyMedium)
            }
            // Padding comes after size, so it eats into the 20dp box and leaves the arrow 16dp
            // wide.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .padding(end = 4.dp),
                tint = AppColors.textMuted()
            )
        }
    }
}

@Composable
fun TablePaymentMethodCards(
    onMethodSelected: (PaymentMethod) -> Unit,
    modifier: Modifier = Modifier
) {
    // Spacing applies only between cards, so the three 72dp cards take 3×72 + 2×8 = 232dp of
    // height.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each lambda passes a fixed enum value and holds no state, so repeated taps call
        // onMethodSelected again each time.
        PaymentMethodCard(
            icon     = Icons.Default.AccountBalanceWallet,
            color    = AppColors.CashAccent,
            title    = "Efectivo",
            subtitle = "Pago en efectivo",
            onClick  = { onMethodSelected(PaymentMethod.CASH) }
        )
        // Same card layout; only the accent, icon, labels and the enum value sent differ.
        PaymentMethodCard(
            icon     = Icons.Default.CreditCard,
            color    = AppColors.TerminalAccent,
            title    = "Terminal MP",
            subtitle = "Cobro con terminal",
            onClick  = { onMethodSelected(PaymentMethod.TERMINAL) }
        )
        // Last card, so no spacing follows it in the column.
        PaymentMethodCard(
            icon     = Icons.Default.MobileFriendly,
            color    = AppColors.TransferAccent,
            title    = "Transferencia",
            subtitle = "SPEI / transferencia",
            onClick  = { onMethodSelected(PaymentMethod.TRANSFER) }
        )
    }
}

/*
 * Renders the waiting screen shown while a card terminal handles an order: an NFC icon that
 * springs in and pulses, the order total, an indeterminate progress bar, an optional offline
 * warning, a countdown and a cancel button. Apart from its entry animation the screen keeps no
 * state; the caller advances elapsedSeconds and networkRetries, and recomposition redraws the
 * countdown and warning. Cancelling only invokes onCancel and leaves any teardown to the caller.
 */
package app.payment.mixed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.components.PulsingIcon
import theme.AppColors
import theme.AppTypography
import app.pos.model.MpOrder
import util.MoneyFormatter

@Composable
fun TerminalPaymentScreen(
    mpOrder: MpOrder,
    elapsedSeconds: Int,
    networkRetries: Int = 0,
    onCancel: () -> Unit,
) {
        // Counts down from a fixed 300-second window and clamps at zero, so an overrun never shows
        // negative time; elapsed 75 leaves 225 seconds, split below into 3 minutes and 45 seconds.
        val timeLeftSeconds = (300 - elapsedSeconds).coerceAtLeast(0)
    val minutes = timeLeftSeconds / 60
    val seconds = timeLeftSeconds % 60
    // %02d pads the seconds to two digits, so 3 minutes 5 seconds renders as 3:05 rather than 3:5;
    // formatting uses the default locale.
    val timeText = String.format("%d:%02d", minutes, seconds)

    // Spring scale-in of the NFC icon
    val ringScale = remember { Animatable(0f) }
    // Keyed on Unit, the effect runs once when the screen enters composition, and remember keeps
    // the Animatable across recompositions, so later elapsedSeconds updates do not replay the
    // scale-in.
    LaunchedEffect(Unit) {
        // A damping ratio of 0.5 lets the icon overshoot full size briefly before settling at 1.
        ringScale.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 300f))
    }

    Column(
                modifier = Modifier
                        .fillMaxWidth()
              .padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
        ) {
        // Pulsing NFC icon
        PulsingIcon(
            icon = Icons.Default.Nfc,
            tint = AppColors.ringColor(),
            modifier = Modifier.scale(ringScale.value),
            size = 72.dp,
        )

        Spacer(Modifier.height(24.dp))
        Text(
            "Esperando pago en la terminal...",
            color = AppColors.textColor,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            MoneyFormatter.format(mpOrder.total),
            color = AppColors.amountColor(),
            style = AppTypography.amount(),
        )

        // The bar below has no progress value, so it animates indefinitely and is not tied to the
        // countdown.
        Spacer(Modifier.height(24.dp))
        // Animated progress bar
        LinearProgressIndicator(
            modifier = Modifier.width(200.dp),
            color = AppColors.ringColor(),
            trackColor = AppColors.trackColor(),
        )

        // The warning row appears only while networkRetries is positive; the default of 0 hides
        // it.
        if (networkRetries > 0) {
            Spacer(Modifier.height(12.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // No content description, since the text beside it already states the problem.
                Icon(Icons.Default.WifiOff, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error)
                Text("Sin conexión, reintentando\u2026", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }

                Spacer(Modifier.height(16.dp))
        Text(
            "Acercar tarjeta, insertar o pagar con NFC",
            color = AppColors.hintColor(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(8.dp))
        Text(timeText, color = AppColors.hintColor(), style = MaterialTheme.typography.bodyLarge)

        Spacer(Modifier.height(32.dp))
        // The button only forwards onCancel and stays enabled even after the countdown reaches
        // 0:00.
        OutlinedButton(
            onClick = onCancel,
            modifier = Modifier.width(200.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = AppColors.textColor),
            border = ButtonDefaults.outlinedButtonBorder.copy(brush = SolidColor(AppColors.borderColor())),
        ) { Text("Cancelar operación") }
    }
}

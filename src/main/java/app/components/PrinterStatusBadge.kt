/*
 * Renders a clickable 28dp-tall badge that reflects a PrinterState. A when over the state picks
 * the background, icon tint, text colour and label and packs them into one list; the list is
 * destructured, and each value is cast back to Color or String where it is used. While printing,
 * the icon and text fade in and out, and a small spinner follows the label.
 */
package app.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors
import kotlin.text.take

/**
 * onClick fires on a tap anywhere on the badge, and modifier is applied before the fixed height.
 */
@Composable
fun PrinterStatusBadge(
    state: PrinterState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The transition is created on every composition whatever the state, but only the Printing
    // branch reads alpha.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // With tween(800) and Reverse, alpha moves from 0.5 to 1.0 in 800ms and then back, so one full
    // pulse takes 1600ms.
    val alpha by
        infiniteTransition.animateFloat(
            initialValue = 0.5f,
            targetValue = 1.0f,
            animationSpec = infiniteRepeatable(tween(800), repeatMode = RepeatMode.Reverse),
            label = "alpha",
        )

    // Mixed types make each list a List<Any>, and destructuring reads entries 0 to 3 by position.
    // Every branch must keep the order background, icon, text, label, or the casts below fail at
    // runtime. A Connected name is cut to 12 characters: "Printer Kitchen" shows as "Printer
    // Kitc".
    val (bgColor, iconColor, textColor, label) =
        when (state) {
            is PrinterState.Connected ->
                listOf(
                    AppColors.statusActiveBackground(),
                    AppColors.statusConnectedContent(),
                    AppColors.statusConnectedContent(),
                    state.printerName.take(12),
                )
            is PrinterState.Printing ->
                listOf(
                    AppColors.statusActiveBackground(),
                    AppColors.statusPrintingContent().copy(alpha = alpha),
                    AppColors.statusPrintingContent().copy(alpha = alpha),
                    "Imprimiendo...",
                )
            is PrinterState.Error ->
                listOf(
                    AppColors.statusErrorBackground(),
                    AppColors.statusErrorContent(),
                    AppColors.statusErrorContent(),
                    "Error ${state.errorCode}",
                )
            // The when has no else branch, so as an expression it must cover every PrinterState;
            // Idle is matched by equality, not by type.
            PrinterState.Idle ->
                listOf(
                    AppColors.statusIdleBackground(),
                    AppColors.statusIdleContent(),
                    AppColors.statusIdleContent(),
                    "Sin impresora",
                )
        }

    Surface(
        onClick = onClick,
        modifier = modifier.height(28.dp),
        shape = MaterialTheme.shapes.small,
        color = bgColor as androidx.compose.ui.graphics.Color,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        ) {
            // The icon has no content description, so the Text label alone tells accessibility
            // services the state.
            Icon(
                imageVector = Icons.Default.Print,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = iconColor as androidx.compose.ui.graphics.Color,
            )
            // Nombre abreviado + estado compacto
            Text(
                text = label as String,
                color = textColor as androidx.compose.ui.graphics.Color,
                style = MaterialTheme.typography.labelMedium,
            )
            // The spinner has no progress value, so it is indeterminate, and it stays at full
            // opacity while the icon and text pulse.
            if (state is PrinterState.Printing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(12.dp),
                    color = AppColors.statusPrintingContent(),
                    strokeWidth = 1.5.dp,
                )
            }
        }
    }
}

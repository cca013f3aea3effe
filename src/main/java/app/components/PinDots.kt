/*
 * Draws a row of circular PIN indicators, filling the first filledCount of count dots and shaking
 * the row sideways when error becomes true. A remembered Animatable holds the horizontal shake
 * offset. A LaunchedEffect keyed on error drives it, and the row's offset lambda reads it. While
 * error is true, every dot takes the error color no matter how many are filled.
 */
package app.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import theme.AppColors

/**
 * Indicadores de PIN (dots).
 * Muestra 4 círculos que se llenan conforme se ingresan dígitos.
 */
@Composable
fun PinDots(
    filledCount: Int,
    modifier: Modifier = Modifier,
    count: Int = 4,
    error: Boolean = false
) {
    // Animación de shake en error
    val shakeOffset = remember { Animatable(0f) }

    // The effect reruns only when error changes, so leaving error true does not repeat the shake;
    // error must go false and back to true.
    LaunchedEffect(error) {
        if (error) {
            // Four back-and-forth swings of 12 px each way run at 25 ms per leg, then a final 25
            // ms return to centre: 4 × 2 × 25 + 25 = 225 ms in total.
            for (i in 0..3) {
                shakeOffset.animateTo(
                    targetValue = 12f,
                    animationSpec = tween(25)
                )
                shakeOffset.animateTo(
                    targetValue = -12f,
                    animationSpec = tween(25)
                )
            }
            shakeOffset.animateTo(
                targetValue = 0f,
                animationSpec = tween(25)
            )
        }
    }

    Row(
        modifier = modifier.offset {
            // Reading the value inside the offset lambda applies it at placement, so each
            // animation frame moves the row without recomposing the dots.
            IntOffset(shakeOffset.value.roundToInt(), 0)
        },
        horizontalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // Dots with an index below filledCount are filled, so filledCount 2 with count 4 fills
        // indexes 0 and 1. Values above count fill every dot, and zero or less fills none.
        repeat(count) { index ->
            val isFilled = index < filledCount

            // Error is checked first, so it overrides the filled state for both the fill and the
            // border color.
            val color = when {
                error -> AppColors.Error
                isFilled -> AppColors.primary
                else -> Color.Transparent
            }

            val borderColor = when {
                error -> AppColors.Error
                isFilled -> AppColors.primary
                else -> AppColors.Border
            }

            // Sombra solo en los dots llenos sin error
            val glow = if (isFilled && !error) {
                Modifier.shadow(
                    elevation = 8.dp,
                    shape = CircleShape,
                    ambientColor = AppColors.primary.copy(alpha = 0.2f),
                    spotColor = AppColors.primary.copy(alpha = 0.6f)
                )
            } else {
                Modifier
            }

            Box(
                modifier = Modifier
                    .then(glow)
                    .size(20.dp)
                    .background(color, CircleShape)
                    .border(2.dp, borderColor, CircleShape)
            )
        }
    }
}

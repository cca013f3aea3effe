/*
 * Draws an icon in the middle of a square 2.5 times its size, with two thin rings around it that
 * grow outward and fade, over and over. One infinite transition drives four floats: each ring's
 * scale and alpha share the same 1400 ms tween, so a ring fades as it widens, and the second pair
 * starts 700 ms late so the two rings alternate. The Canvas reads these values on every frame and
 * strokes both circles around the centre, beneath the icon.
 */
package app.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.animation.core.LinearOutSlowInEasing

/**
 * The size parameter sets only the icon, while the whole composable takes size × 2.5, so the
 * default 72.dp gives a 180.dp square.
 */
@Composable
fun PulsingIcon(
    icon: ImageVector,
    tint: Color,
    modifier: Modifier = Modifier,
    size: Dp = 72.dp
) {
    // All four animations share this transition, so they run on one clock and keep their phase
    // across recompositions.
    val pulseTransition = rememberInfiniteTransition(label = "pulsingRings")

    // Anillo exterior — salida
    val ring1Scale by pulseTransition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "ring1Scale"
    )
    // This alpha falls from 0.45 to 0 with the same duration and easing as ring1Scale, so the ring
    // vanishes just as it reaches full radius, and Restart then snaps both values back together.
    val ring1Alpha by pulseTransition.animateFloat(
        initialValue = 0.45f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "ring1Alpha"
    )

    // Anillo interior — retardo de medio ciclo
    val ring2Scale by pulseTransition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset(700)
        ),
        label = "ring2Scale"
    )
    // StartOffset(700) is half the 1400 ms period, so this ring is always half a cycle behind the
    // outer one.
    val ring2Alpha by pulseTransition.animateFloat(
        initialValue = 0.45f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset(700)
        ),
        label = "ring2Alpha"
    )

    Box(
        modifier = modifier.size(size * 2.5f),
        contentAlignment = Alignment.Center
    ) {
        // Dibujo de anillos sin crear objetos Brush
        Canvas(modifier = Modifier.matchParentSize()) {
            // Here size is the Dp parameter, so the radius is half the box side: for 72.dp that is
            // 90.dp, giving rings from 45.dp, just outside the 36.dp icon radius, up to the box
            // edge.
            val radius = size.toPx() / 2f * 2.5f
            // this.size is the canvas's own size in pixels, which matchParentSize makes equal to
            // the box.
            val cx = this.size.width / 2f
            val cy = this.size.height / 2f
            val center = Offset(cx, cy)

            // Anillo exterior
            drawCircle(
                color = tint,
                radius = radius * ring1Scale,
                center = center,
                alpha = ring1Alpha,
                style = Stroke(width = 2.dp.toPx())
            )

            // Anillo interior
            drawCircle(
                color = tint,
                radius = radius * ring2Scale,
                center = center,
                alpha = ring2Alpha,
                style = Stroke(width = 2.dp.toPx())
            )
        }

        // Icono central
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(size),
            tint = tint
        )
    }
}

/*
 * Renders a numeric keypad in Compose: a fixed table of row labels drives a column of rows, and
 * each label becomes a blank spacer, a backspace key or a digit key. Digit keys pass their own
 * label to onDigit, and the backspace key calls onBackspace. Each key runs its callback first,
 * then a haptic tick, then a brief shrink animation driven by a local pressed flag and a
 * coroutine.
 */
package app.components

import theme.AppColors
import theme.AppFonts
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Labels are matched by value below: the empty string marks a gap, and "⌫" must match the literal
 * checked in NumPad and NumPadKey, or it would be sent to onDigit as a digit.
 */
private val numPadRows = listOf(
    listOf("1", "2", "3"),
    listOf("4", "5", "6"),
    listOf("7", "8", "9"),
    listOf("", "0", "⌫"),
)

/**
 * 3×4 numeric pad: 1–9, 0, backspace.
 * No dot key.
 */
@Composable
fun NumPad(
    onDigit: (String) -> Unit,
    onBackspace: () -> Unit,
    modifier: Modifier = Modifier,
    keySize: Dp = 72.dp
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        numPadRows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                row.forEach { key ->
                    when {
                        // The spacer takes the same weight as a key, so the bottom row's 0 stays
                        // in the middle column, under 8.
                        key.isEmpty() -> Spacer(Modifier.weight(1f))
                        // Digit keys capture their own label in the lambda, so tapping 7 calls
                        // onDigit("7").
                        key == "⌫"    -> NumPadKey("⌫", onBackspace, keySize, Modifier.weight(1f))
                        else          -> NumPadKey(key, { onDigit(key) }, keySize, Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * The height parameter sets only the key's height; its width comes from the weight modifier the
 * caller passes, so keySize in NumPad does not change key width.
 */
@Composable
fun NumPadKey(
    label: String,
    onClick: () -> Unit,
    height: Dp,
    modifier: Modifier = Modifier
) {
    val haptic = LocalHapticFeedback.current
    val scope  = rememberCoroutineScope()
    var pressed by remember { mutableStateOf(false) }
    // Scale moves from 1 to 0.95 while pressed is true, and the medium-bouncy spring lets it
    // overshoot slightly on the way back.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.95f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
        label = "numPadKeyScale"
    )

    // The callback runs before the animation starts, so input is not held back by the 80 ms pulse.
    Surface(
        onClick = {
            onClick()
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            scope.launch {
                // The flag is set after the click is handled, not while the finger is down, so the
                // shrink plays the same for short and long touches.
                pressed = true
                delay(80)
                pressed = false
            }
        },
        modifier = modifier.height(height).scale(scale),
        shape = MaterialTheme.shapes.medium,
        color = AppColors.keySurface
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The icon's content description gives screen readers a label, because no text is
            // drawn for this key.
            if (label == "⌫") {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Backspace,
                    contentDescription = "Borrar",
                    modifier = Modifier.size(28.dp),
                    tint = AppColors.iconTint
                )
            } else {
                Text(
                    text = label,
                    color = AppColors.keyText,
                    style = TextStyle(
                        fontSize = 28.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = AppFonts.numeric
                    )
                )
            }
        }
    }
}

/*
 * Draws a full-width, 64dp charge button whose look and input depend on two flags: it reacts only
 * when it is enabled and not loading. A press fires haptic feedback and holds a pressed flag until
 * release, and a spring animation shrinks the button while the flag is set. A completed tap then
 * calls the latest onClick. While loading, a spinner replaces the label and the animated total.
 */
package app.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.chargeEnd
import theme.chargeGlow
import theme.chargeStart
import theme.disabled
import theme.disabledBackground
import theme.labelFontFamily
import theme.onPrimary
import theme.priceFontFamily

/**
 * Both lists feed Brush.linearGradient. The disabled list repeats one color, so the same gradient
 * call paints a flat fill.
 */
val enabledGradientColors = listOf(chargeStart, chargeEnd)
val disabledGradientColors = listOf(disabledBackground, disabledBackground)

/**
 * totalText is shown exactly as given and every change to it is animated. Together, enabled and
 * isLoading decide whether the button reacts at all.
 */
@Composable
fun ChargeButton(
        totalText: String,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        enabled: Boolean = true,
        isLoading: Boolean = false
) {
    val haptic = LocalHapticFeedback.current
    // Only the press handler sets this flag. The scale and elevation below read it, so it never
    // leaves this composable.
    var pressed by remember { mutableStateOf(false) }
    // The gesture block below outlives recompositions, so it reads the latest onClick from here.
    val currentOnClick by rememberUpdatedState(onClick)
    // A damping ratio of 0.5 overshoots slightly. The pressed target of 0.98 shrinks the 64dp
    // height to about 62.7dp.
    val scale by
            animateFloatAsState(
                    targetValue = if (pressed) 0.98f else 1f,
                    animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
                    label = "chargeButtonScale"
            )
    // There are three cases: 8dp at rest, 4dp while pressed, and 0dp when disabled or loading, so
    // a button that can't be used casts no shadow.
    val elevation = if (enabled && !isLoading) (if (pressed) 4.dp else 8.dp) else 0.dp
    val isInteractable = enabled && !isLoading
    val shape = MaterialTheme.shapes.large
    // Spot and ambient colors turn transparent along with the shadow, so no glow surrounds a
    // disabled or loading button.
    val spotColor = if (isInteractable) chargeGlow.copy(alpha = 0.4f) else Color.Transparent
    Box(
            modifier =
                    modifier.fillMaxWidth()
                            .height(64.dp)
                            .scale(scale)
                            .shadow(
                                    elevation = elevation,
                                    shape = shape,
                                    ambientColor =
                                            if (isInteractable) chargeGlow.copy(alpha = 0.15f)
                                            else Color.Transparent,
                                    spotColor = spotColor
                            )
                            .clip(MaterialTheme.shapes.large)
                            .background(
                                    if (isInteractable) Brush.linearGradient(enabledGradientColors)
                                    else Brush.linearGradient(disabledGradientColors)
                            )
                            // Press feedback (haptic + pressed state) and click only while interactable
                            .pointerInput(enabled, isLoading) {
                                // The pointerInput keys are enabled and isLoading. When either
                                // changes, the block restarts and these lambdas capture the new
                                // isInteractable value.
                                detectTapGestures(
                                        onPress = {
                                            if (isInteractable) {
                                                // LongPress is the feedback type used for every
                                                // interactable press, not only long ones.
                                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                                pressed = true
                                                // This suspends until the finger lifts or the
                                                // gesture is cancelled. Either way the next line
                                                // clears pressed, so the button springs back to full
                                                // size.
                                                tryAwaitRelease()
                                                pressed = false
                                            }
                                        },
                                        onTap = { if (isInteractable) currentOnClick() }
                                )
                            },
            contentAlignment = Alignment.Center
    ) {
        // Loading takes priority over the label. The row and its price animation are not composed
        // at all while this is true.
        if (isLoading) {
            CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = onPrimary,
                    strokeWidth = 2.5.dp
            )
        } else {
            Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                Text("\ud83d\udcb3", fontSize = 20.sp)
                Spacer(Modifier.width(8.dp))
                // The trailing space separates this word from the animated total. Text color falls
                // back to disabled whenever the button can't be used.
                Text(
                        "Cobrar ",
                        color = if (isInteractable) onPrimary else disabled,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = labelFontFamily
                )
                // Keyed on the text itself: each new total slides in from the right by its full
                // width while the old one slides out to the left, and both fade. An equal string
                // triggers no animation.
                AnimatedContent(
                        targetState = totalText,
                        transitionSpec = {
                            slideInHorizontally { it } + fadeIn() togetherWith
                                    slideOutHorizontally { -it } + fadeOut()
                        },
                        label = "chargePriceAnim"
                ) { price ->
                    Text(
                            price,
                            color = if (isInteractable) onPrimary else disabled,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = priceFontFamily
                    )
                }
            }
        }
    }
}

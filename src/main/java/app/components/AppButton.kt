/*
 * Draws a Material 3 button in one of the five variants handled here, each with a minimum height,
 * a loading state and haptic feedback on click. AppButton turns the variant into a Button,
 * OutlinedButton or TextButton with its own colors, and hands it a remembered click handler and
 * ButtonContent as the body. handleClick checks enabled and loading again before giving feedback
 * and calling onClick, so the button's enabled flag and the handler both guard clicks.
 */
package app.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import theme.DangerColor
import theme.DisabledContainerColor
import theme.DisabledContentColor

// Shows a progress spinner while loading, otherwise the optional icon followed by the text.
@Composable
private fun ButtonContent(text: String, loading: Boolean, icon: Painter?): Unit {
  if (loading) {
    // The spinner takes LocalContentColor, which the enclosing button sets, so it follows the
    // variant's content color and shows DisabledContentColor, because contentEnabled is false
    // whenever loading is true.
    CircularProgressIndicator(
      modifier = Modifier.size(20.dp),
      color = LocalContentColor.current,
      strokeWidth = 2.dp
    )
  } else {
    Row(
      horizontalArrangement = Arrangement.Center,
      verticalAlignment = Alignment.CenterVertically
    ) {
      // The Spacer is added only with an icon, so a text-only button has no leading gap.
      if (icon != null) {
        Icon(icon, null, Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
      }
      Text(text)
    }
  }
}

/**
 * onClick runs only when enabled is true and loading is false; the caller's modifier is kept and a
 * minimum height is added to it.
 */
@Composable
public fun AppButton(
  text: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  variant: ButtonVariant = ButtonVariant.Primary,
  enabled: Boolean = true,
  loading: Boolean = false,
  icon: Painter? = null
): Unit {
  // The haptic instance is read here during composition, because CompositionLocals can only be
  // read from composable code and handleClick is not composable.
  val haptic: HapticFeedback = LocalHapticFeedback.current
  // Ghost buttons are lower than the filled and outlined ones.
  val sizedModifier: Modifier = when (variant) {
    ButtonVariant.Ghost -> modifier.heightIn(min = 48.dp)
    else -> modifier.heightIn(min = 56.dp)
  }
  // Keying on all four inputs rebuilds the lambda whenever any of them changes; without these keys
  // it would keep the first onClick and the first enabled and loading values.
  val clickHandler: () -> Unit = remember(onClick, enabled, loading, haptic) {
    { handleClick(enabled, loading, haptic, onClick) }
  }
  // For example, enabled = true with loading = true gives false, so the button shows disabled
  // colors and takes no clicks while loading.
  val contentEnabled: Boolean = enabled && !loading
  when (variant) {
    // Primary and Success differ only in primary versus secondary scheme colors, and all filled
    // variants share the same disabled colors.
    ButtonVariant.Primary -> Button(
      clickHandler,
      sizedModifier,
      contentEnabled,
      MaterialTheme.shapes.large,
      ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
        disabledContainerColor = DisabledContainerColor,
        disabledContentColor = DisabledContentColor
      )
    ) {
      ButtonContent(text, loading, icon)
    }
    ButtonVariant.Success -> Button(
      clickHandler,
      sizedModifier,
      contentEnabled,
      MaterialTheme.shapes.large,
      ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.secondary,
        contentColor = MaterialTheme.colorScheme.onSecondary,
        disabledContainerColor = DisabledContainerColor,
        disabledContentColor = DisabledContentColor
      )
    ) {
      ButtonContent(text, loading, icon)
    }
    // Outline and Ghost set only content colors and keep the library's default container and
    // disabled container.
    ButtonVariant.Outline -> OutlinedButton(
      clickHandler,
      sizedModifier,
      contentEnabled,
      MaterialTheme.shapes.large,
      ButtonDefaults.outlinedButtonColors(
        contentColor = MaterialTheme.colorScheme.primary,
        disabledContentColor = DisabledContentColor
      )
    ) {
      ButtonContent(text, loading, icon)
    }
    // Danger uses the fixed DangerColor container but takes its content color, onError, from the
    // theme's color scheme.
    ButtonVariant.Danger -> Button(
      clickHandler,
      sizedModifier,
      contentEnabled,
      MaterialTheme.shapes.large,
      ButtonDefaults.buttonColors(
        containerColor = DangerColor,
        contentColor = MaterialTheme.colorScheme.onError,
        disabledContainerColor = DisabledContainerColor,
        disabledContentColor = DisabledContentColor
      )
    ) {
      ButtonContent(text, loading, icon)
    }
    ButtonVariant.Ghost -> TextButton(
      clickHandler,
      sizedModifier,
      contentEnabled,
      MaterialTheme.shapes.large,
      ButtonDefaults.textButtonColors(
        contentColor = MaterialTheme.colorScheme.primary,
        disabledContentColor = DisabledContentColor
      )
    ) {
      ButtonContent(text, loading, icon)
    }
  }
}

// Clicks are ignored while disabled or loading; otherwise gives haptic feedback before calling onClick.
private fun handleClick(
  enabled: Boolean,
  loading: Boolean,
  haptic: HapticFeedback,
  onClick: () -> Unit
): Unit {
  // This check repeats contentEnabled, so any change to the disabling rule must be made both here
  // and in AppButton.
  if (enabled && !loading) {
    // Feedback comes before onClick, so it has already happened even if onClick throws.
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    onClick()
  }
}

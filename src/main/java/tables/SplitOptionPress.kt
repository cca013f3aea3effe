package tables

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * Press handler of a split option card: gives feedback, then keeps the card marked
 * as pressed until the press ends.
 */
suspend fun PressGestureScope.onSplitOptionPress(
  feedback: HapticFeedback,
  pressed: MutableState<Boolean>,
) {
  feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
  pressed.value = true
  // Suspends until the press ends, so the card stays marked pressed meanwhile.
  this.tryAwaitRelease()
  pressed.value = false
}

package tables

import A.r_2
import androidx.compose.runtime.MutableState
import app.haptics.a_2
import app.haptics.b_2

/**
 * Press handler of a split option card: gives feedback, then keeps the card marked
 * as pressed until the press ends.
 */
suspend fun r_2.onSplitOptionPress(
  feedback: a_2,
  pressed: MutableState<Boolean>,
) {
  feedback.a(b_2.a.b())
  pressed.value = true
  // Suspends until the press ends, so the card stays marked pressed meanwhile.
  this.u0()
  pressed.value = false
}

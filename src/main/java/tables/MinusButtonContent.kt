package tables

import androidx.compose.runtime.Composable
import B3.AppColors
import R.b_2
import T.W_2
import V.c0_2

internal class MinusButtonContent(
  private val count: Int,
) {
  @Composable
  fun content() {
    // Icon turns inactive at a count of 1 or less, showing the lower bound.
    c0_2.b(W_2.a(b_2.a.a()),
        "Menos",
        tint = if (count > 1) AppColors.activeColor() else AppColors.inactiveColor())
  }
}

package tables

import androidx.compose.runtime.Composable
import B3.AppColors
import R.b_2
import T.c_2
import V.c0_2

internal class PlusButtonContent(
  private val count: Int,
) {
  @Composable
  fun content() {
    // Icon turns inactive at a count of 20 or more, showing the upper bound.
    c0_2.b(c_2.a(b_2.a.a()),
        "Mas",
        tint = if (count < 20) AppColors.activeColor() else AppColors.inactiveColor())
  }
}

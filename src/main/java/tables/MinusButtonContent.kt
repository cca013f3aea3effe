/*
 * Draws the minus icon of a counter, tinted active only while the count it was built with exceeds
 * 1.
 */
package tables

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import theme.AppColors

internal class MinusButtonContent(
  private val count: Int,
) {
  @Composable
  fun content() {
    // For example, count 1 gives the inactive colour and count 2 the active one.
    Icon(Icons.Default.Remove,
        "Menos",
        tint = if (count > 1) AppColors.activeColor() else AppColors.inactiveColor())
  }
}

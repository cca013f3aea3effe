/*
 * Draws the plus icon of a counter, tinted active only while the count it was built with is below
 * 20.
 */
package tables

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import theme.AppColors

internal class PlusButtonContent(
  private val count: Int,
) {
  @Composable
  fun content() {
    // For example, count 19 gives the active colour and count 20 the inactive one.
    Icon(Icons.Default.Add,
        "Mas",
        tint = if (count < 20) AppColors.activeColor() else AppColors.inactiveColor())
  }
}

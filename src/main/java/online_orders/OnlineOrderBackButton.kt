/*
 * Wraps an arrow-back icon button as a composable object, passing the click handler given at
 * construction straight to the button.
 */
package online_orders

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack

internal class OnlineOrderBackButton(
    private val onClick: () -> Unit,
) {
    @Composable
    operator fun invoke() {
                            IconButton(onClick = onClick) {
                                // A null content description gives the icon no spoken label.
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                            }
    }
}

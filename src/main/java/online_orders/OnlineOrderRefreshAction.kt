/*
 * Toolbar action that shows a refresh icon button; each tap calls refresh on the view model held
 * from construction.
 */
package online_orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh

internal class OnlineOrderRefreshAction(
    private val viewModel: OnlineOrderViewModel,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
                        IconButton(onClick = { viewModel.refresh() }) {
                            // A null content description gives the icon no spoken label.
                            Icon(Icons.Default.Refresh, null)
                        }
    }
}

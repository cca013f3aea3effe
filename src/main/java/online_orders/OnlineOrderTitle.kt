/*
 * Composes the screen title and adds a count badge only when readNewOrders yields a non-empty list
 * from the shared orders state.
 */
package online_orders

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.pos.model.OnlineOrder
import theme.AppColors
import theme.AppFonts

internal class OnlineOrderTitle(
    private val orders: State<List<OnlineOrder>>,
) {
    @Composable
    operator fun invoke() {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Pedidos Online", fontWeight = FontWeight.Bold, fontFamily = AppFonts.fontFamily())
                        // With no new orders, the spacer and the badge are both skipped and the
                        // title stands alone; with four new orders, the badge shows 4.
                        if (readNewOrders(orders).isNotEmpty()) {
                            Spacer(modifier = Modifier.width(8.dp))
                            Badge(containerColor = AppColors.badge()) {
                                // The count comes from a second call to readNewOrders on the same
                                // state, not from the result checked above.
                                Text(
                                    "${readNewOrders(orders).size}",
                                    color = AppColors.badgeText(),
                                    fontSize = 11.sp
                                )
                            }
                        }
                    }
    }
}

/*
 * Composes the heading for the in-progress part of the orders list: an 8 dp spacer, then a title
 * counting the orders that readActiveOrders returns from the shared orders state.
 */
package online_orders

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.pos.model.OnlineOrder
import theme.AppColors
import theme.AppFonts

internal class OnlineOrderInProgressSection(
    private val orders: State<List<OnlineOrder>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
            Spacer(modifier = Modifier.height(8.dp))
            // The count is read during composition, so three active orders show as "En progreso
            // (3)".
            Text(
                "En progreso (${readActiveOrders(orders).size})",
                color = AppColors.sectionTitle(),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = AppFonts.fontFamily()
            )
    }
}

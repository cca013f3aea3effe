/*
 * Composes the heading for the new-orders part of the list: a small dot in the badge colour and a
 * title counting the orders that readNewOrders returns from the shared state. The dot and the
 * title sit in one vertically centred row.
 */
package online_orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.pos.model.OnlineOrder
import theme.AppColors
import theme.AppFonts

internal class OnlineOrderNewSection(
    private val orders: State<List<OnlineOrder>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The box is clipped to a circle before its background is drawn, so only a round
                // dot is filled; putting background before clip would paint a square.
                Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(AppColors.badge()))
                Spacer(modifier = Modifier.width(8.dp))
                // For example, two new orders give "Nuevos (2)".
                Text(
                    "Nuevos (${readNewOrders(orders).size})",
                    color = AppColors.sectionTitle(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = AppFonts.fontFamily()
                )
            }
    }
}

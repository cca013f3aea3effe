/*
 * Renders an order's status label as small semibold text in the colour given at construction,
 * using the app font and padding of 10 dp across and 3 dp down.
 */
package online_orders

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.pos.model.OnlineOrder
import theme.AppFonts

internal class OnlineOrderCardText(
    private val order: OnlineOrder,
    private val color: Color,
) {
    @Composable
    operator fun invoke() {
                                    // The caller chooses only the colour; size, weight and font
                                    // are fixed here, so status labels differ from one another
                                    // only in colour.
                                    Text(
                                        text = order.statusLabel,
                                        color = color,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        fontFamily = AppFonts.fontFamily(),
                                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp)
                                    )
    }
}

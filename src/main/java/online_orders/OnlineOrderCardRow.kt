/*
 * Draws one line of an order card: a small message icon followed by the given text, in a row with
 * 10 dp padding. Colours and font are read from the app theme each time the row composes, so the
 * row shows whatever AppColors and AppFonts currently return.
 */
package online_orders

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Message
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColors
import theme.AppFonts

internal class OnlineOrderCardRow(
    private val text: String,
) {
    @Composable
    operator fun invoke() {
                    // Top alignment keeps the icon level with the first line of text when the text
                    // wraps.
                    Row(
                        modifier = Modifier.padding(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The icon is decorative, so it has a null description, and it is sized to
                        // 16 dp to sit beside the 13 sp text.
                        Icon(
                            imageVector = Icons.Default.Message,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = AppColors.cardIconTint()
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = text,
                            fontSize = 13.sp,
                            color = AppColors.cardText(),
                            fontFamily = AppFonts.fontFamily()
                        )
                    }
    }
}

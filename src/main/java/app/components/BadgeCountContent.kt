/*
 * Renders an integer as small bold text, for use as the row content of a Badge.
 */
package app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Contenido del [androidx.compose.material3.Badge]: muestra el contador.
 */
@Composable
fun RowScope.BadgeCountContent(count: Int) {
    // The count is printed as-is with no cap, so 150 shows as "150".
    Text(text = count.toString(), fontSize = 9.sp, fontWeight = FontWeight.Bold)
}

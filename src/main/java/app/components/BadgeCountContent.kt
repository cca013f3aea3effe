package app.components

import X0.A_2
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Contenido del [androidx.compose.material3.Badge]: muestra el contador.
 */
@Composable
fun RowScope.BadgeCountContent(count: Int) {
    // The count is shown as is, with no cap, so large values widen the badge; the 9 sp size keeps
    // short counts inside it.
    Text(text = count.toString(), fontSize = 9.sp, fontWeight = A_2.p.a())
}

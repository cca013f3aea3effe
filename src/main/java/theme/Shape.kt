package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

val ChipShape = RoundedCornerShape(8.dp)
val PillShape = RoundedCornerShape(50)

object AppShapes {
    val chip = ChipShape
    val dialog = RoundedCornerShape(20.dp)
}

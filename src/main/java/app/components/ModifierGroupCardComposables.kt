package app.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.BadgeIconColor

/**
 * Shared composable lambdas for [ModifierGroupCard].
 */
object ModifierGroupCardComposables {

    /**
     * Content of the unselected option's indicator card: empty.
     */
    val unselectedIndicatorContent: @Composable ColumnScope.() -> Unit = { }

    /**
     * Content of the selected option's indicator card: a small box with a centered icon.
     */
    val selectedIndicatorContent: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier.size(22.dp),
            contentAlignment = Alignment.Center
        ) {
            // The 14dp icon is centered in a 22dp box, leaving 4dp on each side. It has no content
            // description, so screen readers treat the badge as decorative.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = BadgeIconColor
            )
        }
    }
}

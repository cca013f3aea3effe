/*
 * Supplies CartItemRow with shared composable lambdas: a plus icon tinted from the app theme, and
 * a preview that stacks two sample rows in a top-aligned, start-aligned column. The preview builds
 * CartItem values positionally and passes empty callbacks, so it renders only.
 */
package app.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors
import app.fenvelor.pos.domain.model.CartItem

/** Lambdas composables compartidas por CartItemRow. */
internal object CartItemRowComposables {
    /**
     * The icon is a fixed 20dp with its tint read from AppColors at composition; the "Aumentar"
     * description is what screen readers announce for the button.
     */
    val incrementIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Add, contentDescription = "Aumentar", modifier = Modifier.size(20.dp), tint = AppColors.incrementIconTint()) }

    /** Vista previa: un producto sin modificadores y otro con modificadores. */
    val cartItemPreview: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // This first sample passes an empty modifiers list, which covers the row with no
            // modifier lines.
            val item1 = CartItem("1", "prod_1", "Coca-Cola 600ml", 15.0, 3, modifiers = emptyList())
            // The three empty lambdas make every row callback a no-op, so taps in the preview
            // change nothing.
            CartItemRow(item1, {}, {}, {})
            // This second sample carries three modifier strings, which shows how the row lays out
            // a list of extras.
            val item2 = CartItem("2", "prod_2", "Hamburguesa Especial", 85.0, 1, modifiers = listOf("Sin cebolla", "Extra queso", "Papas grandes"))
            CartItemRow(item2, {}, {}, {})
        }
    }
}

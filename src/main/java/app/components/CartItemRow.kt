/*
 * Draws one cart line as a single row: a weighted column with the product name, one line per
 * modifier and the per-unit price, followed by decrease, quantity, increase, line total and
 * remove. The row holds no state. Each button only calls its callback, so the caller changes the
 * cart and the row redraws from the new CartItem.
 */
package app.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.fenvelor.pos.domain.model.CartItem
import app.pos.model.formatCurrency
import theme.AppColors

/** Línea del carrito: nombre, modificadores, precio unitario, cantidad con − / +, total y quitar. */
@Composable
fun CartItemRow(item: CartItem, onIncrement: () -> Unit, onDecrement: () -> Unit, onRemove: () -> Unit, modifier: Modifier = Modifier) {
    Row(modifier = modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives this column the width left over after the buttons and numbers, so a long
        // name wraps here and does not push the controls out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(item.productName, color = AppColors.textPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // Each modifier string gets its own line with a "+ " prefix; an empty list adds no
            // lines.
            item.modifiers.forEach { Text("+ $it", color = AppColors.textSecondary(), style = MaterialTheme.typography.bodySmall) }
            // The per-unit price includes the modifier extra: unitPrice 50 with modifierExtra 10
            // shows 60.
            Text(formatCurrency(item.unitPrice + item.modifierExtra), color = AppColors.textSecondary(), style = MaterialTheme.typography.bodySmall)
        }
        IconButton(onClick = onDecrement) {
            Icon(Icons.Default.Remove, contentDescription = "Disminuir", modifier = Modifier.size(20.dp), tint = AppColors.iconColor())
        }
        Text("${item.quantity}", color = AppColors.textPrimary, fontWeight = FontWeight.Bold)
        IconButton(onClick = onIncrement) { CartItemRowComposables.incrementIcon() }
        // item.total is quantity × (unitPrice + modifierExtra) − discountAmount. For example, 2 ×
        // (50 + 10) − 5 = 115, so it can differ from the quantity times the price shown on the
        // left.
        Text(formatCurrency(item.total), color = AppColors.textPrimary, fontWeight = FontWeight.Bold)
        IconButton(onClick = onRemove) {
            Icon(Icons.Default.Delete, contentDescription = "Quitar", modifier = Modifier.size(20.dp), tint = AppColors.danger())
        }
    }
}

/*
 * Shows the sale's customer as a chip with the name, the points followed by "pts", and a remove
 * button. The button only calls onRemove; the caller detaches the customer.
 */
package app.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.ChipShape
import theme.SelectedBackground

/** Cliente asociado a la venta con sus puntos; la X lo quita. */
@Composable
fun CustomerChip(customerName: String, points: Int, onRemove: () -> Unit, modifier: Modifier = Modifier) {
    Surface(modifier = modifier, shape = ChipShape, color = SelectedBackground) {
        // Padding is set only at the start, because the 36 dp remove button supplies the space at
        // the end.
        Row(modifier = Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(customerName, color = AppColors.textPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.width(8.dp))
            // The count is printed as given, for example 120 becomes "120 pts", with no number
            // formatting.
            Text("$points pts", color = AppColors.accent(), style = MaterialTheme.typography.labelMedium)
            IconButton(onClick = onRemove, modifier = Modifier.size(36.dp)) { CustomerChipComposables.removeCustomerIcon() }
        }
    }
}

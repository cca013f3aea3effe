/*
 * Supplies CustomerChip with a 16dp close icon tinted from AppColors. It also holds a preview that
 * renders one chip with a sample name, 250 points, a no-op remove callback and 16dp outer padding.
 */
package app.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors

/** Lambdas composables compartidas por CustomerChip. */
internal object CustomerChipComposables {
    /**
     * The "Quitar cliente" description gives screen readers a label for the remove action.
     */
    val removeCustomerIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Close, contentDescription = "Quitar cliente", modifier = Modifier.size(16.dp), tint = AppColors.removeCustomerTint()) }

    /** Vista previa del chip con un cliente de ejemplo. */
    val customerChipPreview: @Composable () -> Unit = {
        CustomerChip(customerName = "Juan García", points = 250, onRemove = {}, modifier = Modifier.padding(16.dp))
    }
}

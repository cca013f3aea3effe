/*
 * Keeps the tables screen's refresh icon as a composable lambda on an object, so it is created
 * once and reused, tinted with the primary text color.
 */
package tables

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import theme.AppColors

internal object TablesScreenComposables {
    val refreshButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Actualizar",
            tint = AppColors.textPrimary
        )
    }
}

/*
 * Holds a shared composable lambda that draws a 20 dp back arrow tinted with AppColors.onPrimary.
 */
package app.payment.mixed

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors

object CashPaymentSheetComposables {
    /**
     * Stored as a value, so callers can pass it straight into any composable slot parameter.
     */
    val backIcon = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Regresar", modifier = Modifier.size(20.dp), tint = AppColors.onPrimary)
    }
}

/*
 * Supplies content for the payment-success screen: a contact phone line with its icon, a
 * print-ticket button body and a new-sale button body. The phone text and icon are plain
 * composables, while the button bodies extend RowScope so they fit Row-based slots such as
 * Material3 button content. Each lambda is a stored val, so every read returns the same instance.
 */
package app.payment.mixed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import theme.AppColors

object PaymentSuccessComposables {

    val phoneNumberLambda: @Composable () -> Unit = {
        Text(
            "(55) 1234-5678",
            color = AppColors.mutedTextColor()
        )
    }

    /**
     * A null contentDescription makes accessibility services treat the icon as decorative.
     */
    val iconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Phone,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = AppColors.mutedTextColor()
        )
    }

    /**
     * Icon, 6dp spacer and text are laid out side by side because the receiver is a row.
     */
    val printButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ReceiptLong,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text("Imprimir ticket", style = MaterialTheme.typography.bodyMedium)
    }

    val newSaleLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Nueva venta",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Renders exactly what newSaleLambda renders, as a separate instance.
     */
    val newSaleAltLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Nueva venta",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
    }
}

/*
 * Provides the label for cancelling a terminal operation as a RowScope extension lambda, so it
 * fits Row-based slots such as Material3 button content.
 */
package app.payment.mixed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object TerminalPaymentComposables {

    val cancelOperationLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar operación",
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

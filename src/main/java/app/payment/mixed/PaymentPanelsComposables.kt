/*
 * Holds a single cancel label as a RowScope extension lambda, so it can only be invoked where a
 * RowScope receiver exists, such as Material3 button content.
 */
package app.payment.mixed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import theme.AppColors

object PaymentPanelsComposables {

    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
            color = AppColors.textColor,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

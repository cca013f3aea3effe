/*
 * Holds fixed composable lambdas for the customer search sheet's phone field and its
 * continue-without-identifying button. Each is built once as an object property, and every caller
 * shares that same instance.
 */
package loyalty

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import theme.AppColors

internal object CustomerSearchSheetComposables {
    val phoneLabelLambda: @Composable () -> Unit = { Text("Teléfono") }
    /**
     * This is sample text only. Brackets, spaces or dashes typed in this pattern are dropped by
     * CustomerViewModel.onPhoneChange, which keeps up to ten digits.
     */
    val phonePlaceholderLambda: @Composable () -> Unit =
        { Text("(55) 1234-5678", color = AppColors.textColor) }
    /**
     * A null content description marks the icon as decorative.
     */
    val searchIconLambda: @Composable () -> Unit =
        { Icon(Icons.Filled.Search, null, tint = AppColors.textColor) }
    /**
     * The RowScope receiver matches the content slot of a Material 3 Button.
     */
    val continueButtonLambda: @Composable RowScope.() -> Unit =
        {
            Text(
                "Continuar sin identificar",
                color = AppColors.textColor,
                style = MaterialTheme.typography.labelLarge
            )
        }
}

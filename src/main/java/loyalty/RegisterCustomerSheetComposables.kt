/*
 * Keeps the name field's label and leading person icon for the register-customer sheet as
 * composable lambdas that are created once and shared.
 */
package loyalty

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import theme.AppColors

internal object RegisterCustomerSheetComposables {
    val nameLabelLambda: @Composable () -> Unit = { Text("Nombre del cliente") }
    /**
     * A null content description marks the icon as decorative.
     */
    val nameIconLambda: @Composable () -> Unit =
        { Icon(Icons.Filled.Person, null, tint = AppColors.textColor) }
}

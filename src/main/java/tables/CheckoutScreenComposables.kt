/*
 * Stores the checkout screen's fixed icons and Spanish labels as composable lambdas on an object,
 * so each is created once and every caller reuses the same instance.
 */
package tables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import theme.AppColors

internal object CheckoutScreenComposables {
    val backButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Volver",
            tint = AppColors.textPrimary
        )
    }

    val orderNameLambda: @Composable () -> Unit = {
        Text(text = "Nombre de orden (opcional)")
    }

    val namePlaceholderLambda: @Composable () -> Unit = {
        Text(text = "Ej. Carlos")
    }

    /**
     * A null content description marks this clear icon as decorative for accessibility services.
     */
    val clearOrderNameIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Cancel,
            contentDescription = null
        )
    }

    /**
     * Its RowScope receiver lets it fill a row-scoped slot, such as a button's content.
     */
    val confirmButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }
}

/*
 * Holds the fixed Compose content for the sales-history screen: its title, icon glyphs and button
 * and field labels, each stored as a ready-made composable lambda. Callers pass these values
 * straight into slot parameters instead of writing the lambdas inline. Every tint comes from
 * AppColors, so colours follow that helper.
 */
package app.sales_history

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Phone
import theme.AppColors

/**
 * Because this is an object, each lambda is created once and shared by all callers. None of them
 * captures state.
 */
object SalesHistoryComposables {
    val salesHistoryTitle: (@Composable () -> Unit) = {
        Text(
            "Historial del turno",
            style = MaterialTheme.typography.titleLarge,
            color = AppColors.titleText()
        )
    }

    val backIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Regresar",
            tint = AppColors.iconColor()
        )
    }

    val refreshIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Actualizar",
            tint = AppColors.iconColor()
        )
    }

    /**
     * The RowScope receiver lets these four text lambdas fill slots typed as RowScope content,
     * such as a Material3 button's content parameter. The lambdas without a receiver fit plain
     * slots, such as a text field's label or placeholder.
     */
    val sendButtonLambda: @Composable RowScope.() -> Unit = { Text("Enviar") }

    val cancelButtonLambda: @Composable RowScope.() -> Unit = { Text("Cancelar") }

    val phoneLabelLambda: @Composable () -> Unit = { Text("Teléfono (10 dígitos)") }

    val confirmCancelButtonLambda: @Composable RowScope.() -> Unit = { Text("Sí, cancelar") }

    val declineButtonLambda: @Composable RowScope.() -> Unit = { Text("No") }

    val reasonLabelLambda: (@Composable () -> Unit) = { Text("Motivo") }

    val reasonPlaceholderLambda: (@Composable () -> Unit) = { Text("Especificar motivo") }

    /**
     * The three row-action icons are all set to 16.dp, smaller than the 24.dp default for Material
     * icons. This one draws the generic phone glyph with a separate tint from
     * AppColors.whatsAppColor.
     */
    val whatsAppButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Phone,
            contentDescription = "WhatsApp",
            modifier = Modifier.size(16.dp),
            tint = AppColors.whatsAppColor()
        )
    }

    val reprintButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Print,
            contentDescription = "Reimprimir",
            modifier = Modifier.size(16.dp),
            tint = AppColors.iconColor()
        )
    }

    /**
     * copy(alpha = 0.6f) keeps the cancel colour's RGB but draws it at 60 percent opacity. As a
     * result, this icon appears dimmer than the other two.
     */
    val cancelSaleButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Cancel,
            contentDescription = "Cancelar venta",
            modifier = Modifier.size(16.dp),
            tint = AppColors.cancelColor().copy(alpha = 0.6f)
        )
    }
}

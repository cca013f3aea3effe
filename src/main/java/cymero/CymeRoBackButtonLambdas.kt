/*
 * Holds one reusable composable lambda, scoped to RowScope so it can serve as a row-based button's
 * content, laying out an auto-mirrored back arrow, a 4 dp gap and the label.
 */
package cymero

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors

/**
 * Contenido compartido del botón "Volver" (TextButton): icono, separación y texto.
 */
object CymeRoBackButtonLambdas {
    /**
     * Icon and label share AppColors.contentColor() so both keep one tint, and the icon's
     * description repeats the label for screen readers.
     */
    val backButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Volver",
            tint = AppColors.contentColor(),
        )
        Spacer(Modifier.width(4.dp))
        Text("Volver", color = AppColors.contentColor(), style = MaterialTheme.typography.labelLarge)
    }
}

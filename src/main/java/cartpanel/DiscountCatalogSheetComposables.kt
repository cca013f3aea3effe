package cartpanel

import theme.AppColors
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Composables cacheados para DiscountCatalogSheet.
 */
internal object DiscountCatalogSheetComposables {

    // Asa de arrastre de la hoja
    @OptIn(ExperimentalMaterial3Api::class)
    val dragHandleLambda: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(
            color = AppColors.secondaryText()
        )
    }

    // Header para items disponibles
    val availableItemsHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Disponibles",
            modifier = Modifier.padding(
                bottom = 4.dp
            ),
            color = AppColors.secondaryText(),
            style = MaterialTheme.typography.labelMedium
        )
    }

    // Header para items no disponibles
    val unavailableItemsHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(
                8.dp
            )
        )
        Text(
            text = "No disponibles",
            modifier = Modifier.padding(
                bottom = 4.dp
            ),
            color = AppColors.secondaryText(),
            style = MaterialTheme.typography.labelMedium
        )
    }

    // Text de código invalido
    val invalidCodeTextLambda: @Composable () -> Unit = {
        Text(
            text = "Codigo no valido",
            color = AppColors.errorColor(),
            style = MaterialTheme.typography.labelSmall
        )
    }

    // Text de sin conexión
    val noConnectionTextLambda: @Composable () -> Unit = {
        Text(
            text = "Sin conexion, intenta de nuevo",
            color = AppColors.errorColor(),
            style = MaterialTheme.typography.labelSmall
        )
    }

    // Label "Código promocional"
    val promoCodeLabelLambda: @Composable () -> Unit = {
        Text(
            text = "Codigo promocional",
            color = AppColors.secondaryText(),
            style = MaterialTheme.typography.bodyMedium
        )
    }

    // Icono del botón de validar
    val validateButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = "Validar",
            modifier = Modifier.size(
                18.dp
            ),
            tint = AppColors.onButton
        )
    }
}

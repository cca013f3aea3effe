package cartpanel

import theme.AppColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composables cacheados para CatalogPanel.
 */
internal object CatalogPanelComposables {

    // Text para placeholder del searchfield
    val searchPlaceholderLambda: @Composable () -> Unit = {
        Text(
            text = "Buscar producto...",
            color = AppColors.secondaryText()
        )
    }

    // Icono de búsqueda
    val searchIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            tint = AppColors.secondaryText()
        )
    }

    // Icono para limpiar
    val clearButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = "Limpiar",
            tint = AppColors.secondaryText()
        )
    }
}

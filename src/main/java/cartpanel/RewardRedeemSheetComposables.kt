package cartpanel

import theme.AppColors
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composables cacheados para RewardRedeemSheet.
 */
internal object RewardRedeemSheetComposables {

    // Asa de arrastre de la hoja
    @OptIn(ExperimentalMaterial3Api::class)
    val dragHandleLambda: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(
            color = AppColors.secondaryText()
        )
    }

    // Texto del botón de cancelar
    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
            color = AppColors.secondaryText()
        )
    }

    // Text de "Producto gratis"
    val freeProductTextLambda: @Composable () -> Unit = {
        Text(text = "Producto gratis")
    }
}

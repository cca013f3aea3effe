package theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration

/** Tamaño de ventana que eligen las pantallas: teléfono, tableta o pantalla ancha. */
enum class ProductCardSize { COMPACT, MEDIUM, EXPANDED }

/** COMPACT por debajo de 600 dp de ancho, MEDIUM por debajo de 840 dp, EXPANDED desde ahí. */
@Composable
fun rememberProductCardSize(): ProductCardSize {
    val width = LocalConfiguration.current.screenWidthDp
    return remember(width) {
        when {
            width < 600 -> ProductCardSize.COMPACT
            width < 840 -> ProductCardSize.MEDIUM
            else -> ProductCardSize.EXPANDED
        }
    }
}

package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// El botón Success usa secondary, por eso secondary es el verde de éxito.
private val AppColorScheme = lightColorScheme(
    primary = AppColors.primary,
    onPrimary = AppColors.onPrimary,
    primaryContainer = AppColors.primaryContainer,
    secondary = AppColors.success,
    onSecondary = Color.White,
    error = AppColors.Error,
    onError = Color.White,
    background = AppColors.background(),
    onBackground = AppColors.textPrimary,
    surface = AppColors.surface,
    onSurface = AppColors.textPrimary,
    surfaceVariant = AppColors.surfaceVariant(),
    onSurfaceVariant = AppColors.onSurfaceVariant,
    outline = AppColors.outline,
)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AppColorScheme, content = content)
}

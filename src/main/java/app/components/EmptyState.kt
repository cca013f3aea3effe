/*
 * Fills the available space with a centered column: an icon, a title, an optional subtitle and an
 * optional outline button, for screens with nothing to show or an error.
 */
package app.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import theme.AppColors

/**
 * Estado vacío o de error: icono, título, subtítulo opcional y una acción opcional
 * (p. ej. "Reintentar"), centrados en el espacio disponible.
 */
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // spacedBy with CenterVertically puts 12 dp between children and centers the group vertically,
    // inside 32 dp of padding on every side.
    Column(
        modifier = modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative: contentDescription is null, so screen readers rely on the title.
        Icon(icon, contentDescription = null, modifier = Modifier.size(56.dp), tint = AppColors.textMuted())
        Text(title, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        // Only null hides the subtitle. An empty string still adds a blank text and its 12 dp gap.
        if (subtitle != null) {
            Text(subtitle, color = AppColors.textSecondary(), style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        }
        // The button appears only when both the label and the callback are given; either one alone
        // shows nothing.
        if (actionLabel != null && onAction != null) {
            AppButton(text = actionLabel, onClick = onAction, variant = ButtonVariant.Outline)
        }
    }
}

package app.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Destination of the rail; with a non-null requiredFeature it is shown only when that flag is in
 * the active set. requiredFeature defaults to null when the item names no feature.
 */
data class RailItem(
    val route: String,
    val icon: ImageVector,
    val label: String,
    val requiredFeature: String? = null,
)

package app.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * requiredFeature defaults to null when the item names no feature.
 */
data class RailItem(
    val route: String,
    val icon: ImageVector,
    val label: String,
    val requiredFeature: String? = null,
)

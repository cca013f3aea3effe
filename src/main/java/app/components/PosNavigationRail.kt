/*
 * Builds the side navigation rail: navItems lists the destinations, and PosNavigationRail filters
 * them by the active feature flags and draws one RailNavItem per visible item in a column. An item
 * is selected when its route equals currentRoute, and the online-order count reaches only the item
 * whose route is "online". Each tap goes through onItemClick, which hands the item's route to the
 * caller's onNavigate. The rail keeps no state of its own, so the caller must update currentRoute
 * for the highlight to move. The EXPANDED size class widens the rail and adds text labels under
 * the icons.
 */
package app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColors
import theme.AppFonts
import theme.ProductCardSize

// Destinos del riel; los que tienen requiredFeature solo se muestran si ese flag está activo
val navItems: List<RailItem> = listOf(
    RailItem("tables", Icons.Default.TableRestaurant, "Mesas", "has_restaurant_mode"),
    RailItem("pos", Icons.Default.Storefront, "POS"),
    RailItem("online", Icons.Default.ShoppingBag, "Online", "has_online_orders"),
    RailItem("history", Icons.Default.Receipt, "Historial"),
    RailItem("settings", Icons.Default.Settings, "Config")
)

/**
 * Navegación lateral con los items de [navItems].
 * Con EXPANDED el riel es más ancho y muestra las etiquetas.
 *
 * @param currentRoute    Ruta activa para highlight visual.
 * @param windowSize      Clase de tamaño para responsive behavior.
 * @param onNavigate      Callback con la ruta destino.
 * @param features        Set de feature flags activos.
 * @param badgeCount      Número de órdenes online entrantes (0 = sin badge).
 */
@Composable
fun PosNavigationRail(
    currentRoute: String,
    windowSize:   ProductCardSize,
    onNavigate:   (String) -> Unit,
    modifier:     Modifier      = Modifier,
    features:     Set<String>   = emptySet(),
    badgeCount:   Int           = 0
) {
    // Only EXPANDED counts as expanded; every other ProductCardSize value gets the narrow,
    // icon-only rail.
    val isExpanded = windowSize == ProductCardSize.EXPANDED

    // Los items se filtran por feature flag
    val visibleItems = navItems.filter { item ->
        item.requiredFeature == null || item.requiredFeature in features
    }

    // The rail width must match the 80dp/72dp used by RailNavItem so that each clickable item
    // spans the whole rail.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .width(if (isExpanded) 80.dp else 72.dp)
            .background(AppColors.surface)
            .border(
                width = 1.dp,
                color = AppColors.outline.copy(alpha = 0.4f),
                shape = RoundedCornerShape(0.dp)
            )
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Example: with features = {"has_online_orders"}, the tables item is dropped and POS,
        // Online, Historial and Config are drawn in that order; badgeCount goes only to the online
        // item, so it is never shown when that item is filtered out.
        visibleItems.forEach { item ->
            RailNavItem(
                item        = item,
                isSelected  = currentRoute == item.route,
                isExpanded  = isExpanded,
                badgeCount  = if (item.route == "online") badgeCount else 0,
                onClick     = remember(onNavigate, item) { { onItemClick(onNavigate, item) } }
            )
            // Adds a fixed 4dp gap after every item, including the last.
            Spacer(Modifier.height(4.dp))
        }
    }
}

/**
 * Draws one destination: a highlighted pill and a leading-edge bar when selected, the icon with an
 * optional count badge, and the label only in expanded mode.
 */
@Composable
fun RailNavItem(
    item:       RailItem,
    isSelected: Boolean,
    isExpanded: Boolean,
    badgeCount: Int = 0,
    onClick:    () -> Unit
) {
    val bgColor    = if (isSelected) AppColors.selectedBackground() else Color.Transparent
    val iconColor  = if (isSelected) AppColors.primary else AppColors.textSecondary()
    val labelColor = if (isSelected) AppColors.primary else AppColors.textSecondary()

    // The clickable box is as wide as the rail, so taps anywhere in the row, not only on the icon,
    // trigger onClick.
    Box(
        modifier = Modifier
            .width(if (isExpanded) 80.dp else 72.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Indicador de selección
        if (isSelected) {
            // Aligned to CenterStart, the 3dp by 32dp bar sits on the item's leading edge and is
            // rounded only on the side facing the content.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(3.dp)
                    .height(32.dp)
                    .background(
                        AppColors.primary,
                        RoundedCornerShape(topEnd = 4.dp, bottomEnd = 4.dp)
                    )
            )
        }

        // The outer padding insets the background pill from the item bounds, and the inner padding
        // is the space between the pill's edge and the icon and label.
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 10.dp)
                .background(bgColor, RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icono con badge opcional
            BadgedBox(
                badge = {
                    if (badgeCount > 0) {
                        // The badge is drawn only for a positive count, so 0 or a negative value
                        // leaves the icon bare.
                        Badge(
                            containerColor = AppColors.badgeBackground(),
                            contentColor   = AppColors.onBadge()
                        ) {
                            BadgeCountContent(badgeCount)
                        }
                    }
                }
            ) {
                // The label doubles as the content description, so the icon stays named for
                // accessibility even when the text label is hidden.
                Icon(
                    imageVector       = item.icon,
                    contentDescription = item.label,
                    modifier          = Modifier.size(24.dp),
                    tint              = iconColor
                )
            }
            // In compact mode the label and its spacer are both left out, giving an icon-only
            // item.
            if (isExpanded) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text       = item.label,
                    color      = labelColor,
                    fontSize   = 10.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = AppFonts.fontFamily()
                )
            }
        }
    }
}

/**
 * Forwards the item's route to the caller; the remembered lambda in PosNavigationRail keeps the
 * same instance until onNavigate or the item changes.
 */
private fun onItemClick(onNavigate: (String) -> Unit, item: RailItem) {
    onNavigate(item.route)
}

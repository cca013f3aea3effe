/*
 * Draws the payment sheet's screens: a busy view with a spinner and the amount being charged, and
 * a method chooser with the cart total above five option cards and a cancel button. The caller
 * decides which panel to show and passes in the amount or the `Cart`. Both panels format money
 * through `MoneyFormatter`. A choice or a dismissal is only reported back through the caller's
 * lambdas; the panels keep no shared state. Each `PaymentOptionCard` keeps its own pressed flag,
 * which only drives a small press animation.
 */
package app.payment.mixed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.fenvelor.pos.domain.model.Cart
import theme.AppColors
import theme.AppTypography
import util.MoneyFormatter

// ProcessingPanelContent: Composable para el estado "procesando" — spinner + texto + monto
@Composable
internal fun ProcessingPanelContent(amount: Double) {
    // The children are centered with even 20dp gaps and 40dp of vertical padding. The amount is
    // shown exactly as `MoneyFormatter` renders it, with no check for zero or negative values.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Spinner circular
        CircularProgressIndicator(
            color = AppColors.primary,
            modifier = Modifier.size(48.dp),
            strokeWidth = 3.dp,
        )

        // Texto descriptivo
        Text(
            "Procesando pago…",
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.titleMedium,
        )

        // Monto
        Text(
            MoneyFormatter.format(amount),
            color = AppColors.primary,
            style = AppTypography.amount(),
        )
    }
}

// MethodPanelContent: Panel de opciones de pago — header con monto + divider + título método de pago + 5 tarjetas + botón cancelar
@Composable
internal fun MethodPanelContent(
    cart: Cart,
    onDismiss: () -> Unit,
    onCashSelected: () -> Unit,
    onTerminalSelected: () -> Unit,
    onTransferSelected: () -> Unit,
    onCardSelected: () -> Unit,
    onMixedSelected: () -> Unit = {},
) {
    // Gaps here come from explicit Spacers rather than `spacedBy`, because each one differs (4,
    // 20, 16 and 10dp).
    Column(
        Modifier.fillMaxWidth().padding(top = 24.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Header con monto total
        Text(
            MoneyFormatter.format(cart.total),
            color = AppColors.primary,
            textAlign = TextAlign.Center,
            style = AppTypography.amount(),
        )
        // The small 4dp gap keeps the caption visually tied to the total above it.
        Spacer(Modifier.height(4.dp))
        Text(
            "Total a cobrar",
            color = AppColors.textSecondary(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )

        // A larger gap sets the header apart before the divider.
        Spacer(Modifier.height(20.dp))

        // Divider entre header y opciones
        HorizontalDivider(color = AppColors.divider())

        // This gap separates the divider from the section title below it.
        Spacer(Modifier.height(16.dp))

        // Título metodo de pago
        Text(
            "M\u00e9todo de pago",
            color = AppColors.textPrimary,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )

        // A short gap before the option list; the cards below then use their own 8dp spacing.
        Spacer(Modifier.height(10.dp))

        // Opciones de pago — tarjetas interactivas con scale animation y color sutil
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each card is wired to exactly one callback, and the cards appear on screen in the
            // order of these calls.
            PaymentOptionCard(Icons.Filled.Payments, AppColors.primary, "Efectivo", "El cajero recibe el dinero", onCashSelected)
            PaymentOptionCard(Icons.Filled.PointOfSale, AppColors.secondary, "Terminal Mercado Pago", "Point Smart 2", onTerminalSelected)
            PaymentOptionCard(Icons.Filled.SwapHoriz, AppColors.tertiary(), "Transferencia SPEI", "El cliente transfiere y confirmas", onTransferSelected)
            PaymentOptionCard(Icons.Filled.CreditCard, Color(0xFFE65100), "Tarjeta", "Terminal bancaria externa", onCardSelected)
            // `onMixedSelected` defaults to an empty lambda. This card is therefore always shown
            // and tappable, but it does nothing unless the caller supplies a handler.
            PaymentOptionCard(Icons.Filled.Layers, Color(0xFF9C27B0), "Pago mixto", "Combina dos m\u00e9todos de pago", onMixedSelected)
        }

        // Botón cancelar
        TextButton(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        ) {
            // Cancelling only calls `onDismiss`; no selection callback runs.
            Text("Cancelar")
        }
    }
}

// PaymentOptionCard: tarjeta de opción de pago con animación de escala al presionar + color de acento
@Composable
fun PaymentOptionCard(icon: ImageVector, color: Color, title: String, subtitle: String, onClick: () -> Unit) {
    // The flag is remembered for each card instance, so one card being pressed never affects the
    // others.
    var pressed by remember { mutableStateOf(false) }
    // The target scale is 0.98 while pressed and 1.0 otherwise, so a 100dp-tall card draws at
    // about 98dp. A damping ratio of 0.5 is underdamped, so on release the card briefly overshoots
    // past full size before settling. A stiffness of 1500 keeps the motion quick.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.98f else 1.0f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "payCardScale",
    )
    // `scale` changes only how the card is drawn, not its layout size. The card keeps its 100dp
    // slot, so neighbouring cards never shift while it animates.
    Card(
        Modifier.fillMaxWidth().height(100.dp)
            .scale(scale)
            .pointerInput(Unit) {
                // `onPress` sets the flag, suspends until the pointer is released or the gesture
                // is cancelled, then clears it. The card therefore returns to full size even when
                // a drag leaves it. `onTap` fires only on a completed tap, so a cancelled press
                // never calls `onClick`.
                detectTapGestures(
                    onPress = { pressed = true; tryAwaitRelease(); pressed = false },
                    onTap = { onClick() }
                )
            },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = AppColors.surface),
    ) {
        // The Row fills the card's full height so the colored stripe can stretch from top to
        // bottom.
        Row(
            Modifier.fillMaxWidth().fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Franja lateral con el color del método
            Box(Modifier.width(4.dp).fillMaxHeight().background(color))
            // 12dp separates the stripe from the icon tile.
            Spacer(Modifier.width(12.dp))
            // A 48dp tile is filled with the accent color at 12% alpha and rounded at 12dp, while
            // the icon itself uses the full color.
            Box(
                Modifier.size(48.dp).background(color.copy(alpha = 0.12f), RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The null content description marks the icon as decorative; the title text
                // carries the meaning.
                Icon(
                    icon, null,
                    modifier = Modifier.size(22.dp),
                    tint = color
                )
            }
            // 12dp separates the icon tile from the text column.
            Spacer(Modifier.width(12.dp))
            // `weight(1f)` gives the text column all remaining width. This pins the chevron and
            // the trailing spacer to the right edge however long the title or subtitle is.
            Column(modifier = Modifier.weight(1f)) {
                // The title uses the primary text color.
                Text(
                    title,
                    color = AppColors.textPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The subtitle uses the muted secondary color, like the chevron.
                Text(
                    subtitle,
                    color = AppColors.textSecondary(),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The chevron has no content description and is only a visual hint that the card can
            // be tapped.
            Icon(
                Icons.Filled.ChevronRight, null,
                modifier = Modifier.size(20.dp),
                tint = AppColors.textSecondary()
            )
            // 16dp keeps the chevron off the card's right edge.
            Spacer(Modifier.width(16.dp))
        }
    }
}

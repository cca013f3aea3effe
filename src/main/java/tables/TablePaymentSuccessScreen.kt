/*
 * Shows the confirmation once a table's bill is closed: an icon that springs into view, the table
 * number, the formatted total with an account count, and an optional loyalty card. Two effects
 * start on first composition, one for the icon scale and one for a 30-second countdown. Both the
 * countdown's end and the button lead to the same onDone callback.
 */
package tables

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.components.PulsingIcon
import app.components.AppButton
import app.components.ButtonVariant
import app.pos.model.formatCurrency
import theme.AppColors
import theme.AppTypography
import kotlinx.coroutines.delay

/**
 * The accounts value picks the label text, so 1 gives "1 cuenta" while 0 or 3 give "0 cuentas" and
 * "3 cuentas". Both effects are keyed on Unit, so recomposition does not restart them. Starting
 * from 30, onDone runs after about 30 one-second delays.
 */
@Composable
fun TablePaymentSuccessScreen(tableNumber: Int, total: Double, accounts: Int, loyaltyPoints: Int = 0, customerName: String? = null, onDone: () -> Unit) {
    // Counts down once per second, then returns automatically
    var countdown by remember { mutableStateOf(30) }; LaunchedEffect(Unit) { while (countdown > 0) { delay(1000); countdown = countdown - 1 }; onDone() }
    // The Animatable starts at 0 and springs to 1. A damping ratio of 0.5 is below 1, so the value
    // overshoots past 1 before settling, which gives the icon a bounce.
    val scale = remember { Animatable(0f) }; LaunchedEffect(Unit) { scale.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 300f)) }
    // The background comes before the insets padding, so it also fills the area behind the system
    // bars. The content itself is kept clear of the bars and padded inside the scrolling area.
    Column(modifier = Modifier.fillMaxSize().background(AppColors.background()).windowInsetsPadding(WindowInsets.systemBars).verticalScroll(rememberScrollState()).padding(horizontal = 32.dp, vertical = 32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // Reading scale.value here makes each animation frame redraw the icon at the current size,
        // from 0 up through the overshoot.
        PulsingIcon(icon = Icons.Default.CheckCircle, tint = AppColors.success, modifier = Modifier.scale(scale.value), size = 72.dp)
        Spacer(modifier = Modifier.height(16.dp))
        Text(text = "Mesa $tableNumber cerrada", color = AppColors.text, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineMedium)
        Spacer(modifier = Modifier.height(24.dp))
        // The 320dp width matches the optional card and the button, so all three line up in one
        // column.
        Card(modifier = Modifier.width(320.dp), shape = MaterialTheme.shapes.large, colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = AppColors.surface)) { Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) { Text(text = formatCurrency(total), color = AppColors.text, style = AppTypography.amount()); Spacer(modifier = Modifier.height(4.dp)); Text(text = if (accounts == 1) "1 cuenta" else "$accounts cuentas", color = AppColors.textSecondary(), style = MaterialTheme.typography.bodyMedium) } }
        // The second card appears only when there are points or a customer name. Zero or negative
        // points with no customer name hide the card entirely.
        if (loyaltyPoints > 0 || customerName != null) {
            Spacer(modifier = Modifier.height(12.dp))
            // The name line and the points line are each shown on their own. A name with 0 points
            // shows only the star and the name. 15 points with no name shows the star and "+15
            // puntos de lealtad".
            Card(modifier = Modifier.width(320.dp), shape = MaterialTheme.shapes.large, colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = AppColors.surface)) { Column(modifier = Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) { Icon(imageVector = Icons.Default.Star, contentDescription = null, modifier = Modifier.height(20.dp), tint = AppColors.accent()); if (customerName != null) { Spacer(modifier = Modifier.height(4.dp)); Text(text = customerName, color = AppColors.text, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge) }; if (loyaltyPoints > 0) { Spacer(modifier = Modifier.height(4.dp)); Text(text = "+$loyaltyPoints puntos de lealtad", color = AppColors.accent(), style = MaterialTheme.typography.bodyMedium) } } }
        }
        Spacer(modifier = Modifier.height(32.dp))
        // Pressing the button calls the same onDone that the countdown calls when it finishes.
        AppButton(text = "Volver a mesas", onClick = onDone, modifier = Modifier.width(320.dp), variant = ButtonVariant.Primary)
        Spacer(modifier = Modifier.height(8.dp))
        // This line reads the countdown state, so the label changes every second (30s, 29s, and so
        // on). It reaches 0s just as onDone runs.
        Text(text = "Volver en ${countdown}s...", color = AppColors.textSecondary(), style = MaterialTheme.typography.bodySmall)
    }
}

/*
 * Draws a clickable card with an employee's name and role, tinted when selected. The card only
 * reports clicks and keeps no selection of its own, so the caller passes selected back in after
 * each pick.
 */
package app.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.CardColor
import theme.SelectedBackground

/** Tarjeta de empleado para elegir quién vende: nombre y rol. */
@Composable
fun EmployeeCard(name: String, role: String, onClick: () -> Unit, modifier: Modifier = Modifier, selected: Boolean = false) {
    // The whole card is the click target. selected only switches the container color between
    // SelectedBackground and CardColor.
    Card(
        onClick = onClick,
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = if (selected) SelectedBackground else CardColor),
    ) {
        // fillMaxSize makes the content take whatever size the caller's modifier gives the card,
        // and centers the name and role inside it.
        Column(
            modifier = Modifier.fillMaxSize().padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The name is capped at two lines and ends in an ellipsis; the role line below has no
            // line limit.
            Text(name, color = AppColors.textPrimary, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(role, color = AppColors.textSecondary(), style = MaterialTheme.typography.labelSmall)
        }
    }
}

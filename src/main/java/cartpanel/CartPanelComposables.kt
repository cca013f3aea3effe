/*
 * Supplies ready-made composable lambdas for a cart panel's buttons, icons, labels and total, held
 * as vals so callers can pass them straight into content slots. Each lambda's receiver type fixes
 * where it can go: the RowScope ones lay out an icon, spacer and text side by side, the plain ones
 * fill label, placeholder or icon slots, the ColumnScope one builds its own full-width row, and
 * the AnimatedContentScope one renders the total string. The lambdas hold no state. Colors come
 * from AppColors, and text styles come from the Material theme or AppTypography when each lambda
 * is composed.
 */
package cartpanel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import theme.AppTypography
import theme.AppColors

/**
 * A singleton object, so each lambda is created once and the same instance is shared by every
 * caller.
 */
object CartPanelComposables {

    /**
     * Typed RowScope.() -> Unit, so it fits any slot declaring that receiver, such as a Material3
     * Button's content; the icon's null description leaves the adjacent text to carry the meaning
     * for accessibility.
     */
    val closeCashButton:
            @Composable
            (RowScope.() -> Unit) = {
        Icon(
            Icons.Filled.Close,
            null,
            modifier = Modifier.size(16.dp),
            tint = AppColors.neutralColor()
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "Cerrar Caja",
            color = AppColors.neutralColor(),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Unlike the button lambdas, this icon has no text beside it, so it carries its own content
     * description.
     */
    val removeRewardIcon:
            @Composable
            (() -> Unit) = {
        Icon(
            Icons.Filled.Clear,
            contentDescription = "Quitar canje",
            modifier = Modifier.size(16.dp),
            tint = AppColors.accentColor()
        )
    }

    /**
     * Uses the larger pairing of an 18dp icon, a 6dp gap and bodyLarge text, against the 16dp, 4dp
     * and labelLarge pairing of the close and empty buttons.
     */
    val redeemPrizeButton:
            @Composable
            (RowScope.() -> Unit) = {
        Icon(
            Icons.Filled.CardGiftcard, contentDescription = null, modifier = Modifier.size(18.dp),
            tint = AppColors.accentColor()
        )
        Spacer(
            modifier = Modifier
                .width(6.dp)
        )
        Text(
            text = "Canjear premio",
            color = AppColors.accentColor(),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * The icon and the text share the danger color, marking the action as destructive.
     */
    val emptyCartButton:
            @Composable
            (RowScope.() -> Unit) = {
        Icon(
            Icons.Filled.Delete,
            null,
            modifier = Modifier.size(16.dp),
            tint = AppColors.dangerColor()
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "Vaciar",
            color = AppColors.dangerColor(),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Same size pairing and accent color as redeemPrizeButton, so the two render as matching rows.
     */
    val identifyCustomerButton:
            @Composable
            (RowScope.() -> Unit) = {
        Icon(
            Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(18.dp),
            tint = AppColors.accentColor()
        )
        Spacer(
            modifier = Modifier
                .width(6.dp)
        )
        Text(
            text = "Identificar cliente",
            color = AppColors.accentColor(),
            style = MaterialTheme.typography.bodyLarge
        )

    }

    /**
     * Same icon as removeRewardIcon; the tint and description are what tell the two removals
     * apart.
     */
    val removeDiscountIcon:
            @Composable
            (() -> Unit) = {
        Icon(
            Icons.Filled.Clear,
            contentDescription = "Quitar descuento",
            modifier = Modifier
                .size(16.dp),
            tint = AppColors.discountColor()
        )
    }

    /**
     * Declared with a ColumnScope receiver but emits only one Row, which fills the column's width
     * and carries its own padding.
     */
    val discountCard:
            @Composable
            (ColumnScope.() -> Unit) = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decorative, so it has no description; the label text names the row.
            Icon(
                imageVector = Icons.Filled.Percent,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = AppColors.neutralColor()
            )
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) resolves through the Row's RowScope and lets the label take all the width
            // left over, which pushes the arrow icon to the row's end.
            Text(
                text = "Descuento",
                color = AppColors.neutralColor(),
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.weight(1f)

            )
            // Has no size modifier, so this icon keeps Material's default icon size rather than
            // the 18dp used by the leading icon.
            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = AppColors.neutralColor()
            )
        }
    }

    /**
     * This lambda and the two after it take no receiver, so they fit slots typed () -> Unit, such
     * as a text field's label, placeholder or icon.
     */
    val orderNameLabel:
            @Composable
            (() -> Unit) = {
        Text("Nombre de orden (opcional)")
    }

    val namePlaceholder:
            @Composable
            (() -> Unit) = {
        Text("Ej. Carlos")
    }

    val orderNameIcon:
            @Composable
            (() -> Unit) = {
        Icon(Icons.Filled.Edit, contentDescription = null, tint = AppColors.neutralColor())
    }

    /**
     * Matches AnimatedContent's content signature: each targetState is the already formatted total
     * string, shown bold in the total color, and the receiver scope goes unused.
     */
    val totalContent: @Composable AnimatedContentScope.(targetState: String) -> Unit = { total ->
        Text(
            text = total,
            color = AppColors.totalColor(),
            fontWeight = FontWeight.Bold,
            style = AppTypography.totalStyle()
        )
    }


}

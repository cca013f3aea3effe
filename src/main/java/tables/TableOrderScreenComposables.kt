/*
 * Keeps the table order screen's static icons, labels and placeholders as composable lambdas on an
 * object, so each is created once and every caller reuses the same instance. Several take a
 * LazyItemScope receiver, so they can be passed straight in as lazy list item content: a
 * previous-rounds header, a spacer, a current-round header and a prompt to add catalog products.
 * The rest are icons for back navigation, the guest count and the quantity buttons, all tinted
 * from AppColors.
 */
package tables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import theme.AppColors

internal object TableOrderScreenComposables {
    val tableBackButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Volver",
            tint = AppColors.textPrimary
        )
    }

    /**
     * Drawn at 12 dp with no content description, so accessibility services treat it as a small
     * decorative marker.
     */
    val guestsIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Group,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = AppColors.textSecondary()
        )
    }

    val previousRoundsLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Rondas anteriores",
            style = MaterialTheme.typography.labelSmall,
            color = AppColors.textSecondary(),
            modifier = Modifier.padding(bottom = 4.dp)
        )
    }

    /**
     * Adds 12 dp of vertical space between list items.
     */
    val spacerLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(12.dp)
        )
    }

    /**
     * Differs from the previous-rounds header only in its accent color and bold weight, which set
     * the current round apart.
     */
    val currentRoundLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Ronda actual",
            style = MaterialTheme.typography.labelSmall,
            color = AppColors.accent(),
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 4.dp)
        )
    }

    /**
     * The 16 dp size and accent tint match the plus icon below, so the two quantity buttons look
     * alike.
     */
    val minusButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Remove,
            contentDescription = "Menos",
            modifier = Modifier.size(16.dp),
            tint = AppColors.accent()
        )
    }

    val plusButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Mas",
            modifier = Modifier.size(16.dp),
            tint = AppColors.accent()
        )
    }

    /**
     * The Box fills the width and centers the text inside 32 dp of padding on every side.
     */
    val addProductsLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Agrega productos del catalogo",
                color = AppColors.textSecondary()
            )
        }
    }
}

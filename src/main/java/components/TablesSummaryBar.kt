/*
 * Shows a row of four summary cards for a list of restaurant tables: the total table count, the
 * occupied count, the free count and the summed value of open orders as currency. TablesSummaryBar
 * works out each figure from the list and passes it as a string to StatCard, which draws a
 * bordered, rounded card with a bold value over a small label. No state is kept, so the figures
 * are recomputed on every recomposition.
 */
package components

import theme.AppColors
import theme.AppTypography
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.pos.model.RestaurantTable
import app.pos.model.TableStatus
import app.pos.model.formatCurrency

/**
 * Draws one card: a null accent omits the coloured dot, and highlight swaps titleLarge for
 * AppTypography.highlight().
 */
@Composable
fun StatCard(
    value: String,
    label: String,
    modifier: Modifier = Modifier,
    accent: Color? = null,
    highlight: Boolean = false,
) {
    // Clipping comes before background, so the fill follows the rounded shape. Padding comes last,
    // so only the content is inset.
    Column(
        modifier = modifier
            .clip(MaterialTheme.shapes.medium)
            .background(AppColors.surface)
            .border(1.dp, AppColors.outline, MaterialTheme.shapes.medium)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = value,
            style = if (highlight) AppTypography.highlight() else MaterialTheme.typography.titleLarge,
            color = AppColors.value,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(2.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (accent != null) {
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(accent),
                )
            }
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = AppColors.label,
            )
        }
    }
}

@Composable
fun TablesSummaryBar(
    tables: List<RestaurantTable>,
    modifier: Modifier = Modifier,
) {
    // A table in CHECKOUT counts as occupied. A status other than OCCUPIED, CHECKOUT or FREE falls
    // in neither count.
    val occupied = tables.count { it.status == TableStatus.OCCUPIED || it.status == TableStatus.CHECKOUT }
    val free = tables.count { it.status == TableStatus.FREE }
    // Only tables with a non-null openOrder are summed, which is why the !! holds. For example,
    // orders of 12.50 and 7.50 give 20.00. An empty list gives zero.
    val total = tables.filter { it.openOrder != null }.sumOf { it.openOrder!!.totalAmount }

    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        StatCard(
            value = tables.size.toString(),
            label = "Mesas",
            modifier = Modifier.weight(1f),
        )
        StatCard(
            value = occupied.toString(),
            label = "Ocupadas",
            accent = AppColors.occupied,
            modifier = Modifier.weight(1f),
        )
        StatCard(
            value = free.toString(),
            label = "Libres",
            accent = AppColors.free,
            modifier = Modifier.weight(1f),
        )
        // With weights 1, 1, 1 and 1.3 (4.3 in all), this card takes about 30% of the width left
        // after spacing and each other card about 23%.
        StatCard(
            value = formatCurrency(total),
            label = "En mesas",
            highlight = true,
            modifier = Modifier.weight(1.3f),
        )
    }
}

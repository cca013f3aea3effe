/*
 * Renders one modifier group as a card whose header shows whether the group is complete and whose
 * body lists every option as a tappable row. ModifierGroupCard works out the selected count and
 * completion from the shared selectedModifiers list, then hands each option its selected flag and
 * the group's mode to the private ModifierOptionCard. Taps change no state here: each row calls
 * back with the option and the inverse of its current selection, so the caller owns the list, and
 * the card only updates when it recomposes with a new one. Border and background colours animate
 * as that list changes.
 */
package app.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.pos.model.ModifierGroup
import app.pos.model.ModifierOption
import app.pos.model.SelectedModifier
import theme.AccentColor
import theme.BorderColor
import theme.CardColor
import theme.IndicatorBorder
import theme.OptionBackground
import theme.RequiredColor
import theme.SelectedBackground
import theme.SelectedColor
import theme.TextPrimary
import theme.TextSecondary
import app.pos.model.formatCurrency

@Composable
fun ModifierGroupCard(
    group: ModifierGroup,
    selectedModifiers: List<SelectedModifier>,
    onOptionToggled: (ModifierOption, Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Counts only entries whose groupId matches this group, so one list holding picks for many
    // groups can feed every card. An empty list gives 0, which leaves the card not full.
    val selectedCount = selectedModifiers.count { it.groupId == group.id }
    // Multi-select groups are complete once their minimum is reached; single-select after one pick
    val isFull = if (group.isMultiSelect) {
        // A multi-select group with minRequired 0 still needs one pick to count as full. With
        // minRequired 3, two picks give false and three give true. maxAllowed plays no part in
        // isFull.
        selectedCount >= if (group.minRequired > 0) group.minRequired else 1
    } else {
        selectedCount >= 1
    }
    // Over 300 ms the border fades to the accent colour at 35% alpha when full, and back to the
    // plain border colour when it stops being full.
    val cardBorder by animateColorAsState(
        targetValue = if (isFull) AccentColor.copy(alpha = 0.35f) else BorderColor,
        animationSpec = tween(300),
        label = "cardBorder",
    )
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = CardColor),
        border = BorderStroke(1.dp, cardBorder),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = group.name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    color = TextPrimary,
                )
                // The completion icon takes priority over the "Obligatorio" label. Once the group
                // is full, neither that label nor the maximum hint is shown.
                if (isFull) {
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = "Completado",
                        modifier = Modifier.size(18.dp),
                        tint = AccentColor,
                    )
                } else if (group.minRequired > 0) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "Obligatorio",
                        style = MaterialTheme.typography.labelSmall,
                        color = RequiredColor,
                    )
                }

                // The "Máx" hint appears only when maxAllowed is positive and the group is not yet
                // full. A value of zero or below hides it, and a single-select group hides it
                // after one pick.
                if (!isFull && group.maxAllowed > 0) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "Máx: ${group.maxAllowed}",
                        style = MaterialTheme.typography.labelSmall,
                        color = TextSecondary,
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                for (option in group.options) {
                    // Matches on both group id and option id, so the same option id selected under
                    // another group does not mark this row.
                    val isSelected = selectedModifiers.any { it.groupId == group.id && it.optionId == option.id }
                    // The click passes !isSelected as captured in this composition. Nothing here
                    // clears other options in a single-select group or stops picks beyond
                    // maxAllowed.
                    ModifierOptionCard(
                        option = option,
                        selected = isSelected,
                        multiSelect = group.isMultiSelect,
                        onClick = { onOptionToggled(option, !isSelected) },
                    )
                }
            }
        }
    }
}

/**
 * Draws one option as a fixed 56 dp row. When selected, the border colour, background and text
 * weight change, and the border width goes from 1 dp to 2 dp.
 */
@Composable
private fun ModifierOptionCard(option: ModifierOption, selected: Boolean, multiSelect: Boolean, onClick: () -> Unit) {
    val optionBorder by animateColorAsState(
        targetValue = if (selected) SelectedColor else BorderColor,
        animationSpec = tween(200),
        label = "optionBorder",
    )
    val optionBg by animateColorAsState(
        targetValue = if (selected) SelectedBackground else OptionBackground,
        animationSpec = tween(200),
        label = "optionBg",
    )
    // The width switches at once, while both colours animate over 200 ms.
    val borderWidth = (if (selected) 2 else 1).dp
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(56.dp),
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.cardColors(containerColor = optionBg),
        border = BorderStroke(borderWidth, optionBorder),
    ) {
        Row(modifier = Modifier.fillMaxWidth().fillMaxHeight().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The indicator is a 22 dp card that uses the extraSmall shape for multi-select groups
            // and extraLarge for single-select ones. When selected it is filled with SelectedColor
            // and holds a white check. When unselected it is transparent with a 1.5 dp outline.
            if (selected) {
                Card(
                    modifier = Modifier.size(22.dp),
                    shape = if (multiSelect) MaterialTheme.shapes.extraSmall else MaterialTheme.shapes.extraLarge,
                    colors = CardDefaults.cardColors(containerColor = SelectedColor),
                ) {
                    // Centres the 14 dp check inside the 22 dp indicator.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color.White,
                        )
                    }
                }
            } else {
                Card(
                    modifier = Modifier.size(22.dp),
                    shape = if (multiSelect) MaterialTheme.shapes.extraSmall else MaterialTheme.shapes.extraLarge,
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    border = BorderStroke(1.5.dp, IndicatorBorder),
                ) {
                }
            }
            // weight(1f) lets the name fill the remaining width, which pushes any price text to
            // the right edge.
            Text(
                text = option.name,
                modifier = Modifier.weight(1f),
                color = TextPrimary,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.bodyLarge,
            )
            // The surcharge appears only when it is strictly positive, so options with a zero or
            // negative extra show no price. formatCurrency formats the amount and the "+" is added
            // here.
            if (option.extra > 0.0) {
                Text(
                    text = "+" + formatCurrency(option.extra),
                    color = if (selected) AccentColor else TextSecondary,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/*
 * Renders one restaurant table as a tappable card. TableCard picks a status colour, shrinks the
 * card on a spring while a finger is down, and calls onClick when a tap completes. It shows the
 * name, the order total and a StatusChip. For a table that is not free and has an open order, it
 * also shows guests, rounds, a clock from formatElapsed refreshed every second, and a kitchen
 * progress bar fed by countReadyRounds.
 */
package components

import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.pos.model.RestaurantTable
import app.pos.model.Round
import app.pos.model.TableStatus
import app.pos.model.formatCurrency
import kotlinx.coroutines.delay
import theme.CardBorder
import theme.CardSurface
import theme.DisplayFontFamily
import theme.PillShape
import theme.PriceTextStyle
import theme.StatusCheckout
import theme.StatusFree
import theme.StatusOccupied
import theme.TextMuted
import theme.TextPrimary
import theme.TextSecondary

@Composable
private fun StatusChip(status: TableStatus) {
    // Maps each status to a Spanish label and its colour; the when has no else, so a new
    // TableStatus value needs a branch here and in TableCard's colour mapping.
    val (label, statusColor) = when (status) {
        TableStatus.FREE -> "Libre" to StatusFree
        TableStatus.OCCUPIED -> "Ocupada" to StatusOccupied
        TableStatus.CHECKOUT -> "Cobrando" to StatusCheckout
    }
    // The pill uses the same colour twice: a 12% alpha background behind full-strength text.
    Box(
        modifier = Modifier
            .clip(PillShape)
            .background(statusColor.copy(alpha = 0.12f))
            .padding(horizontal = 10.dp, vertical = 3.dp),
    ) {
        Text(
            text = label,
            color = statusColor,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Tarjeta de mesa con animación al tocar y semáforo de color.
 */
@Composable
fun TableCard(
    table: RestaurantTable,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read here during composition, because the pointerInput block below is not composable and
    // cannot read CompositionLocals.
    val haptic = LocalHapticFeedback.current
    // Animación de presionar
    var pressed by remember { mutableStateOf(false) }
    // The gesture block is never restarted, so it reads the latest onClick from here.
    val currentOnClick by rememberUpdatedState(onClick)
    // A damping ratio of 0.5 is below 1, so the spring overshoots a little on its way back to full
    // size after release.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.97f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 300f),
        label = "tableCardScale",
    )

    // Same colours as StatusChip; used only for the 4 dp side stripe.
    val statusColor = when (table.status) {
        TableStatus.FREE -> StatusFree
        TableStatus.OCCUPIED -> StatusOccupied
        TableStatus.CHECKOUT -> StatusCheckout
    }

    // Scale comes before border in the chain, so the border shrinks with the card;
    // pointerInput(Unit) keeps one gesture coroutine for the card's whole life.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .scale(scale)
            .border(
                width = 1.dp,
                color = CardBorder,
                shape = MaterialTheme.shapes.medium
            )
            .pointerInput(Unit) {
                // onPress runs on every touch-down, so the haptic fires before it is known whether
                // the touch becomes a tap. tryAwaitRelease returns on release or cancel, so
                // pressed is reset either way and the card never stays shrunk. onTap fires only
                // for a completed tap.
                detectTapGestures(
                    onPress = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        pressed = true
                        // Espera a que se suelte el toque
                        tryAwaitRelease()
                        pressed = false
                    },
                    onTap = { currentOnClick() },
                )
            },
        shape = MaterialTheme.shapes.medium,
        color = CardSurface,
    ) {
        // Fixed heights: 80 dp for a free table, 110 dp otherwise to leave room for the detail
        // rows.
        Row(
            modifier = Modifier.height(if (table.status == TableStatus.FREE) 80.dp else 110.dp),
        ) {
            // Franja lateral con el color del estado
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(statusColor),
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
            ) {
                // Local copy so the null checks below can smart-cast order to non-null.
                val order = table.openOrder

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = table.displayName,
                        color = TextPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = DisplayFontFamily,
                    )
                    // The total appears whenever an order exists, even on a FREE table, while the
                    // detail rows further down also require a non-FREE status.
                    if (order != null) {
                        Text(
                            text = formatCurrency(order.totalAmount),
                            color = TextPrimary,
                            style = PriceTextStyle,
                        )
                    }
                }

                Spacer(modifier = Modifier.height(6.dp))
                StatusChip(status = table.status)

                // Guests, rounds, clock and kitchen bar need both an order and a non-free status.
                if (order != null && table.status != TableStatus.FREE) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(3.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                imageVector = Icons.Default.Group,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = TextMuted,
                            )
                            Text(
                                text = "${order.guestCount}",
                                color = TextSecondary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        Text(
                            text = "${order.roundCount} rondas",
                            color = TextSecondary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        // The text is recomputed every second while the card is shown, and at
                        // once when the order's opening time changes.
                        val elapsed by produceState(formatElapsed(order.openedAt), order.openedAt) {
                            // The loop ends only through cancellation at delay, which happens when
                            // the card leaves composition or openedAt changes.
                            while (true) {
                                delay(1_000)
                                value = formatElapsed(order.openedAt)
                            }
                        }
                        // formatElapsed returns an empty string when it cannot parse the time,
                        // which hides the clock and its icon.
                        if (elapsed.isNotEmpty()) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(3.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Schedule,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = TextMuted,
                                )
                                Text(
                                    text = elapsed,
                                    color = TextSecondary,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }

                    // KDS indicator
                    val readyCount = remember(order.rounds) { countReadyRounds(order.rounds) }
                    // Null means there are no rounds, or no round carries a kitchen status, so the
                    // bar is omitted. The count is remembered per rounds list and recomputed only
                    // when that list changes.
                    if (readyCount != null) {
                        Spacer(modifier = Modifier.height(6.dp))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Fraction of ready rounds, e.g. 2 ready of 5 gives 0.4; second is
                            // never zero because an empty list yields null.
                            LinearProgressIndicator(
                                progress = { readyCount.first / readyCount.second.toFloat() },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(4.dp)
                                    .clip(PillShape),
                                color = StatusFree,
                                trackColor = CardBorder,
                            )
                            // Shown as ready/total, e.g. "2/5".
                            Text(
                                text = "${readyCount.first}/${readyCount.second}",
                                color = TextMuted,
                                fontSize = 10.sp,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Cuenta rondas listas vs total para KDS indicator.
 */
private fun countReadyRounds(rounds: List<Round>): Pair<Int, Int>? {
    // Returns early on an empty list, so the bar never divides by a zero total.
    if (rounds.isEmpty()) return null
    val total = rounds.size
    // Only "ready" and "delivered" count as done; rounds with a null or any other status still add
    // to the total. E.g. statuses "ready", null, "delivered" give 2 to 3.
    val ready = rounds.count { it.kdsStatus in listOf("ready", "delivered") }
    val hasKds = rounds.any { it.kdsStatus != null }
    // If every round has a null kitchen status, the function returns null rather than showing 0/n.
    if (!hasKds) return null
    return ready to total
}

/**
 * Formatea tiempo transcurrido desde la apertura de la orden.
 * Parsea ISO 8601 y calcula diferencia con ahora.
 */
private fun formatElapsed(openedAt: String): String {
    return try {
        // Parsear ISO 8601
        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
        sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
        // take(19) keeps only "yyyy-MM-ddTHH:mm:ss", dropping fractional seconds and any zone
        // suffix; the remaining time is read as UTC. A null parse result also yields an empty
        // string.
        val date = sdf.parse(openedAt.take(19)) ?: return ""
        val now = java.util.Date()
        // Milliseconds between now on the device clock and the opening time.
        val diffMs = now.time - date.time
        // Integer division truncates toward zero: 3,599,999 ms is 59 minutes and shows "59m".
        // 7,500,000 ms is 125 minutes and shows "2h 5m" through the hour branch.
        val minutes = (diffMs / 60000).toInt()
        if (minutes < 60) "${minutes}m"
        else "${minutes / 60}h ${minutes % 60}m"
    } catch (_: Exception) {
        ""
    }
}

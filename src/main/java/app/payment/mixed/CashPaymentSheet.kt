/*
 * Renders the cash step of a payment: a header with the total, quick-amount chips, an optional
 * keypad for a typed amount, a status box showing change or the missing amount, and a confirm
 * button. Money values (total, received, change) come from the caller, and every choice or
 * keystroke is reported back through onCashAmountChanged, so the caller must feed the new received
 * and change values back in for the display to update. The panel itself only keeps whether keypad
 * entry is open and the typed text. Chips and keypad keys share the same press-to-shrink spring
 * animation.
 */
package app.payment.mixed

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import util.MoneyFormatter
import theme.AccentColor
import theme.AmountDisplayStyle
import theme.AmountTextStyle
import theme.BorderColor
import theme.ChipBackground
import theme.ChipShape
import theme.ConfirmGradientEnd
import theme.ConfirmGradientStart
import theme.DisabledColor
import theme.ErrorColor
import theme.OnAccentColor
import theme.SuccessBackground
import theme.SuccessColor
import theme.SurfaceInput
import theme.TextMuted
import theme.TextPrimary
import theme.TextSecondary

private val quickAmounts = listOf(50, 100, 200, 500)

/**
 * The "⌫" label is a sentinel: CompactNumericKeypad routes it to backspace and CompactKeypadButton
 * draws an icon for it, so renaming it means changing both checks.
 */
private val keypadRows = listOf(
    listOf("1", "2", "3"),
    listOf("4", "5", "6"),
    listOf("7", "8", "9"),
    listOf(".", "0", "⌫")
)

/**
 * Coverage is judged here as received >= total, but change is displayed exactly as passed in and
 * never recomputed. Example: total 180 and received 200 shows "Cambio:" with the caller's change
 * value; received 150 shows "Falta:" with missing = 30.
 */
@Composable
internal fun CashPanelContent(
    total: Double,
    received: Double,
    change: Double,
    onCashAmountChanged: (Double) -> Unit,
    onConfirm: () -> Unit,
    onBack: () -> Unit
) {
    // Goes negative once received exceeds total, but it is only displayed in the not-covered
    // branch.
    val missing = total - received
    val covered = received >= total

    // Held with remember, so entry mode and typed text reset whenever this composable leaves
    // composition; received itself lives with the caller.
    var amountEntryOpen by remember { mutableStateOf(false) }
    var amountText by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxWidth(1f)
            .verticalScroll(rememberScrollState())
            .padding(top = 4.dp, bottom = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(1f)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(40.dp)) {
                Icon(Icons.Default.ArrowBack, contentDescription = null)
            }
            Text(
                "Efectivo",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = TextPrimary
            )
            Spacer(modifier = Modifier.weight(1f))
            Text(
                MoneyFormatter.format(total),
                style = AmountTextStyle,
                color = SuccessColor
            )
            Spacer(modifier = Modifier.width(12.dp))
        }
        Spacer(modifier = Modifier.height(6.dp))

        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // A chip is highlighted only when keypad entry is closed and received equals it
            // exactly, so typing 100 on the keypad leaves the $100 chip unhighlighted.
            items(quickAmounts) { amount ->
                val isSelected = !amountEntryOpen && received == amount.toDouble()
                // Choosing a denomination closes the keypad and clears the typed text, so
                // reopening "Otro" starts from a blank entry.
                DenominationChip(
                    value = amount,
                    selected = isSelected,
                    onClick = {
                        amountEntryOpen = false
                        amountText = ""
                        onCashAmountChanged(amount.toDouble())
                    }
                )
            }
            item {
                // Opening custom entry resets received to 0.0, so the status box shows the full
                // total as missing until digits are typed.
                CustomAmountChip(
                    selected = amountEntryOpen,
                    onClick = {
                        amountEntryOpen = true
                        amountText = ""
                        onCashAmountChanged(0.0)
                    }
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))

        if (amountEntryOpen) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .padding(horizontal = 16.dp)
                    .clip(MaterialTheme.shapes.medium)
                    .background(SurfaceInput)
                    .border(
                        1.dp,
                        if (amountText.isNotEmpty()) AccentColor else BorderColor,
                        MaterialTheme.shapes.medium
                    )
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                // An empty entry shows a muted "$0" placeholder; the border above also switches to
                // the accent color once any character is typed.
                Text(
                    if (amountText.isEmpty()) "$0" else "$" + amountText,
                    color = if (amountText.isEmpty()) TextMuted else TextPrimary,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    style = AmountDisplayStyle.copy(fontSize = 28.sp)
                )
            }
            Spacer(modifier = Modifier.height(6.dp))
            // Each accepted key rebuilds the text and reports its parsed value immediately, so the
            // status box and confirm button follow every keystroke.
            CompactNumericKeypad(
                onKey = { digit ->
                    // At most 6 characters, one decimal point and two decimals
                    if (amountText.length < 6) {
                        // A second decimal point is rejected outright.
                        if (digit == "." && amountText.contains(".")) return@CompactNumericKeypad
                        if (amountText.contains(".")) {
                            // This counts the point plus the digits after it. For "12.34", indexOf
                            // is 2 and length is 5, giving 3, so further digits are refused;
                            // "12.3" gives 2, so one more digit is still allowed.
                            val decimals = amountText.length - amountText.indexOf(".")
                            if (decimals > 2 && digit != ".") return@CompactNumericKeypad
                        }
                        // A leading point is refused, so the text always starts with a digit;
                        // leading zeros such as "007" are accepted and parse to 7.0.
                        if (digit == "." && amountText.isEmpty()) return@CompactNumericKeypad
                        amountText += digit
                        // A trailing point such as "12." still parses to 12.0; the 0.0 fallback
                        // only applies if parsing fails.
                        val newAmount = amountText.toDoubleOrNull() ?: 0.0
                        onCashAmountChanged(newAmount)
                    }
                },
                onBackspace = {
                    if (amountText.isNotEmpty()) {
                        // Deleting the last character leaves an empty string, which parses to null
                        // and is reported as 0.0.
                        amountText = amountText.dropLast(1)
                        val newAmount = amountText.toDoubleOrNull() ?: 0.0
                        onCashAmountChanged(newAmount)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .padding(horizontal = 16.dp)
            )
            Spacer(modifier = Modifier.height(8.dp))
        }

        // Red tint and "Falta:" while received is short of total, green and "Cambio:" once it
        // covers it.
        Box(
            modifier = Modifier
                .fillMaxWidth(1f)
                .padding(horizontal = 16.dp)
                .clip(MaterialTheme.shapes.medium)
                .background(if (covered) SuccessBackground else ErrorColor.copy(alpha = 0.1f))
                .border(1.dp, if (covered) SuccessColor else ErrorColor, MaterialTheme.shapes.medium)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    if (covered) "Cambio:" else "Falta:",
                    color = if (covered) SuccessColor else ErrorColor,
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    if (covered) MoneyFormatter.format(change) else MoneyFormatter.format(missing),
                    color = if (covered) SuccessColor else ErrorColor,
                    style = AmountTextStyle
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))

        // Drives a slight 0.98 shrink while the confirm button is pressed, using the same spring
        // as the chips.
        var submitHeld by remember { mutableStateOf(false) }
        val scale by animateFloatAsState(
            targetValue = if (submitHeld) 0.98f else 1f,
            animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
            label = "confirmBtnScale"
        )
        Box(
            modifier = Modifier
                .fillMaxWidth(1f)
                .padding(horizontal = 16.dp)
                .height(48.dp)
                .scale(scale)
                .clip(MaterialTheme.shapes.medium)
                .background(
                    if (covered) {
                        // The gradient marks the enabled state; when not covered, a flat gradient
                        // of DisabledColor is used instead.
                        Brush.linearGradient(listOf(ConfirmGradientStart, ConfirmGradientEnd))
                    } else {
                        Brush.linearGradient(listOf(DisabledColor, DisabledColor))
                    }
                )
                .pointerInput(covered) {
                    // Only react to taps once the received amount covers the total
                    if (covered) {
                        // onPress marks the button held, suspends in tryAwaitRelease until the
                        // pointer lifts or the gesture is cancelled, then clears it; onTap fires
                        // only for a completed tap.
                        detectTapGestures(
                            onPress = {
                                submitHeld = true
                                tryAwaitRelease()
                                submitHeld = false
                            },
                            onTap = { onConfirm() }
                        )
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                "Confirmar pago " + MoneyFormatter.format(total),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = if (covered) OnAccentColor else TextMuted
            )
        }
    }
}

/**
 * Lays out keypadRows as equal-weight buttons and sends every label to onKey as a string, except
 * the backspace sentinel, which goes to onBackspace.
 */
@Composable
private fun CompactNumericKeypad(
    onKey: (String) -> Unit,
    onBackspace: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        keypadRows.forEach { rowKeys ->
            Row(
                modifier = Modifier.fillMaxWidth(1f),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                rowKeys.forEach { key ->
                    CompactKeypadButton(
                        label = key,
                        onClick = {
                            if (key == "⌫") onBackspace() else onKey(key)
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/**
 * Shrinks to 0.93 while held and calls onClick on a completed tap; the gesture detector is
 * installed once because it is keyed on Unit.
 */
@Composable
private fun CompactKeypadButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    var keypadHeld by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(
        targetValue = if (keypadHeld) 0.93f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "keypadBtnScale"
    )

    Box(
        modifier = modifier
            .height(44.dp)
            .scale(scale)
            .clip(RoundedCornerShape(8.dp))
            .background(SurfaceInput)
            .pointerInput(Unit) {
                detectTapGestures(
                    onPress = {
                        keypadHeld = true
                        tryAwaitRelease()
                        keypadHeld = false
                    },
                    onTap = { onClick() }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // Only the backspace sentinel is drawn as an icon, with a content description; every other
        // label is drawn as text.
        if (label == "⌫") {
            Icon(
                Icons.Default.Backspace,
                contentDescription = "Borrar",
                modifier = Modifier.size(20.dp),
                tint = TextSecondary
            )
        } else {
            Text(
                label,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Medium,
                color = TextPrimary
            )
        }
    }
}

/**
 * Opens free entry; the caller decides what selecting it does to the amount.
 */
@Composable
private fun CustomAmountChip(selected: Boolean, onClick: () -> Unit) {
    AnimatedChip(
        label = "Otro",
        selected = selected,
        onClick = onClick
    )
}

/**
 * The label "$$value" is a literal dollar sign followed by the template, so 100 renders as "$100".
 */
@Composable
private fun DenominationChip(
    value: Int,
    selected: Boolean,
    onClick: () -> Unit
) {
    AnimatedChip(
        label = "$$value",
        selected = selected,
        onClick = onClick
    )
}

/**
 * The selected state animates the background and text colors over 150 ms, while the press animates
 * scale with a spring, so selection and touch feedback run independently.
 */
@Composable
private fun AnimatedChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    var chipPressed by remember { mutableStateOf(false) }

    val scale by animateFloatAsState(
        targetValue = if (chipPressed) 0.93f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "chipScale"
    )

    val bgColor by animateColorAsState(
        targetValue = if (selected) AccentColor else ChipBackground,
        animationSpec = tween(durationMillis = 150),
        label = "chipBg"
    )

    val textColor by animateColorAsState(
        targetValue = if (selected) OnAccentColor else TextSecondary,
        animationSpec = tween(durationMillis = 150),
        label = "chipText"
    )

    Box(
        modifier = Modifier
            .height(44.dp)
            .scale(scale)
            .clip(ChipShape)
            .background(bgColor)
            .then(if (!selected) Modifier.border(1.dp, BorderColor, ChipShape) else Modifier)
            .pointerInput(Unit) {
                // As with the keypad keys, held state covers the press from touch until release or
                // cancellation, and onClick runs only when the tap completes.
                detectTapGestures(
                    onPress = {
                        chipPressed = true
                        tryAwaitRelease()
                        chipPressed = false
                    },
                    onTap = {
                        onClick()
                    }
                )
            }
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyLarge,
            color = textColor
        )
    }
}

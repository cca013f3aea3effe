/*
 * A cash-payment panel for Compose that shows the amount due and lets the cashier choose what was
 * handed over: the exact amount, one of the fixed bills, or a custom figure typed on an on-screen
 * keypad. TableCashInput keeps two state values, the selection code and the typed text. On every
 * recomposition it derives the received amount, the change and whether payment is possible from
 * them. Keypad keys pass through handleKeypadInput, which writes the new text back through a
 * callback. DenomChip and KeypadButton share the same press-scale and haptic behaviour and only
 * report completed taps through onClick.
 */
package components

import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import androidx.compose.animation.core.Spring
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.pos.model.formatCurrency
import app.components.AppButton
import app.components.ButtonVariant

/**
 * Each value becomes a chip labelled with a "$" prefix and also serves as its own selection code,
 * so values must be positive to reach the "> 0" branches and must differ from one another, or two
 * chips would highlight together.
 */
val denominations = listOf(50, 100, 200, 500)

/**
 * Each label is passed unchanged to handleKeypadInput and KeypadButton, so "." and "⌫" must match
 * the literal strings those functions compare against.
 */
private val keypadRows = listOf(
    listOf("1", "2", "3"),
    listOf("4", "5", "6"),
    listOf("7", "8", "9"),
    listOf(".", "0", "⌫")
)

@Composable
fun TableCashInput(
    amount: Double,
    onConfirm: (Double) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // 0 = exact amount, -1 = custom amount typed on the keypad, > 0 = selected denomination
    var selectedDenomination by remember { mutableIntStateOf(0) }
    // Raw keypad text, kept as a string so partial entries like a trailing dot survive between
    // keystrokes; every chip tap clears it, so entering custom mode always starts empty.
    var typedInput by remember { mutableStateOf("") }

    val isCustom = selectedDenomination == -1
    // Derives the amount received for the current mode; in custom mode an empty or unparseable
    // string counts as 0.0, so "Cobrar" stays disabled until enough is typed for any positive
    // amount due.
    val parsedInput = when {
        isCustom -> typedInput.toDoubleOrNull() ?: 0.0
        selectedDenomination > 0 -> selectedDenomination.toDouble()
        else -> amount
    }

    // With amount 340 and the 500 chip, change is 160 and isValid is true; with the 200 chip,
    // change is clamped to 0 and isValid is false; "Exacto" gives change 0 and isValid true.
    val change = (parsedInput - amount).coerceAtLeast(0.0)
    val isValid = parsedInput >= amount

    Column(modifier = modifier) {
        Text("Monto a cobrar", color = AppColors.secondary, style = MaterialTheme.typography.bodyMedium)
        Text(formatCurrency(amount), color = AppColors.text, style = AppTypography.amount())

        Spacer(Modifier.height(16.dp))

        // Denomination quick select
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Code 0 selects the exact amount, so parsedInput equals amount and no change panel
            // appears.
            item {
                DenomChip(
                    label = "Exacto",
                    isSelected = selectedDenomination == 0,
                    onClick = { selectedDenomination = 0; typedInput = "" }
                )
            }
            // Stores the bill value itself as the selection code; the label template renders 100
            // as "$100".
            items(denominations) { denomination ->
                DenomChip(
                    label = "$$denomination",
                    isSelected = selectedDenomination == denomination,
                    onClick = { selectedDenomination = denomination; typedInput = "" }
                )
            }
            // Code -1 switches to keypad entry; the edit icon goes through the content slot, and
            // its tint follows isCustom so it contrasts with the chip background.
            item {
                DenomChip(
                    label = "Otro",
                    isSelected = isCustom,
                    onClick = { selectedDenomination = -1; typedInput = "" },
                    content = {
                        Icon(
                            Icons.Default.Edit,
                            null,
                            Modifier.height(14.dp),
                            tint = if (isCustom) AppColors.onPrimary else AppColors.secondary
                        )
                    }
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // Three layouts follow from the selection code: keypad entry for -1, a read-only received
        // box for a bill, and nothing extra for the exact amount.
        if (isCustom) {
            // Typed amount display
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(MaterialTheme.shapes.medium)
                    .border(
                        1.dp,
                        if (typedInput.isNotEmpty()) AppColors.primary else AppColors.Border,
                        MaterialTheme.shapes.medium
                    )
                    .background(AppColors.card)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // Shows a grey placeholder while nothing is typed and otherwise the raw text, so a
                // trailing dot stays visible.
                Text(
                    text = if (typedInput.isEmpty()) "$ 0.00" else "$ $typedInput",
                    color = if (typedInput.isEmpty()) AppColors.secondary else AppColors.text,
                    style = AppTypography.amount()
                )
            }

            Spacer(Modifier.height(12.dp))

            // Keypad
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Every key gets weight 1f, so the three keys in a row split the width equally.
                keypadRows.forEach { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The current text goes into handleKeypadInput, and the setter lambda
                        // writes any accepted result back to typedInput, which recomposes the
                        // display and the derived totals.
                        row.forEach { key ->
                            KeypadButton(
                                label = key,
                                onClick = { handleKeypadInput(key, typedInput) { typedInput = it } },
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            }
        } else if (selectedDenomination > 0) {
            // Confirms which bill was chosen, formatted the same way as the amount due.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(MaterialTheme.shapes.medium)
                    .background(AppColors.key)
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Monto recibido", color = AppColors.secondary, style = MaterialTheme.typography.bodySmall)
                    Text(formatCurrency(parsedInput), color = AppColors.text, style = AppTypography.amount())
                }
            }
        }

        // Change
        if (isValid && parsedInput > amount) {
            // Shown only when the received amount is strictly greater than the amount due, so
            // exact payments show no change row.
            Spacer(Modifier.height(12.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(MaterialTheme.shapes.small)
                    .background(AppColors.SuccessLight)
                    .border(1.dp, AppColors.success, MaterialTheme.shapes.small)
                    .padding(12.dp)
            ) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("Cambio:", color = AppColors.text, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        formatCurrency(change),
                        color = AppColors.success,
                        fontWeight = FontWeight.Black,
                        style = AppTypography.amountLarge()
                    )
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Main action buttons
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AppButton("Cancelar", onBack, Modifier.weight(1f), ButtonVariant.Ghost)
            // Enabled only when isValid; the callback receives the amount tendered, not the
            // change, so the caller must subtract if it needs change.
            AppButton("Cobrar", { onConfirm(parsedInput) }, Modifier.weight(1f), ButtonVariant.Success, isValid)
        }
    }
}

// Applies a keypad key to the typed amount: at most 6 characters and 2 decimals
private fun handleKeypadInput(key: String, current: String, onUpdate: (String) -> Unit) {
    // Rejected keys return without calling onUpdate, so the state stays unchanged. "⌫" on empty
    // text does nothing. "." is ignored on empty text or when a dot already exists. Digits are
    // refused once the text has 6 characters or 2 decimals, so "12.34" plus "5" is refused.
    when (key) {
        "⌫" -> if (current.isNotEmpty()) onUpdate(current.dropLast(1))
        "." -> if (!current.contains(".") && current.isNotEmpty()) onUpdate("$current.")
        else -> {
            // The cap counts the dot, so "1234.5" is already full and accepts no further digit.
            if (current.length >= 6) return
            val decimals = current.substringAfter(".", "")
            // substringAfter returns "" when there is no dot, so the decimal check only applies
            // once a dot exists.
            if (current.contains(".") && decimals.length >= 2) return
            onUpdate(current + key)
        }
    }
}

/**
 * A selection chip with an optional leading slot; it reports only completed taps and keeps its own
 * press state for the shrink animation.
 */
@Composable
private fun DenomChip(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    content: @Composable (() -> Unit)? = null
) {
    val haptic = LocalHapticFeedback.current
    var isPressed by remember { mutableStateOf(false) }
    // Springs between full size and 0.93 while the finger is down, which gives a bouncy press
    // feedback.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.93f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMediumLow),
        label = "denomScale"
    )

    // Scale comes first so the whole chip, including its border, shrinks; selected chips get a
    // solid fill, unselected ones a card background with a border.
    Box(
        modifier = Modifier
            .scale(scale)
            .height(44.dp)
            .clip(AppShapes.chip)
            .then(
                if (isSelected) Modifier.background(AppColors.primary)
                else Modifier.background(AppColors.card).border(1.dp, AppColors.Border, AppShapes.chip)
            )
            .pointerInput(Unit) {
                // onPress fires haptics at touch-down and holds isPressed until tryAwaitRelease
                // returns, which it does on both release and cancel, so the chip always springs
                // back; onTap runs onClick only for a completed tap.
                detectTapGestures(
                    onPress = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        isPressed = true
                        tryAwaitRelease()
                        isPressed = false
                    },
                    onTap = { onClick() }
                )
            }
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Optional leading content is drawn before the label, 4dp apart.
            content?.invoke()
            Text(
                text = label,
                color = if (isSelected) AppColors.onPrimary else AppColors.secondary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}

/**
 * A keypad key using the same press pattern as DenomChip; the caller's modifier is applied first
 * so the row's weight sizes the key.
 */
@Composable
private fun KeypadButton(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val haptic = LocalHapticFeedback.current
    var isPressed by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.93f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMediumLow),
        label = "keyScale"
    )

    Box(
        modifier = modifier
            .height(44.dp)
            .scale(scale)
            .clip(RoundedCornerShape(8.dp))
            .background(AppColors.key)
            .pointerInput(Unit) {
                detectTapGestures(
                    onPress = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        isPressed = true
                        tryAwaitRelease()
                        isPressed = false
                    },
                    onTap = { onClick() }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // The backspace label becomes an icon with the description "Borrar"; every other label is
        // drawn as centred bold text.
        if (label == "⌫") {
            Icon(Icons.AutoMirrored.Filled.Backspace, "Borrar", Modifier.height(18.dp), tint = AppColors.secondary)
        } else {
            Text(
                label,
                color = AppColors.text,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

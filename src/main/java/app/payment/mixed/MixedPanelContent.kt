/*
 * Renders the mixed-payment step: two method dropdowns, an amount field for the first method, the
 * computed rest for the second, and a cash-received field when either method is cash. State lives
 * in four remembered values, which each recomposition parses into amount1, amount2, cashLeg and
 * received; ready decides whether the confirm button is enabled. onConfirm receives both methods,
 * both amounts and the parsed received value, and onBack only calls back.
 */
package app.payment.mixed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.components.AppButton
import app.components.ButtonVariant
import app.pos.model.PaymentMethod
import theme.AmountTextStyle
import theme.SuccessColor
import theme.TextPrimary
import util.MoneyFormatter
import kotlin.math.round

// Métodos que se pueden combinar (la terminal necesita su propia orden de cobro).
private val mixedMethods = listOf(PaymentMethod.CASH, PaymentMethod.CARD, PaymentMethod.TRANSFER)

/**
 * Pago mixto: dos métodos distintos; el segundo cubre el resto del total. Si un método es efectivo
 * se pide lo recibido, que debe cubrir esa parte.
 */
@Composable
internal fun MixedPanelContent(
    total: Double,
    onConfirm: (PaymentMethod, Double, PaymentMethod, Double, Double?) -> Unit,
    onBack: () -> Unit,
) {
    // Both methods start unselected and both texts start empty, so the button starts disabled.
    var method1 by remember { mutableStateOf<PaymentMethod?>(null) }
    var method2 by remember { mutableStateOf<PaymentMethod?>(null) }
    var amount1Text by remember { mutableStateOf("") }
    var receivedText by remember { mutableStateOf("") }

    // Empty or unparsable text, such as "1.2.3", counts as 0, which keeps the step not ready.
    val amount1 = amount1Text.toDoubleOrNull() ?: 0.0
    // The rest is rounded to cents. For example, total 250 with amount1 "100.5" gives round(14950)
    // / 100 = 149.5. If amount1 is above the total, the rest is negative.
    val amount2 = round((total - amount1) * 100) / 100
    // Compares CASH with method1 first, then method2, so cashLeg is the amount paid in cash, or
    // null when neither method is cash.
    val cashLeg = when (PaymentMethod.CASH) {
        method1 -> amount1
        method2 -> amount2
        else -> null
    }
    val received = receivedText.toDoubleOrNull()
    // Example: total 300, cash 200 plus card gives a rest of 100 and a cashLeg of 200, so received
    // must be at least 200. The same method twice, or a zero or negative part, keeps the button
    // disabled.
    val ready = method1 != null && method2 != null && method1 != method2 && amount1 > 0 && amount2 > 0 &&
        (cashLeg == null || (received ?: 0.0) >= cashLeg)

    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = MixedPaymentSheetComposables.backButtonLambda)
            Text("Pago mixto", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = TextPrimary)
            Spacer(Modifier.weight(1f))
            Text(MoneyFormatter.format(total), style = AmountTextStyle, color = SuccessColor)
            Spacer(Modifier.width(12.dp))
        }
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            MethodDropdown(method1, MixedPaymentSheetComposables.selectMethodLambda) { method1 = it }
            OutlinedTextField(
                value = amount1Text,
                onValueChange = { amount1Text = it.filter { c -> c.isDigit() || c == '.' } },
                modifier = Modifier.fillMaxWidth(),
                label = MixedPaymentSheetComposables.firstAmountLabelLambda,
                prefix = MixedPaymentSheetComposables.currencySymbolLambda,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
            MethodDropdown(method2, MixedPaymentSheetComposables.selectMethodSecondLambda) { method2 = it }
            // Only the label is clamped at 0; amount2 itself stays negative and blocks ready.
            Text("Resto: " + MoneyFormatter.format(amount2.coerceAtLeast(0.0)), color = TextPrimary)
            // The received field shows only while a method is cash. Its text is kept when cash is
            // deselected and comes back if cash is chosen again.
            if (cashLeg != null) {
                OutlinedTextField(
                    value = receivedText,
                    onValueChange = { receivedText = it.filter { c -> c.isDigit() || c == '.' } },
                    modifier = Modifier.fillMaxWidth(),
                    label = MixedPaymentSheetComposables.receivedLambda,
                    prefix = MixedPaymentSheetComposables.receivedSymbolLambda,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
            }
            AppButton(
                text = "Confirmar pago " + MoneyFormatter.format(total),
                onClick = { onConfirm(method1!!, amount1, method2!!, amount2, received) },
                modifier = Modifier.fillMaxWidth(),
                variant = ButtonVariant.Success,
                enabled = ready,
            )
        }
    }
}

/**
 * Read-only dropdown for choosing a payment method. It shows the selected label, lists
 * mixedMethods, and reports each choice through onSelect before closing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MethodDropdown(selected: PaymentMethod?, label: @Composable () -> Unit, onSelect: (PaymentMethod) -> Unit) {
    // Each dropdown keeps its own open flag, so the two menus open and close independently.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The field is read-only and anchors the menu; with no selection it shows an empty value
        // under the label.
        OutlinedTextField(
            value = selected?.label ?: "",
            onValueChange = {},
            readOnly = true,
            label = label,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Both dropdowns offer the same three methods, so the same one can be picked twice;
            // ready rejects that pair.
            mixedMethods.forEach { m ->
                DropdownMenuItem(text = { Text(m.label) }, onClick = { onSelect(m); expanded = false })
            }
        }
    }
}

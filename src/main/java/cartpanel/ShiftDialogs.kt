/*
 * Two cash-count dialogs, one to open a shift and one to close it, share the private
 * CashCountDialog. That dialog holds the typed amount and enables confirm only while the amount
 * parses as a number and no load is running. It then hands the parsed Double to the caller. The
 * open dialog passes its slots straight through. The close dialog first asks the caller to load
 * the shift's sales summary, then fills the optional summary slot with four label/value rows above
 * the field. Loading and error come from the caller, so the only state the dialogs keep is the
 * field's text.
 */
package cartpanel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.pos.model.Shift
import app.pos.model.formatCurrency
import theme.AppColors

/** Apertura de caja: pide el efectivo inicial del turno. */
@Composable
fun OpenShiftDialog(loading: Boolean, error: String?, onOpen: (Double) -> Unit, onDismiss: () -> Unit) = CashCountDialog(
    ShiftDialogsComposables.shiftIconLambda, ShiftDialogsComposables.openingTitleLambda, ShiftDialogsComposables.initialCashLabelLambda,
    ShiftDialogsComposables.currencySymbolLabelLambda, ShiftDialogsComposables.initialCurrencyCodeLambda,
    ShiftDialogsComposables.openCajaButtonLambda, loading, error, onOpen, onDismiss,
)

/**
 * Cierre de caja: carga al abrirse el resumen de ventas del turno (el esperado sale de él),
 * lo muestra y pide el efectivo contado.
 */
@Composable
fun CloseShiftDialog(
    shift: Shift,
    summary: PosViewModel.ShiftSalesSummary,
    loading: Boolean,
    error: String?,
    onLoadSummary: () -> Unit,
    onClose: (Double) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on shift.id, so the load runs once when the dialog enters composition. It runs again
    // only if a different shift is passed; recompositions caused by loading or error changes don't
    // repeat it.
    LaunchedEffect(shift.id) { onLoadSummary() }
    CashCountDialog(
        ShiftDialogsComposables.closeShiftIconLambda, ShiftDialogsComposables.cashCloseTitleLambda, ShiftDialogsComposables.countedCashLabelLambda,
        ShiftDialogsComposables.counterCurrencySymbolLambda, ShiftDialogsComposables.currencyCodeLabelLambda,
        ShiftDialogsComposables.closeCajaButtonLambda, loading, error, onClose, onDismiss,
    ) {
        // These rows show whatever summary the caller passes. Once the loaded summary reaches the
        // caller's state, the dialog recomposes with the new figures.
        SummaryLine("Ventas", summary.salesCount.toString())
        SummaryLine("Total vendido", formatCurrency(summary.totalSales))
        SummaryLine("Efectivo inicial", formatCurrency(shift.openingCash))
        // The expected figure is derived by the summary from the shift's opening cash, so it uses
        // the same opening amount shown one line above.
        SummaryLine("Efectivo esperado", formatCurrency(summary.expectedCash(shift.openingCash)))
    }
}

@Composable
private fun SummaryLine(label: String, value: String) {
    // SpaceBetween pins the label to the start and the value to the end of the full-width row.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = AppColors.secondaryText(), style = MaterialTheme.typography.bodyMedium)
        Text(value, color = AppColors.primaryText(), style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun CashCountDialog(
    icon: @Composable () -> Unit,
    title: @Composable () -> Unit,
    label: @Composable () -> Unit,
    symbol: @Composable () -> Unit,
    currency: @Composable () -> Unit,
    confirmContent: @Composable RowScope.() -> Unit,
    loading: Boolean,
    error: String?,
    onConfirm: (Double) -> Unit,
    onDismiss: () -> Unit,
    summary: @Composable () -> Unit = {},
) {
    // Plain remember keeps the typed text across recompositions, but it starts empty again
    // whenever the dialog re-enters composition.
    var amount by remember { mutableStateOf("") }
    // This is null for empty or unparsable text, which keeps confirm disabled. For example, "12.5"
    // gives 12.5, while "" or "1.2.3" gives null.
    val value = amount.toDoubleOrNull()
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = icon,
        title = title,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The default summary slot is empty, so the open-shift dialog shows only the field
                // and the error.
                summary()
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = it.filter { c -> c.isDigit() || c == '.' } },
                    modifier = Modifier.fillMaxWidth(),
                    label = label,
                    prefix = symbol,
                    suffix = currency,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
                // The caller's error shows beneath the field until the caller passes null.
                if (error != null) Text(error, color = AppColors.errorColor(), style = MaterialTheme.typography.bodySmall)
            }
        },
        confirmButton = { Button(onClick = { value?.let(onConfirm) }, enabled = value != null && !loading, content = confirmContent) },
        dismissButton = { TextButton(onClick = onDismiss, content = ShiftDialogsComposables.cancelButtonLambda) },
    )
}

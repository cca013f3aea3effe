/*
 * Renders the table checkout from CheckoutViewModel's state. Each tap calls a view-model method,
 * often through small function objects such as ToggleByItemsItemFunction, and the screen redraws
 * from the new state. The bill list and the pay panel read the same CheckoutUiState, and the split
 * mode, paid splits and amounts due all come from it. Once state.result is set, the success screen
 * replaces everything. The split mode can change only while no account has been paid, and both
 * SplitOption and EqualPartsStepper enforce that.
 */
package tables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.components.AppButton
import app.components.ButtonVariant
import app.components.CustomerChip
import app.pos.model.PaymentMethod
import app.pos.model.formatCurrency
import components.TableCashInput
import components.TablePaymentMethodCards
import loyalty.CustomerSearchSheet
import theme.AppColors
import theme.AppShapes
import theme.ProductCardSize

/**
 * Cobro de la mesa: la cuenta a la izquierda (arriba en teléfono) y a la derecha el nombre de la
 * orden, el cliente, la forma de dividir y el cobro de la cuenta en curso. Con todo pagado, la
 * orden se cierra y se muestra la pantalla de éxito.
 */
@Composable
fun CheckoutScreen(
    viewModel: CheckoutViewModel,
    cardSize: ProductCardSize,
    onCheckoutConfirmed: () -> Unit,
    onGoBack: () -> Unit,
) {
    // collectAsState recomposes on every state change, and every panel below reads from this one
    // snapshot.
    val state by viewModel.state.collectAsState()
    val result = state.result
    // A non-null result means the close has finished, so the whole checkout UI gives way to the
    // success screen.
    if (result != null) {
        // El botón y la cuenta regresiva llaman a onDone; solo el primero regresa a mesas.
        var done by remember { mutableStateOf(false) }
        // Points shown are earned plus welcome bonus, so 40 earned and 100 bonus display as 140.
        TablePaymentSuccessScreen(
            tableNumber = state.tableNumber,
            total = result.totalClosed,
            accounts = result.sales.size,
            loyaltyPoints = result.pointsEarned + result.welcomeBonusAwarded,
            customerName = state.customer?.name,
            onDone = { if (!done) { done = true; onCheckoutConfirmed() } },
        )
        // Returning early skips the bill, the error dialog and the customer sheet for this
        // composition.
        return
    }
    // This flag lives in the composable, not in the view model, so it resets if the screen leaves
    // composition.
    var showCustomerSearch by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().background(AppColors.background())) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onGoBack, content = CheckoutScreenComposables.backButtonLambda)
            Text("Cobrar mesa ${state.tableNumber}", color = AppColors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
        // With COMPACT cards the bill and the pay panel stack, each weighted 1f so they share the
        // height equally.
        if (cardSize == ProductCardSize.COMPACT) {
            Column(modifier = Modifier.weight(1f)) {
                // Taps on a line pass its index to the view model through
                // ToggleByItemsItemFunction, which is built anew on each recomposition.
                CheckoutBill(state, ToggleByItemsItemFunction(viewModel), Modifier.weight(1f))
                CheckoutPayPanel(state, viewModel, { showCustomerSearch = true }, Modifier.weight(1f))
            }
        } else {
            // Side by side, the pay panel keeps a fixed 400 dp and the bill takes the rest of the
            // width.
            Row(modifier = Modifier.weight(1f)) {
                CheckoutBill(state, ToggleByItemsItemFunction(viewModel), Modifier.weight(1f))
                CheckoutPayPanel(state, viewModel, { showCustomerSearch = true }, Modifier.width(400.dp))
            }
        }
    }

    // The dialog stays while state.error is non-null; both dismiss and OK clear it through the
    // view model, so it closes only once the state changes.
    state.error?.let { message ->
        AlertDialog(
            onDismissRequest = ClearErrorFunction(viewModel),
            confirmButton = { TextButton(onClick = ClearErrorFunction(viewModel), content = CheckoutScreenComposables.confirmButtonLambda) },
            text = { Text(message) },
        )
    }
    // Picking a customer identifies them on the view model and hides the sheet; dismissing only
    // hides it.
    if (showCustomerSearch) {
        val identify = IdentifyCustomerFunction(viewModel)
        CustomerSearchSheet(
            onCustomerSelected = { identify(it); showCustomerSearch = false },
            onDismiss = { showCustomerSearch = false },
        )
    }
}

/** La cuenta; al dividir por productos cada línea pendiente lleva su casilla. */
@Composable
private fun CheckoutBill(state: CheckoutUiState, onToggle: (Int) -> Unit, modifier: Modifier) {
    // Lines are addressed by list index, so paidItems, groupItems and selectedItems all hold
    // indexes into state.items.
    LazyColumn(modifier = modifier.padding(horizontal = 16.dp)) {
        itemsIndexed(state.items) { index, item ->
            val paid = index in state.paidItems || index in state.groupItems
            Row(modifier = Modifier.fillMaxWidth().alpha(if (paid) 0.4f else 1f), verticalAlignment = Alignment.CenterVertically) {
                if (state.splitMode == SplitMode.BY_ITEMS) {
                    // The box shows checked for selected or paid lines, and paid lines are locked.
                    // Tapping the third line calls onToggle(2).
                    Checkbox(checked = index in state.selectedItems || paid, onCheckedChange = { onToggle(index) }, enabled = !paid)
                }
                Column(modifier = Modifier.weight(1f).padding(vertical = 6.dp)) {
                    Text("${item.quantity}x ${item.productName}", color = AppColors.textPrimary)
                    // Modifiers appear comma-joined under the name only when the line has any.
                    if (item.modifiers.isNotEmpty()) Text(item.modifiers.joinToString(", "), color = AppColors.textSecondary(), style = MaterialTheme.typography.bodySmall)
                }
                Text(formatCurrency(item.subtotal), color = AppColors.textPrimary)
            }
        }
        // The total row is the last list item, so it scrolls with the lines.
        item {
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
                Text("Total", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                Text(formatCurrency(state.total), fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Holds the order name, customer, split mode and payment controls. Its bottom section shows the
 * first match of: closing spinner, close button, nothing, cash entry, method cards.
 */
@Composable
private fun CheckoutPayPanel(state: CheckoutUiState, viewModel: CheckoutViewModel, onIdentify: () -> Unit, modifier: Modifier) {
    // El método elegido; solo el efectivo pide el monto recibido antes de registrar el pago.
    var cashOpen by remember { mutableStateOf(false) }
    Column(
        modifier = modifier.background(AppColors.surface).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Every keystroke goes to the view model. The clear icon appears only when the name is
        // non-empty, and it sets the name to null, not to an empty string.
        OutlinedTextField(
            value = state.orderName.orEmpty(),
            onValueChange = SetOrderNameFunction(viewModel),
            modifier = Modifier.fillMaxWidth(),
            label = CheckoutScreenComposables.orderNameLambda,
            placeholder = CheckoutScreenComposables.namePlaceholderLambda,
            trailingIcon = if (state.orderName.isNullOrEmpty()) null else {
                { IconButton(onClick = { viewModel.setOrderName(null) }, content = CheckoutScreenComposables.clearOrderNameIconLambda) }
            },
            singleLine = true,
        )
        val customer = state.customer
        // With a customer, the chip's remove action clears them; without one, the button opens the
        // search sheet through onIdentify.
        if (customer != null) CustomerChip(customer.name, customer.points, onRemove = ClearCustomerFunction(viewModel))
        else AppButton(text = "Identificar cliente", onClick = onIdentify, variant = ButtonVariant.Outline)

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SplitOption("Una cuenta", SplitMode.FULL, state, viewModel, Modifier.weight(1f))
            SplitOption("Partes iguales", SplitMode.EQUAL, state, viewModel, Modifier.weight(1f))
            SplitOption("Por productos", SplitMode.BY_ITEMS, state, viewModel, Modifier.weight(1f))
        }
        // EQUAL adds the parts stepper, BY_ITEMS adds the selection buttons, and FULL adds
        // nothing.
        when (state.splitMode) {
            SplitMode.EQUAL -> EqualPartsStepper(state, SetEqualPartsFunction(viewModel))
            SplitMode.BY_ITEMS -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppButton(text = "Todo lo restante", onClick = SelectAllRemainingItemsFunction(viewModel), modifier = Modifier.weight(1f), variant = ButtonVariant.Ghost, enabled = state.groupItems.isEmpty())
                AppButton(text = "Confirmar cuenta", onClick = ConfirmByItemsGroupFunction(viewModel), modifier = Modifier.weight(1f), variant = ButtonVariant.Outline, enabled = state.selectedItems.isNotEmpty())
            }
            SplitMode.FULL -> Unit
        }

        // Change is shown only when more cash was received than the amount. For example, 500
        // received on 437.50 shows "Cambio" 62.50, while exact cash and non-cash splits show none.
        // Accounts are numbered from 1.
        state.paidSplits.forEach { split ->
            val change = split.cashReceived?.let { it - split.amount }?.takeIf { it > 0.0 }
            Text(
                "Cuenta ${split.index + 1}: ${split.paymentMethod.label} ${formatCurrency(split.amount)}" + (change?.let { " · Cambio ${formatCurrency(it)}" } ?: ""),
                color = AppColors.success,
            )
        }
        Text("Por cobrar: ${formatCurrency(state.remaining)}", color = AppColors.textPrimary, fontWeight = FontWeight.Bold)

        when {
            // The branch order matters: while closing, only the spinner shows, even if everything
            // is already paid.
            state.closing -> CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
            // Todo pagado pero el cierre falló: se reintenta con las mismas cuentas.
            state.remaining <= 0.0 -> AppButton(text = "Cerrar mesa", onClick = viewModel::closeOrder, variant = ButtonVariant.Success)
            // The current account owes nothing, so no payment controls are offered.
            state.amountDue <= 0.0 -> Unit
            // Confirming hides the input and records a CASH split with the amount received; back
            // returns to the method cards without recording anything.
            cashOpen -> TableCashInput(
                amount = state.amountDue,
                onConfirm = { received -> cashOpen = false; AddPaidSplitFunction(viewModel)(PaymentMethod.CASH, received) },
                onBack = { cashOpen = false },
            )
            else -> TablePaymentMethodCards(onMethodSelected = { method ->
                if (method == PaymentMethod.CASH) cashOpen = true else viewModel.addPaidSplit(method, null)
            })
        }
    }
}

/** Tarjeta de modo de división; se bloquea una vez cobrada la primera cuenta. */
@Composable
private fun SplitOption(label: String, mode: SplitMode, state: CheckoutUiState, viewModel: CheckoutViewModel, modifier: Modifier) {
    // pressed scales the chip to 96% while set; onSplitOptionPress receives both the haptic handle
    // and this state.
    val haptic = LocalHapticFeedback.current
    val pressed = remember { mutableStateOf(false) }
    // A selected option swaps to the primary background and the onPrimary text colour.
    val selected = state.splitMode == mode
    Text(
        text = label,
        color = if (selected) AppColors.onPrimary else AppColors.textPrimary,
        style = MaterialTheme.typography.labelLarge,
        modifier = modifier
            .scale(if (pressed.value) 0.96f else 1f)
            .background(if (selected) AppColors.primary else AppColors.surface, AppShapes.chip)
            .border(1.dp, AppColors.outline, AppShapes.chip)
            .pointerInput(state.paidSplits.isEmpty()) {
                // pointerInput is keyed on whether any split is paid. When the first account is
                // charged, the block restarts and installs no tap handler, which freezes the mode.
                if (state.paidSplits.isEmpty()) detectTapGestures(
                    onPress = { onSplitOptionPress(haptic, pressed) },
                    onTap = { viewModel.setSplitMode(mode) },
                )
            }
            .padding(vertical = 12.dp, horizontal = 8.dp),
    )
}

/**
 * Parts stay between 2 and 20: minus is disabled at 2 and plus at 20, and both lock after the
 * first payment.
 */
@Composable
private fun EqualPartsStepper(state: CheckoutUiState, onParts: (Int) -> Unit) {
    val enabled = state.paidSplits.isEmpty()
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Partes", modifier = Modifier.weight(1f), color = AppColors.textSecondary())
        IconButton(onClick = { onParts(state.equalParts - 1) }, enabled = enabled && state.equalParts > 2) { Icon(Icons.Default.Remove, "Menos") }
        Text("${state.equalParts}", fontWeight = FontWeight.Bold)
        IconButton(onClick = { onParts(state.equalParts + 1) }, enabled = enabled && state.equalParts < 20) { Icon(Icons.Default.Add, "Mas") }
    }
    Spacer(Modifier.height(4.dp))
    // The per-part figure is state.amountDue as supplied by the view model; this screen does no
    // division itself.
    Text("Cada parte: ${formatCurrency(state.amountDue)}", color = AppColors.textSecondary())
}

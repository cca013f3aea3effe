/*
 * Shows the current shift's sales from a view model that exposes a loading, error or success
 * state, with a summary card above a list of sale cards. Tapping a card stores the sale in the
 * view model, which opens a bottom sheet with the sale's details. Reprints go straight to the view
 * model. WhatsApp sending and cancellation first open dialogs that are driven by state local to
 * the screen. Private extension helpers turn the sale's timestamp and payment method into display
 * text and icons, and the list, sheet and dialogs all share them.
 */
package app.sales_history

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.fenvelor.pos.core.common.AppIcons
import app.fenvelor.pos.core.network.SaleHistoryDto
import app.components.ButtonVariant
import app.components.EmptyState
import app.components.AppButton
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import theme.AppColors
import theme.AppTypography
import util.MoneyFormatter

/**
 * Parses only the first 19 characters of a timestamp, because the pattern has no fractional
 * seconds or zone suffix. The value is read as UTC. For example, a value ending in
 * "T18:30:00.123Z" is cut to end at "T18:30:00" before it is parsed.
 */
private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}
/**
 * No time zone is set here, so the parsed UTC instant is shown in the JVM default zone on a
 * 24-hour clock. On a device at UTC−6, the 18:30 UTC example above displays as "12:30".
 */
private val timeFormat = SimpleDateFormat("HH:mm", Locale("es", "MX"))

/**
 * Screen entry point. It renders the state from the view model and keeps two pieces of local state
 * that open the WhatsApp and cancel dialogs. Both dialogs and the detail sheet are composed after
 * the Scaffold, so they overlay it whatever the list state is.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SalesHistoryScreen(
    onBack: () -> Unit,
    viewModel: SalesHistoryViewModel = hiltViewModel(),
) {
    // Both flows are collected separately, so the detail sheet can stay open while the list
    // reloads underneath it.
    val state by viewModel.state.collectAsState()
    // A non-null value opens the detail sheet, and clearSelectedSale closes it. This selection
    // lives in the view model, not in local state.
    val selectedSale by viewModel.selectedSale.collectAsState()
    val context = LocalContext.current
    // A non-null value means the phone dialog is showing for that sale. Each dialog's close path
    // resets it to null, which removes the dialog from composition.
    var whatsAppSale by remember { mutableStateOf<SaleHistoryDto?>(null) }
    // Works the same way as whatsAppSale, but for the cancel-reason dialog. Holding the whole sale
    // lets the dialog show its folio while cancelSale receives only the id.
    var saleToCancel by remember { mutableStateOf<SaleHistoryDto?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Ventas") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The back icon only calls onBack. Navigation is left to the caller.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver")
                    }
                },
                actions = {
                    IconButton(onClick = { viewModel.loadSales() }) {
                        // The refresh action and the error state's retry button both call
                        // loadSales, so a reload can start from either screen state.
                        Icon(Icons.Default.Refresh, "Actualizar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppColors.topBar()),
            )
        },
        containerColor = AppColors.background(),
    ) { padding ->
        when (val s = state) {
            is SalesHistoryState.Loading -> Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(color = AppColors.primary()) }

            is SalesHistoryState.Error -> Box(
                modifier = Modifier.fillMaxSize().padding(padding),
            ) {
                // The view model's error message is shown as the subtitle, and the retry action
                // reloads.
                EmptyState(
                    icon = AppIcons.Error(),
                    title = "No se pudo cargar",
                    subtitle = s.message,
                    actionLabel = "Reintentar",
                    onAction = { viewModel.loadSales() },
                )
            }

            is SalesHistoryState.Success -> Column(
                modifier = Modifier.fillMaxSize().padding(padding),
            ) {
                // Resumen del turno del dia
                ShiftSummaryCard(
                    count = s.sales.count { it.status != "cancelada" },
                    totalAmount = s.totalAmount,
                    averageTicket = s.averageTicket,
                    cashTotal = s.cashTotal,
                    terminalTotal = s.terminalTotal,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                )

                // The summary card sits above this check, so it still renders with a count of zero
                // when there are no sales.
                if (s.sales.isEmpty()) {
                    EmptyState(
                        icon = AppIcons.Receipt(),
                        title = "Sin ventas hoy",
                        subtitle = "Las ventas de este turno aparecerán aquí",
                    )
                } else {
                    // Each card is 8 dp apart. The list scrolls on its own below the fixed summary
                    // card.
                    LazyColumn(
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Items are keyed by sale id so that rows keep their identity across
                        // reloads. Lazy lists require these keys to be unique, so two sales with
                        // the same id would fail here.
                        items(s.sales, key = { it.id }) { sale ->
                            SaleHistoryItem(
                                sale = sale,
                                onClick = { viewModel.selectSale(sale) },
                                onReprint = { viewModel.onReprintSale(sale) },
                                onWhatsApp = { whatsAppSale = sale },
                                onCancel = { saleToCancel = sale },
                            )
                        }
                    }
                }
            }
        }
    }

    // ── Bottom sheet con detalle completo ───────────────────────────────────
    selectedSale?.let { sale ->
        SaleDetailSheet(
            sale = sale,
            onDismiss = { viewModel.clearSelectedSale() },
            onReprint = { viewModel.onReprintSale(sale) },
        )
    }

    // ── Diálogo de teléfono WhatsApp ────────────────────────────────────────
    whatsAppSale?.let { target ->
        WhatsAppPhoneDialog(
            folio = target.folio,
            onSend = { phone ->
                viewModel.sendWhatsAppReceipt(context, target, phone)
                whatsAppSale = null
            },
            onDismiss = { whatsAppSale = null },
        )
    }

    // ── Diálogo de cancelación (motivo) ─────────────────────────────────────
    saleToCancel?.let { target ->
        CancelSaleDialog(
            folio = target.folio,
            onConfirm = { reason ->
                viewModel.cancelSale(target.id, reason)
                saleToCancel = null
            },
            onDismiss = { saleToCancel = null },
        )
    }
}

// ── Resumen del turno ──────────────────────────────────────────────────────

@Composable
private fun ShiftSummaryCard(
    count: Int,
    totalAmount: Double,
    averageTicket: Double,
    cashTotal: Double,
    terminalTotal: Double,
    modifier: Modifier = Modifier,
) {
    // All amounts arrive precomputed from the success state. Only the count passed in by the
    // caller excludes sales whose status is "cancelada".
    Card(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = AppColors.surfaceVariant()),
    ) {
        // SpaceEvenly spreads the three summary columns and the two dividers between them across
        // the card's width.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // The plural suffix is added for every count except 1. A count of 1 reads "1 venta",
            // while 0 or 3 read "0 ventas" or "3 ventas".
            SummaryColumn(
                label = "Total vendido",
                value = MoneyFormatter.format(totalAmount),
                valueColor = AppColors.success(),
                subtitle = "$count venta${if (count != 1) "s" else ""}",
            )
            // A fixed height is needed because the divider would otherwise have no height to take
            // inside a Row that is not intrinsically sized.
            VerticalDivider(modifier = Modifier.height(56.dp), thickness = 1.dp, color = AppColors.divider())
            SummaryColumn(
                label = "Promedio",
                value = MoneyFormatter.format(averageTicket),
                valueColor = AppColors.textPrimary(),
                subtitle = "ticket prom.",
            )
            VerticalDivider(modifier = Modifier.height(56.dp), thickness = 1.dp, color = AppColors.divider())
            // Only the cash total gets the large animated value. The terminal total is formatted
            // into the subtitle text, so it changes without animation.
            SummaryColumn(
                label = "En efectivo",
                value = MoneyFormatter.format(cashTotal),
                valueColor = AppColors.primary(),
                subtitle = "+ ${MoneyFormatter.format(terminalTotal)} terminal",
            )
        }
    }
}

/**
 * One labelled, centred figure in the summary card. It is used three times with different colours
 * and subtitles.
 */
@Composable
private fun SummaryColumn(
    label: String,
    value: String,
    valueColor: Color,
    subtitle: String,
) {
    // IntrinsicSize.Min narrows the column to the smallest width its children can take, so
    // multi-word labels may wrap onto more than one line.
    Column(
        modifier = Modifier.width(IntrinsicSize.Min),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label uses the secondary colour and small style, the same as the subtitle below the
        // amount.
        Text(
            label,
            color = AppColors.textSecondary(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall,
        )
        // A 4 dp gap between the label and the animated amount, against 2 dp below it.
        Spacer(modifier = Modifier.height(4.dp))
        // El monto entra desde abajo y sale hacia arriba al cambiar
        AnimatedContent(
            targetState = value,
            transitionSpec = {
                (slideInVertically { it } + fadeIn()) togetherWith (slideOutVertically { -it } + fadeOut())
            },
            label = "summaryAmt",
        ) { animatedAmount ->
            Text(
                animatedAmount,
                color = valueColor,
                textAlign = TextAlign.Center,
                style = AppTypography.amountLarge(),
            )
        }
        // A 2 dp gap between the amount and its subtitle.
        Spacer(modifier = Modifier.height(2.dp))
        // The subtitle carries context for the figure, such as the sale count or the terminal
        // total.
        Text(
            subtitle,
            color = AppColors.textSecondary(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

// ── Lista de venta ─────────────────────────────────────────────────────────

@Composable
private fun SaleHistoryItem(
    sale: SaleHistoryDto,
    onWhatsApp: () -> Unit = {},
    onReprint: () -> Unit = {},
    onCancel: () -> Unit = {},
    onClick: () -> Unit = {},
) {
    // This literal must match the one used by the screen's sale count. It drives the faded card,
    // the strike-through, the badge and the hiding of the action buttons.
    val isCancelled = sale.status == "cancelada"
    // The whole card is clickable and opens the detail sheet, even for cancelled sales. For those
    // sales the sheet's reprint button is the only way to reprint.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = if (isCancelled) AppColors.surface().copy(alpha = 0.5f) else AppColors.surface(),
        ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Folio + status, debajo hora + cajero
            Column {
                // Puts the folio and the cancelled badge on one line, above the time and cashier
                // line.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The folio is zero-padded to six digits, so folio 42 shows as "#000042".
                    // Folios longer than six digits are shown as they are.
                    Text(
                        text = "#${sale.folio.toString().padStart(6, '0')}",
                        color = if (isCancelled) AppColors.danger() else AppColors.primary(),
                        textDecoration = if (isCancelled) TextDecoration.LineThrough else null,
                        style = AppTypography.folio,
                    )
                    // The badge and its 6 dp gap are added only for cancelled sales.
                    if (isCancelled) {
                        // Separates the folio from the "CANCELADA" badge.
                        Spacer(modifier = Modifier.width(6.dp))
                        // The badge repeats the cancelled state in text, so it does not depend on
                        // colour alone.
                        Text(
                            "CANCELADA",
                            color = AppColors.danger(),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                // The cashier name is appended only when it is not blank. formatSaleTime returns
                // an empty string when the timestamp cannot be parsed, so the line can then start
                // with " · ".
                Text(
                    text = sale.formatSaleTime() + (if (sale.employeeName.isNotBlank()) " · ${sale.employeeName}" else ""),
                    color = AppColors.textSecondary(),
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            // This weighted spacer takes all free width, which pushes the amount column and the
            // buttons to the card's end edge.
            Spacer(modifier = Modifier.weight(1f))

            // Total + metodo
            Column(horizontalAlignment = Alignment.End) {
                // A cancelled total is struck through and dimmed, not hidden.
                Text(
                    text = MoneyFormatter.format(sale.total),
                    color = if (isCancelled) AppColors.textSecondary() else AppColors.textPrimary(),
                    textDecoration = if (isCancelled) TextDecoration.LineThrough else null,
                    style = AppTypography.amountLarge(),
                )
                // The payment method row, a 14 dp icon next to its label, sits under the total.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The icon and the label come from separate helpers, so one method can map to
                    // a different icon and label pair. For example, "mixto" shows the transfer
                    // icon.
                    Icon(
                        sale.methodIcon,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = AppColors.textSecondary(),
                    )
                    // A small gap between the method icon and its label.
                    Spacer(modifier = Modifier.width(4.dp))
                    // The label falls back to the raw method text with its first letter
                    // capitalised when the method is not one of the known values.
                    Text(
                        text = sale.methodLabel,
                        color = AppColors.textSecondary(),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

            // Keeps the amount column from touching the action buttons.
            Spacer(modifier = Modifier.width(4.dp))

            // Botones de acción
            if (!isCancelled) {
                // Reprint calls the view model at once. The WhatsApp and cancel buttons below only
                // set screen state, which opens a dialog first.
                IconButton(onClick = onReprint, modifier = Modifier.size(36.dp)) {
                    Icon(AppIcons.Receipt(), "Reimprimir", tint = AppColors.textSecondary())
                }
                // Opens the phone dialog for this sale through the screen's whatsAppSale state.
                IconButton(onClick = onWhatsApp, modifier = Modifier.size(36.dp)) {
                    Icon(AppIcons.Phone(), "WhatsApp", tint = AppColors.primary())
                }
                // Opens the reason dialog. The sale is cancelled only after the dialog is
                // confirmed.
                IconButton(onClick = onCancel, modifier = Modifier.size(36.dp)) {
                    Icon(AppIcons.Error(), "Cancelar", tint = AppColors.danger())
                }
            }
        }
    }
}

// ── Bottom sheet de detalle completo ──────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SaleDetailSheet(
    sale: SaleHistoryDto,
    onDismiss: () -> Unit,
    onReprint: () -> Unit,
) {
    // Dismissing the sheet, by swipe or scrim tap, calls onDismiss, which clears the view model's
    // selected sale.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = AppColors.surface()) {
        // 32 dp of bottom padding keeps the reprint button clear of the sheet's lower edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp),
        ) {
            // The folio is padded in the same way as in the list card, so the two match.
            Text(
                text = "Venta #${sale.folio.toString().padStart(6, '0')}",
                color = AppColors.textPrimary(),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            // A 4 dp gap between the title and the sale time.
            Spacer(modifier = Modifier.height(4.dp))
            // Shows only the formatted time, without the cashier, unlike the list card.
            Text(
                text = sale.formatSaleTime(),
                color = AppColors.textSecondary(),
                style = MaterialTheme.typography.bodyMedium,
            )
            // A spacer, divider and spacer group separates the header from the item lines.
            Spacer(modifier = Modifier.height(16.dp))
            // The divider uses the surface-variant colour.
            HorizontalDivider(color = AppColors.surfaceVariant())
            // Spacing below the divider, before the item lines begin.
            Spacer(modifier = Modifier.height(16.dp))

            // Items (si vienen en el DTO)
            val items = sale.items
            // The item list is nullable. Both null and empty show the "not available" text instead
            // of lines.
            if (!items.isNullOrEmpty()) {
                // Each item renders one quantity, name and subtotal row, followed by one indented
                // line for each of its modifiers.
                items.forEach { item ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // The name takes the remaining width, so long names wrap rather than push
                        // the subtotal off screen.
                        Text(
                            "${item.quantity}× ${item.productName}",
                            modifier = Modifier.weight(1f),
                            color = AppColors.textPrimary(),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The subtotal stays right-aligned because the name takes the rest of the
                        // row.
                        Text(
                            MoneyFormatter.format(item.subtotal),
                            color = AppColors.textPrimary(),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Each modifier is put into the text through string conversion and indented 16
                    // dp under its item.
                    item.modifiers.forEach { mod ->
                        Text(
                            "  + $mod",
                            modifier = Modifier.fillMaxWidth().padding(start = 16.dp),
                            color = AppColors.textSecondary(),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            } else {
                // Shown when the sale carries no item list.
                Text(
                    text = "Detalle de ítems no disponible",
                    color = AppColors.textSecondary(),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // A second spacer, divider and spacer group separates the items from the totals.
            Spacer(modifier = Modifier.height(16.dp))
            // The same divider colour as above the item lines.
            HorizontalDivider(color = AppColors.surfaceVariant())
            // Spacing below the divider, before the totals.
            Spacer(modifier = Modifier.height(16.dp))

            // A null subtotal is shown as zero, not hidden.
            DetailRow("Subtotal", MoneyFormatter.format(sale.subtotal ?: 0.0))
            // IVA appears only when it is positive. The "16%" label is fixed and is not derived
            // from the amount.
            if ((sale.iva ?: 0.0) > 0) {
                DetailRow("IVA (16%)", MoneyFormatter.format(sale.iva ?: 0.0))
            }
            // The total is the only bold row, and it uses the success colour.
            DetailRow(
                "Total",
                MoneyFormatter.format(sale.total),
                labelColor = AppColors.textPrimary(),
                valueColor = AppColors.success(),
                bold = true,
            )
            // An 8 dp gap separates the total from the payment method.
            Spacer(modifier = Modifier.height(8.dp))
            // This row is built by hand and not with DetailRow, because its value is an icon plus
            // text.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label uses the secondary colour, as in DetailRow.
                Text("Método de pago", color = AppColors.textSecondary(), style = MaterialTheme.typography.bodyMedium)
                // A 16 dp icon and the method label form the row's value.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The same icon mapping as the list card, drawn at 16 dp.
                    Icon(sale.methodIcon, contentDescription = null, tint = AppColors.textPrimary(), modifier = Modifier.size(16.dp))
                    // A gap between the icon and the label.
                    Spacer(modifier = Modifier.width(6.dp))
                    // The same label mapping as the list card.
                    Text(sale.methodLabel, color = AppColors.textPrimary(), style = MaterialTheme.typography.bodyMedium)
                }
            }
            // Change is listed only when it is positive, so a null or zero change shows no row.
            if ((sale.changeAmount ?: 0.0) > 0) {
                DetailRow("Cambio", MoneyFormatter.format(sale.changeAmount ?: 0.0))
            }

            // A 24 dp gap separates the details from the reprint button.
            Spacer(modifier = Modifier.height(24.dp))
            // Reprint runs before dismiss. The sale was captured when the sheet was composed, so
            // clearing the selection does not affect which sale is reprinted.
            AppButton(
                text = "Reimprimir ticket",
                onClick = {
                    onReprint()
                    onDismiss()
                },
                modifier = Modifier.fillMaxWidth(),
                variant = ButtonVariant.Outline,
            )
        }
    }
}

// ── Diálogo de teléfono para WhatsApp ──────────────────────────────────────

@Composable
private fun WhatsAppPhoneDialog(
    folio: Int,
    onSend: (phone: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The value is remembered only while the dialog is composed. The dialog leaves composition
    // when whatsAppSale is reset, so reopening it starts with an empty field.
    var phone by remember { mutableStateOf("") }
    // Input keeps only its digits, and any edit that would exceed 10 digits is rejected whole. For
    // example, typing "55-12" stores "5512", while a paste that yields 12 digits leaves the field
    // unchanged. Send is enabled only at exactly 10 digits, and the screen closes the dialog after
    // handing the number to the view model.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Enviar recibo #$folio") },
        text = {
            OutlinedTextField(
                value = phone,
                onValueChange = { val digits = it.filter { c -> c.isDigit() }; if (digits.length <= 10) phone = digits },
                label = { Text("WhatsApp") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            TextButton(
                onClick = { onSend(phone) },
                enabled = phone.length == 10,
            ) { Text("Enviar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

// ── Diálogo de cancelación con motivo ──────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CancelSaleDialog(
    folio: Int,
    onConfirm: (motivo: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts on the first entry of CANCEL_REASONS. customMotivo is read only when "Otro" is
    // selected.
    var motivo by remember { mutableStateOf("Error del cajero") }
    // The free-text reason, used only with "Otro".
    var customMotivo by remember { mutableStateOf("") }
    // Controls whether the reason menu is open. It closes on selection or on dismiss.
    var showPicker by remember { mutableStateOf(false) }

    // Confirming passes the reason string to the screen, which calls cancelSale with the sale id
    // and then closes this dialog. Volver or a dismiss closes it without cancelling.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("¿Cancelar venta #$folio?", color = AppColors.danger()) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The box toggles showPicker when its anchor is tapped, and the read-only field
                // shows the current choice.
                ExposedDropdownMenuBox(
                    expanded = showPicker,
                    onExpandedChange = { showPicker = it },
                ) {
                    // The read-only field cannot be typed into, so the reason changes only through
                    // the menu.
                    OutlinedTextField(
                        value = motivo,
                        onValueChange = {},
                        readOnly = true,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = showPicker) },
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                    )
                    // Lists every entry of CANCEL_REASONS, and choosing one replaces motivo and
                    // closes the menu.
                    DropdownMenu(expanded = showPicker, onDismissRequest = { showPicker = false }) {
                        // Each reason becomes one menu item, in the order of the list.
                        CANCEL_REASONS.forEach { reason ->
                            DropdownMenuItem(
                                text = { Text(reason) },
                                onClick = {
                                    motivo = reason
                                    showPicker = false
                                },
                            )
                        }
                    }
                }
                // The free-text field appears only for "Otro". On confirm, a non-blank custom text
                // replaces the reason. If the custom text is blank, the literal "Otro" is sent,
                // and any text typed before switching to another reason is ignored.
                if (motivo == "Otro") {
                    OutlinedTextField(
                        value = customMotivo,
                        onValueChange = { customMotivo = it },
                        label = { Text("Especifica el motivo") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(if (motivo == "Otro" && customMotivo.isNotBlank()) customMotivo else motivo)
                },
                colors = ButtonDefaults.textButtonColors(contentColor = AppColors.danger()),
            ) { Text("Cancelar venta", color = AppColors.danger()) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Volver") } },
    )
}

/**
 * A label and value pair used for the sheet's money rows, with the label at the start and the
 * value at the end. Only the total row overrides its colours and sets bold.
 */
@Composable
private fun DetailRow(
    label: String,
    value: String,
    labelColor: Color = AppColors.textSecondary(),
    valueColor: Color = AppColors.textPrimary(),
    bold: Boolean = false,
) {
    // SpaceBetween pushes the label to the start and the value to the end.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label and the value are both bold when bold is set.
        Text(
            label,
            color = labelColor,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The value uses the app's amount style, not the body style of the label.
        Text(
            value,
            color = valueColor,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            style = AppTypography.amount(),
        )
    }
}

/**
 * The "Otro" entry must match the literal the cancel dialog checks before it shows the custom
 * field and substitutes its text.
 */
private val CANCEL_REASONS = listOf(
    "Error del cajero",
    "Cliente cambió de opinión",
    "Producto defectuoso",
    "Otro",
)

// Helpers de formato para la venta
private fun SaleHistoryDto.formatSaleTime(): String {
    // Any parse failure, including a malformed timestamp, yields an empty string and never throws
    // to the caller. take(19) also keeps strings shorter than 19 characters from failing on length
    // alone.
    return try {
        // Returns the local clock time only, with no date.
        isoDateFormat.parse(createdAt.take(19))?.let { timeFormat.format(it) } ?: ""
    } catch (e: Exception) { "" }
}

/**
 * Maps the payment method to an icon. Any method that is not matched above and contains
 * "terminal", such as "terminal_mp", gets the card icon. Everything else unmatched, including
 * "mixto", gets the transfer icon.
 */
private val SaleHistoryDto.methodIcon: androidx.compose.ui.graphics.vector.ImageVector
    get() = when (paymentMethod) {
        "efectivo" -> AppIcons.Money()
        "transferencia", "spei" -> AppIcons.Transfer()
        else -> if (paymentMethod.contains("terminal")) AppIcons.Card() else AppIcons.Transfer()
    }

/**
 * Maps the payment method to its display label. Unknown values are shown with their first
 * character uppercased, so "cheque" becomes "Cheque".
 */
private val SaleHistoryDto.methodLabel: String
    get() = when (paymentMethod) {
        "efectivo" -> "Efectivo"
        "terminal_mp" -> "Terminal MP"
        "transferencia", "spei" -> "Transferencia"
        "mixto" -> "Mixto"
        else -> paymentMethod.replaceFirstChar { it.uppercase() }
    }

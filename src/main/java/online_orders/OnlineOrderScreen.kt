/*
 * Shows incoming and in-progress online orders in Compose and sends accept, reject and status
 * actions to OnlineOrderViewModel. The screen collects the view model's flows for orders,
 * in-flight ids, errors and status messages. It splits the orders into a PAID section and an
 * in-progress section, and it passes each row to ItemsContentLambda together with the shared State
 * objects. OnlineOrderCard draws one order and hands its bottom row to OrderActionButtons, which
 * picks the next status for each stage and builds StatusButton instances. A single rejecting-id
 * state opens the reject dialog, and the small helpers at the end read or write the screen's
 * states for outside content code.
 */
package online_orders

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Fastfood
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.pos.model.OnlineOrder
import app.pos.model.OrderStatus
import theme.AppColors
import theme.AppFonts
import util.MoneyFormatter

// Statuses of orders that were accepted and are still in progress.
val ActiveStatuses = setOf(OrderStatus.ACCEPTED, OrderStatus.PREPARING, OrderStatus.READY)

/**
 * Online orders screen — accept, prepare, and manage incoming online orders.
 *
 * Order flow:
 * 1. Order arrives as PAID (waiting for cashier to accept/reject)
 * 2. Cashier accepts → ACCEPTED (or rejects with an optional reason; the customer gets a refund)
 * 3. PREPARING → READY → PICKED_UP (all via status updates)
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OnlineOrderScreen(
    onBack: () -> Unit,
    viewModel: OnlineOrderViewModel = hiltViewModel(),
) {
    // Each collectAsState turns a view-model flow into Compose State, so a new emission recomposes
    // the parts of the screen that read it.
    val orders by viewModel.orders.collectAsState()
    // The State object is kept as well as its delegated value. The object is handed to
    // ItemsContentLambda, while processingOrderIds feeds the enabled check of the reject dialog's
    // confirm button.
    val processingState = viewModel.processingIds.collectAsState()
    val processingOrderIds by processingState
    val errorMessage by viewModel.errorMessage.collectAsState()
    val statusMessage by viewModel.statusMessage.collectAsState()

    // Separate orders by status
    val newOrdersState = remember {
        // Reading orders inside derivedStateOf goes through its State delegate, so this filter
        // runs again when the collected list changes, even though remember has no keys.
        derivedStateOf { orders.filter { it.status == OrderStatus.PAID } }
    }
    val newOrders by newOrdersState
    val activeOrdersState = remember {
        // PAID is not in ActiveStatuses, so an order lands in at most one of the two lists. An
        // order with a status in neither set, such as PICKED_UP, appears in no section.
        derivedStateOf { orders.filter { it.status in ActiveStatuses } }
    }
    val activeOrders by activeOrdersState

    // Holds the id of the order whose reject dialog is open, and null means no dialog. The
    // MutableState itself goes to ItemsContentLambda, so any write through it, such as
    // writeRejectingOrderId, makes the dialog below appear.
    val rejectingOrderIdState = remember { mutableStateOf<String?>(null) }
    var rejectingOrderId by rejectingOrderIdState
    // Reason typed in the dialog. It goes back to empty whenever the dialog closes, whether by
    // confirm, cancel or outside dismiss.
    var rejectReason by remember { mutableStateOf("") }
    val snackbarHostState = remember { SnackbarHostState() }

    // Show error messages as snackbars
    LaunchedEffect(errorMessage) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so clearError runs
        // only after the message has been shown. If errorMessage changes first, the effect
        // restarts under the new key and the pending call is cancelled before it clears anything.
        errorMessage?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            viewModel.clearError()
        }
    }

    // Show status messages as snackbars
    LaunchedEffect(statusMessage) {
        statusMessage?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            // Same pattern as the error effect but with its own key. Both effects share one
            // SnackbarHostState, which shows one snackbar at a time, so an error and a status
            // message arriving together appear one after the other.
            viewModel.clearStatusMessage()
        }
    }

    // The top bar pieces come from helper functions whose results are invoked in place. The title
    // gets newOrdersState rather than the filtered list, and the actions slot forwards its
    // RowScope receiver.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { OnlineOrderTitle(newOrdersState)() },
                navigationIcon = { OnlineOrderBackButton(onBack)() },
                actions = { OnlineOrderRefreshAction(viewModel)(this) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = AppColors.surfaceVariant(),
                    navigationIconContentColor = AppColors.textPrimary,
                    titleContentColor = AppColors.textPrimary,
                    actionIconContentColor = AppColors.textSecondary(),
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = AppColors.background(),
    ) { paddingValues ->
        if (orders.isEmpty()) {
            // Empty state
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.Center,
            ) {
                // Reached only when the collected list holds no orders at all, whatever their
                // statuses.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        imageVector = Icons.Default.ShoppingCart,
                        contentDescription = null,
                        modifier = Modifier.size(64.dp),
                        tint = AppColors.textMuted().copy(alpha = 0.4f),
                    )
                    Spacer(Modifier.height(16.dp))
                    Text(
                        "No hay pedidos activos",
                        color = AppColors.textSecondary(),
                        fontSize = 18.sp,
                        fontFamily = AppFonts.Main,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Los nuevos pedidos aparecerán aquí",
                        color = AppColors.textMuted(),
                        fontSize = 14.sp,
                        fontFamily = AppFonts.Main,
                    )
                }
            }
        } else {
            // Up to two sections, each made of a header item followed by one item per order.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A section is left out entirely, header included, when its filtered list is
                // empty.
                if (newOrders.isNotEmpty()) {
                    item { OnlineOrderNewSection(newOrdersState)(this) }
                    // Keys are order ids. Because an order is either PAID or in ActiveStatuses, an
                    // id appears in only one section, so keys stay unique across the whole
                    // LazyColumn as long as ids are unique within orders.
                    items(newOrders.size, key = { newOrders[it].id }) {
                        // ItemsContentLambda gets the full section list, the view model and both
                        // shared States, and the result is invoked with the item scope and the row
                        // index rather than a single order.
                        ItemsContentLambda(newOrders, viewModel, processingState, rejectingOrderIdState)(this, it)
                    }
                }

                if (activeOrders.isNotEmpty()) {
                    // Same shape as the new-orders section, built from activeOrdersState.
                    item { OnlineOrderInProgressSection(activeOrdersState)(this) }
                    items(activeOrders.size, key = { activeOrders[it].id }) {
                        ItemsContentLambda(activeOrders, viewModel, processingState, rejectingOrderIdState)(this, it)
                    }
                }
            }
        }
    }

    // Reject dialog
    if (rejectingOrderId != null) {
        // Drawn outside the Scaffold and only while rejectingOrderId is non-null. Confirm sends
        // the id and the reason, which may be an empty string, to rejectOrder and then clears both
        // values. Confirm stays disabled while that id is in processingOrderIds.
        AlertDialog(
            onDismissRequest = {
                rejectingOrderId = null
                rejectReason = ""
            },
            confirmButton = {
                Button(
                    onClick = {
                        rejectingOrderId?.let { viewModel.rejectOrder(it, rejectReason) }
                        rejectingOrderId = null
                        rejectReason = ""
                    },
                    enabled = rejectingOrderId !in processingOrderIds,
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.Error),
                ) {
                    Text("OK")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        rejectingOrderId = null
                        rejectReason = ""
                    },
                ) {
                    // Cancel behaves like an outside dismiss: both clear the id and the reason
                    // without calling the view model.
                    Text("Cancelar")
                }
            },
            title = { Text("Rechazar pedido") },
            text = {
                Column {
                    Text(
                        "El cliente recibirá un reembolso automático.",
                        color = AppColors.textSecondary(),
                        fontSize = 14.sp,
                        fontFamily = AppFonts.Main,
                    )
                    Spacer(Modifier.height(12.dp))
                    // take(200) caps the reason, so pasting 250 characters keeps only the first
                    // 200. maxLines limits the visible height to three lines, not the length of
                    // the text.
                    OutlinedTextField(
                        value = rejectReason,
                        onValueChange = { rejectReason = it.take(200) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Motivo (opcional)") },
                        maxLines = 3,
                    )
                }
            },
            containerColor = AppColors.surface,
        )
    }
}

/**
 * Renders a single order. The three callbacks are only passed through to OrderActionButtons, and
 * isLoading disables those buttons and shows their spinner.
 */
@Composable
internal fun OnlineOrderCard(
    order: OnlineOrder,
    isLoading: Boolean,
    onAccept: () -> Unit,
    onReject: () -> Unit,
    onStatusChange: (String) -> Unit,
) {
    // Text and accent color for each stage. Any other status falls back to the muted text color.
    val statusColor = when (order.status) {
        OrderStatus.PAID -> AppColors.Info
        OrderStatus.ACCEPTED -> AppColors.success
        OrderStatus.PREPARING -> AppColors.warning
        OrderStatus.READY -> AppColors.Highlight
        else -> AppColors.textMuted()
    }

    // Status badge background
    val statusBackground = when (order.status) {
        OrderStatus.PAID -> AppColors.InfoLight
        OrderStatus.ACCEPTED -> AppColors.SuccessLight
        OrderStatus.PREPARING -> AppColors.WarningLight
        // READY reuses the ACCEPTED background but pairs it with the Highlight text color chosen
        // above.
        OrderStatus.READY -> AppColors.SuccessLight
        else -> AppColors.surfaceVariant()
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.surface),
        border = BorderStroke(1.dp, AppColors.Border),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) lets this column take the width left over after the total on the
                // right.
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight with fill = false lets a long name shrink and end in an ellipsis,
                        // which leaves room for the badge. A short name still takes only its own
                        // width.
                        Text(
                            order.customerName,
                            modifier = Modifier.weight(1f, fill = false),
                            color = AppColors.textPrimary,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = AppFonts.Main,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        Spacer(Modifier.width(8.dp))
                        Surface(
                            shape = RoundedCornerShape(20.dp),
                            color = statusBackground,
                        ) {
                            // OnlineOrderCardText is called with the order and the badge's text
                            // color, and its result is invoked inside the badge Surface.
                            OnlineOrderCardText(order, statusColor)()
                        }
                    }

                    Spacer(Modifier.height(4.dp))

                    // Subtitle
                    val timeAgo = order.elapsedMinutes
                    // The subtitle takes the warning color only for orders still PAID and only
                    // past 5 minutes. At 6 minutes it is highlighted, at exactly 5 it is not, and
                    // an accepted order is never highlighted however old it is.
                    Text(
                        "hace ${timeAgo} min · #${order.shortId}",
                        color = if (order.status == OrderStatus.PAID && timeAgo > 5) AppColors.warning else AppColors.textMuted(),
                        fontSize = 13.sp,
                        fontFamily = AppFonts.Main,
                    )
                }

                // Shows the order's own total, formatted. It is not recomputed from the items.
                Text(
                    MoneyFormatter.format(order.total),
                    color = AppColors.textPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppFonts.Main,
                )
            }

            Spacer(Modifier.height(12.dp))
            HorizontalDivider(thickness = 1.dp, color = AppColors.Border)
            Spacer(Modifier.height(12.dp))

            // Items
            for (item in order.items) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        // One row per item, in list order, with quantity and name on the first
                        // line.
                        Text(
                            "${item.quantity}x ${item.productName}",
                            color = AppColors.textPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = AppFonts.Main,
                        )

                        // A null or empty modifier list adds no line. Otherwise the names are
                        // joined with commas, so modifiers named A and B show as "A, B".
                        item.modifiers?.takeIf { it.isNotEmpty() }?.let { itemModifiers ->
                            Text(
                                itemModifiers.joinToString(", ") { it.name },
                                color = AppColors.textMuted(),
                                fontSize = 12.sp,
                                fontFamily = AppFonts.Main,
                            )
                        }
                    }

                    // The line total is computed here as quantity times unitPrice: 2 units at 3.5
                    // give 7.0, which is then formatted.
                    Text(
                        MoneyFormatter.format(item.quantity * item.unitPrice),
                        color = AppColors.textSecondary(),
                        fontSize = 14.sp,
                        fontFamily = AppFonts.Main,
                    )
                }
            }

            // Pickup notes
            order.pickupNotes?.takeIf { it.isNotBlank() }?.let { notes ->
                Spacer(Modifier.height(10.dp))
                // Shown only when the notes are non-null and contain some non-whitespace text.
                // OnlineOrderCardRow receives that text.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = AppColors.WarningLight,
                ) {
                    OnlineOrderCardRow(notes)()
                }
            }

            // Tip
            if (order.tipAmount > 0.0) {
                // The tip line appears only for a positive tip, so a tip of zero hides it.
                Spacer(Modifier.height(6.dp))
                Text(
                    "Propina: ${MoneyFormatter.format(order.tipAmount)}",
                    color = AppColors.success,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = AppFonts.Main,
                )
            }

            Spacer(Modifier.height(14.dp))

            // Action buttons
            OrderActionButtons(order.status, isLoading, onAccept, onReject, onStatusChange)
        }
    }
}

/**
 * Maps the current status to the action that moves the order one step forward. onStatusChange
 * receives the next status's value string, not the enum. Statuses other than PAID, ACCEPTED,
 * PREPARING and READY leave the row empty.
 */
@Composable
private fun OrderActionButtons(
    status: OrderStatus,
    isLoading: Boolean,
    onAccept: () -> Unit,
    onReject: () -> Unit,
    onStatusChange: (String) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        when (status) {
            OrderStatus.PAID -> {
                // Accept takes the free width through weight. Reject keeps the width of its
                // content at the same 44 dp height, and both are disabled while the order is
                // loading.
                StatusButton(
                    "Aceptar",
                    Icons.Default.Check,
                    AppColors.primary,
                    isLoading,
                    onAccept,
                    modifier = Modifier.weight(1f),
                )
                OutlinedButton(
                    onClick = onReject,
                    modifier = Modifier.height(44.dp),
                    enabled = !isLoading,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = AppColors.Error),
                    border = BorderStroke(1.dp, AppColors.Error.copy(alpha = 0.5f)),
                ) {
                    Text("Rechazar")
                }
            }
            OrderStatus.ACCEPTED -> {
                // ACCEPTED moves to PREPARING.
                StatusButton(
                    "Comenzar preparación", Icons.Default.Fastfood, AppColors.warning,
                    isLoading,
                    { onStatusChange(OrderStatus.PREPARING.value) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            OrderStatus.PREPARING -> {
                // PREPARING moves to READY.
                StatusButton(
                    "Marcar como listo", Icons.Default.CheckCircle, AppColors.success,
                    isLoading,
                    { onStatusChange(OrderStatus.READY.value) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            OrderStatus.READY -> {
                // READY moves to PICKED_UP, a status that belongs to neither section of the
                // screen.
                StatusButton(
                    "Entregado", Icons.Default.Check, AppColors.Info,
                    isLoading,
                    { onStatusChange(OrderStatus.PICKED_UP.value) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            else -> {}
        }
    }
}

/**
 * Shared filled button for status steps. isLoading disables clicks and swaps the icon for a small
 * spinner, while the spacer and the label stay in place.
 */
@Composable
private fun StatusButton(
    text: String,
    icon: ImageVector,
    color: Color,
    isLoading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Button(
        onClick = onClick,
        modifier = modifier.height(44.dp),
        enabled = !isLoading,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color),
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = AppColors.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
        }
        Spacer(Modifier.width(6.dp))
        Text(
            text,
            color = AppColors.onPrimary,
            fontWeight = FontWeight.SemiBold,
            fontFamily = AppFonts.Main,
        )
    }
}

// Lectura y escritura de los estados de la pantalla que reciben las clases de contenido.
internal fun readNewOrders(state: State<List<OnlineOrder>>): List<OnlineOrder> = state.value
/**
 * These helpers only unwrap or assign the State passed in. Reading value during composition
 * subscribes the caller to later changes of that State.
 */
internal fun readActiveOrders(state: State<List<OnlineOrder>>): List<OnlineOrder> = state.value
/**
 * Assigning an id opens the reject dialog in OnlineOrderScreen, because the dialog is shown
 * whenever this state holds a non-null value.
 */
internal fun writeRejectingOrderId(state: MutableState<String?>, id: String) { state.value = id }

/*
 * Renders the restaurant tables screen: it collects the view model's flows into Compose state and
 * shows a header with a refresh button, an optional error line, a summary bar, filter chips and a
 * fixed-column grid of table cards. Tapping a free table stores it as the pending table, which
 * shows OpenTableDialog, and confirming asks the view model to open it. When the view model then
 * publishes an opened order id, the LaunchedEffect navigates and clears both the pending table and
 * the view model's navigation state. Tapping an occupied or checkout table navigates straight to
 * its existing open order.
 */
package tables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.components.AppButton
import app.components.ButtonVariant
import app.pos.model.RestaurantTable
import app.pos.model.TableStatus
import theme.AppColors
import theme.AppFonts
import theme.AppShapes
import theme.ProductCardSize
import components.TableCard
import components.TablesSummaryBar

/**
 * Navigation has two paths. Free tables wait for the view model to report a new order id through
 * openedOrderId. Occupied and checkout tables use the order already attached to the table. Either
 * way the caller receives the table id, the order id and the table number.
 */
@Composable
fun TablesScreen(
    viewModel: TablesViewModel,
    windowSize: ProductCardSize,
    employeeId: String?,
    onNavigateToTableOrder: (tableId: String, orderId: String, tableNumber: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The grid shows this filtered list, while the chip counts and the summary bar use the
    // unfiltered tableList below, so the counts do not change when a filter is picked.
    val tables by viewModel.filteredTables.collectAsState()
    val tableList by viewModel.tableList.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val errorText by viewModel.errorText.collectAsState()
    val openedOrderId by viewModel.openedOrderId.collectAsState()
    val filter by viewModel.filter.collectAsState()

    // Holds the free table the user tapped. It controls whether OpenTableDialog is shown and
    // supplies the id and number used when the opened order arrives.
    var tableToOpen by remember { mutableStateOf<RestaurantTable?>(null) }

    // Once the view model reports the opened order, navigate to it and reset the pending state.
    LaunchedEffect(openedOrderId) {
        // The effect restarts on every change of openedOrderId; a null value means no order
        // has been opened yet, so nothing runs.
        val orderId = openedOrderId ?: return@LaunchedEffect
        // Reads the pending table at the moment the order id arrives, not when the open request
        // was sent.
        val table = tableToOpen
        // If the selected table was cleared (dialog cancelled) before the order arrived, no
        // navigation happens, but the pending order id is still cleared below so it cannot fire
        // later.
        if (table != null) {
            onNavigateToTableOrder(table.id, orderId, table.number)
            // Clearing the selection here also removes OpenTableDialog, since it is shown only
            // while tableToOpen is non-null.
            tableToOpen = null
        }
        // Runs whether or not navigation happened, so the same order id is never handled twice.
        viewModel.clearNavigation()
    }

    // Fixed column counts per window class; a new ProductCardSize value must be added here or the when
    // stops compiling.
    val columns = when (windowSize) {
        ProductCardSize.COMPACT  -> 2
        ProductCardSize.MEDIUM   -> 4
        ProductCardSize.EXPANDED -> 5
    }

    Column(
        modifier = modifier.fillMaxSize().background(AppColors.background()),
    ) {
        Surface(color = AppColors.surface, shadowElevation = 2.dp) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Mesas",
                    modifier = Modifier.weight(1f),
                    color = AppColors.onSurface,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppFonts.heading,
                )
                // Refresh is delegated to the view model; the spinner appears only if no tables
                // are known yet.
                IconButton(onClick = { viewModel.refresh() }, content = TablesScreenComposables.refreshButtonLambda)
            }
        }

        // The error line sits above the chips and grid and disappears once the view model sets
        // errorText back to null.
        errorText?.let {
            Text(
                text = it,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.error,
                fontSize = 14.sp,
            )
        }
        // The summary bar and its top spacer are skipped entirely while there are no tables.
        if (tableList.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))
            TablesSummaryBar(tables = tableList)
        }
        Spacer(modifier = Modifier.height(10.dp))
        // The selected chip follows the view model's filter, and picking a chip goes back through
        // setFilter rather than local state.
        FilterChipsRow(status = filter, list = tableList, onSelect = viewModel::setFilter)
        Spacer(modifier = Modifier.height(10.dp))
        HorizontalDivider(thickness = 0.5.dp, color = AppColors.outline)

        Box(modifier = Modifier.fillMaxSize()) {
            // The spinner shows only while the view model reports loading and there are no
            // tables yet; once any table is known the grid is shown, even during later refreshes.
            if (loading && tableList.isEmpty()) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = AppColors.primary,
                )
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying by id keeps each card's identity across refreshes and reorders. The
                    // lazy grid fails if two tables share an id.
                    items(tables, key = { it.id }) { table ->
                        TableCard(table = table, onClick = {
                            when (table.status) {
                                TableStatus.FREE -> tableToOpen = table
                                TableStatus.OCCUPIED, TableStatus.CHECKOUT -> {
                                    // An occupied or checkout table with no openOrder does nothing
                                    // on tap.
                                    val orderId = table.openOrder?.id
                                    if (orderId != null) onNavigateToTableOrder(table.id, orderId, table.number)
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    // The delegated state is copied into a local val so it can be smart-cast to non-null and
    // captured by the dialog callbacks.
    val sel = tableToOpen
    if (sel != null) {
        OpenTableDialog(
            table = sel,
            onConfirm = { guests -> if (employeeId != null) viewModel.openTable(sel.id, guests, employeeId) },
            onCancel  = { tableToOpen = null },
        )
    }
}

/**
 * Shows three chips: all (null), occupied and free; there is no separate checkout chip. For
 * example, 3 FREE, 2 OCCUPIED and 1 CHECKOUT tables give Todas (6), Ocupadas (3) and Libres (3).
 * Tables with any other status count only toward the total.
 */
@Composable
private fun FilterChipsRow(
    status: TableStatus?,
    list: List<RestaurantTable>,
    onSelect: (TableStatus?) -> Unit,
) {
    val total    = list.size
    // Checkout tables count as occupied, and the view model's OCCUPIED filter shows them too.
    val occupied = list.count { it.status == TableStatus.OCCUPIED || it.status == TableStatus.CHECKOUT }
    val free     = list.count { it.status == TableStatus.FREE }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item { FilterChip(text = "Todas ($total)", selected = status == null, onClick = { onSelect(null) }) }
        item { FilterChip(text = "Ocupadas ($occupied)", selected = status == TableStatus.OCCUPIED, onClick = { onSelect(TableStatus.OCCUPIED) }) }
        item { FilterChip(text = "Libres ($free)", selected = status == TableStatus.FREE, onClick = { onSelect(TableStatus.FREE) }) }
    }
}

/**
 * Clip comes before background and border so both follow the chip shape. Clickable is placed after
 * clip so the touch ripple stays inside the shape, and padding comes last so the whole 36dp pill
 * responds to taps.
 */
@Composable
private fun FilterChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .height(36.dp)
            .clip(AppShapes.chip)
            .then(
                if (selected) Modifier.background(AppColors.primary)
                else Modifier.background(AppColors.surface).border(1.dp, AppColors.outline, AppShapes.chip)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (selected) AppColors.onPrimary else AppColors.onSurfaceVariant,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * The guest count starts at 2 each time the dialog appears, because the dialog leaves composition
 * whenever tableToOpen is cleared. It is kept between 1 and 20. Outside dismissal and the Cancelar
 * button both call onCancel.
 */
@Composable
private fun OpenTableDialog(
    table: RestaurantTable,
    onConfirm: (Int) -> Unit,
    onCancel: () -> Unit,
) {
    var guests by remember { mutableIntStateOf(2) }
    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            modifier = Modifier.width(340.dp).padding(16.dp),
            shape = AppShapes.dialog,
            color = AppColors.surface,
            tonalElevation = 8.dp,
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "Abrir ${table.displayName}",
                    color = AppColors.onSurface,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = AppFonts.heading,
                )
                Spacer(modifier = Modifier.height(20.dp))
                Text(text = "Comensales", style = MaterialTheme.typography.bodyMedium, color = AppColors.onSurfaceVariant)
                Spacer(modifier = Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                    // The guard in onClick repeats the enabled check. At 1 guest the button is
                    // disabled and drawn with the dimmed outline color.
                    IconButton(
                        onClick = { if (guests > 1) guests-- },
                        modifier = Modifier
                            .size(48.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (guests > 1) AppColors.surfaceVariant() else AppColors.outline.copy(alpha = 0.5f)),
                        enabled = guests > 1,
                    ) {
                        MinusButtonContent(guests).content()
                    }
                    Text(
                        text = "$guests",
                        modifier = Modifier.padding(horizontal = 24.dp),
                        color = AppColors.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    // Mirrors the minus button: at 20 guests it is disabled and dimmed, so the
                    // count never exceeds 20.
                    IconButton(
                        onClick = { if (guests < 20) guests++ },
                        modifier = Modifier
                            .size(48.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (guests < 20) AppColors.surfaceVariant() else AppColors.outline.copy(alpha = 0.5f)),
                        enabled = guests < 20,
                    ) {
                        PlusButtonContent(guests).content()
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    AppButton(text = "Cancelar", onClick = onCancel, modifier = Modifier.weight(1f), variant = ButtonVariant.Ghost)
                    // Passes the count as it is at tap time. The dialog itself is not closed here;
                    // it closes only once the navigation effect clears tableToOpen.
                    AppButton(text = "Abrir mesa", onClick = { onConfirm(guests) }, modifier = Modifier.weight(1f), variant = ButtonVariant.Success)
                }
            }
        }
    }
}

package tables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.components.AppButton
import app.components.ButtonVariant
import app.fenvelor.pos.domain.model.CartItem
import app.pos.model.Product
import app.pos.model.formatCurrency
import theme.AppColors
import theme.ProductCardSize

/**
 * Orden de una mesa: el catálogo (que da la ruta) y la comanda con las rondas ya enviadas, la
 * ronda actual, el envío a cocina y el paso al cobro. El cobro se habilita con la ronda actual
 * enviada, porque solo lo enviado forma parte de la cuenta.
 */
@Composable
fun TableOrderScreen(
    viewModel: TableOrderViewModel,
    productCardSize: ProductCardSize,
    employeeId: String?,
    onGoToCheckout: (String) -> Unit,
    onBack: () -> Unit,
    catalogPanel: @Composable (onProductSelected: (Product) -> Unit, modifier: Modifier) -> Unit,
) {
    val cart by viewModel.cart.collectAsState()
    val rounds by viewModel.rounds.collectAsState()
    val tableNumber by viewModel.tableNumber.collectAsState()
    val guestCount by viewModel.guestCount.collectAsState()
    val sending by viewModel.sending.collectAsState()
    val error by viewModel.error.collectAsState()

    val orderPanel: @Composable (Modifier) -> Unit = { modifier ->
        Column(modifier = modifier.background(AppColors.surface).padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = TableOrderScreenComposables.tableBackButtonLambda)
                Text("Mesa $tableNumber", modifier = Modifier.weight(1f), color = AppColors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                TableOrderScreenComposables.guestsIconLambda()
                Text(" $guestCount", color = AppColors.textSecondary())
            }
            error?.let { Text(it, color = AppColors.Error, style = MaterialTheme.typography.bodySmall) }
            LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                if (rounds.isNotEmpty()) {
                    item(content = TableOrderScreenComposables.previousRoundsLambda)
                    rounds.forEach { round ->
                        items(round.items) { item ->
                            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                                Text("${item.quantity}x ${item.productName}", modifier = Modifier.weight(1f), color = AppColors.textSecondary())
                                Text(formatCurrency(item.lineTotal), color = AppColors.textSecondary())
                            }
                        }
                    }
                    item(content = TableOrderScreenComposables.spacerLambda)
                }
                item(content = TableOrderScreenComposables.currentRoundLambda)
                if (cart.isEmpty) item(content = TableOrderScreenComposables.addProductsLambda)
                items(cart.items, key = { it.id }) { item -> CurrentRoundLine(item, viewModel) }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                Text("Total", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                Text(formatCurrency(viewModel.getTotal()), fontWeight = FontWeight.Bold)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppButton(
                    text = "Enviar a cocina",
                    onClick = { employeeId?.let(viewModel::sendRoundToKds) },
                    modifier = Modifier.weight(1f),
                    enabled = !cart.isEmpty && employeeId != null,
                    loading = sending,
                )
                AppButton(
                    text = "Cobrar",
                    onClick = { onGoToCheckout(viewModel.openOrderId) },
                    modifier = Modifier.weight(1f),
                    variant = ButtonVariant.Success,
                    enabled = cart.isEmpty && rounds.isNotEmpty(),
                )
            }
        }
    }

    if (productCardSize == ProductCardSize.COMPACT) {
        Column(modifier = Modifier.fillMaxSize()) {
            catalogPanel({ viewModel.addItem(it) }, Modifier.weight(1f))
            orderPanel(Modifier.weight(1f))
        }
    } else {
        Row(modifier = Modifier.fillMaxSize()) {
            catalogPanel({ viewModel.addItem(it) }, Modifier.weight(1f))
            orderPanel(Modifier.width(380.dp).fillMaxHeight())
        }
    }
}

/** Línea de la ronda actual: menos (quita la línea en 1), cantidad, más y quitar. */
@Composable
private fun CurrentRoundLine(item: CartItem, viewModel: TableOrderViewModel) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(item.productName, color = AppColors.textPrimary)
            if (item.modifiers.isNotEmpty()) Text(item.modifiers.joinToString(", "), color = AppColors.textSecondary(), style = MaterialTheme.typography.bodySmall)
        }
        IconButton(onClick = { viewModel.removeItem(item.id) }, content = TableOrderScreenComposables.minusButtonLambda)
        Text("${item.quantity}")
        IconButton(onClick = { viewModel.incrementItem(item.id) }, content = TableOrderScreenComposables.plusButtonLambda)
        Text(formatCurrency(item.subtotal), color = AppColors.textPrimary)
        Spacer(Modifier.width(4.dp))
        IconButton(onClick = { viewModel.removeItemEntirely(item.id) }) { Icon(Icons.Default.Close, "Quitar") }
    }
}

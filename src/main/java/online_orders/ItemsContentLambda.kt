/*
 * Renders the order at a list index as an OnlineOrderCard, showing it as loading while its id is
 * in the processing set, and builds its accept, reject and status-change actions from the view
 * model, the order and the rejecting-id state.
 */
package online_orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.pos.model.OnlineOrder

class ItemsContentLambda(
    private val orders: List<OnlineOrder>,
    private val viewModel: OnlineOrderViewModel,
    private val processingIds: State<Set<String>>,
    private val rejectingOrderId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val order = orders[index]
        // Reading processingIds.value during composition makes the card recompose whenever that
        // set changes.
        OnlineOrderCard(order = order, isLoading = order.id in processingIds.value, onAccept = AcceptOrderAction(viewModel, order), onReject = OpenRejectDialogAction(order, rejectingOrderId), onStatusChange = UpdateOrderStatusAction(viewModel, order))
    }
}

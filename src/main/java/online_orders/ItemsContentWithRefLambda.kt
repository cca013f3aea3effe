package online_orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.pos.model.OnlineOrder

/**
 * Same as ItemsContentLambda but wires the Alt click, status and note actions.
 */
class ItemsContentWithRefLambda(
    private val orders: List<OnlineOrder>,
    private val viewModel: OnlineOrderViewModel,
    private val selectedIds: State<Set<String>>,
    private val reasonState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // Index must be valid for this snapshot, or the list access throws.
        val order = orders[index]
        OnlineOrderCard(order = order, isLoading = order.id in selectedIds.value, onAccept = OnlineOrderItemClickActionAlt(viewModel, order), onReject = OnlineOrderStatusClickActionAlt(order, reasonState), onStatusChange = OnlineOrderNoteChangeActionAlt(viewModel, order))
    }
}

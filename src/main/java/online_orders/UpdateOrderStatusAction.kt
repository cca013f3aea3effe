/*
 * Callback that passes a new status string and the captured order's id to updateStatus on the view
 * model.
 */
package online_orders

import app.pos.model.OnlineOrder

internal class UpdateOrderStatusAction(
    private val viewModel: OnlineOrderViewModel,
    private val order: OnlineOrder,
) : (String) -> Unit {
    override fun invoke(newStatus: String) {
                                    viewModel.updateStatus(order.id, newStatus)
    }
}

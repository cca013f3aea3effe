/*
 * Callback with no arguments that asks the view model to accept the captured order's id.
 */
package online_orders

import app.pos.model.OnlineOrder

internal class AcceptOrderAction(
    private val viewModel: OnlineOrderViewModel,
    private val order: OnlineOrder,
) : () -> Unit {
    override fun invoke() {
                            viewModel.acceptOrder(order.id)
    }
}

package online_orders

import androidx.compose.runtime.MutableState
import app.pos.model.OnlineOrder

/**
 * Click handler that writes the captured order's id into the input state.
 */
internal class OnlineOrderStatusClickAction(
    private val order: OnlineOrder,
    private val input: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
                                    writeInput(input, order.id)
    }
}

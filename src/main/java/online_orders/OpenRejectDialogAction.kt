package online_orders

import androidx.compose.runtime.MutableState
import app.pos.model.OnlineOrder

/**
 * Click handler that writes the captured order's id into the reject dialog's state.
 */
internal class OpenRejectDialogAction(
    private val order: OnlineOrder,
    private val rejectingOrderId: MutableState<String?>,
) : () -> Unit {
    /**
     * Overwrites any id already stored, so the last tapped order wins.
     */
    override fun invoke() {
                                    writeRejectingOrderId(rejectingOrderId, order.id)
    }
}

package data

import app.pos.model.OnlineOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** Pedidos en línea: lista sondeada, conteo de nuevos y cambios de estado. */
interface OnlineOrderRepository {
    val pendingCount: StateFlow<Int>
    fun getOrdersFlow(): Flow<List<OnlineOrder>>
    suspend fun refreshOrders()
    suspend fun updateOrderStatus(orderId: String, newStatus: String): Result<Unit>
    /**
     * Unlike the other status changes, accepting returns the created sale. Its saleId may be null,
     * while folio is always set.
     */
    suspend fun acceptOrder(orderId: String): Result<OnlineOrderResult>
    suspend fun rejectOrder(orderId: String, reason: String): Result<Unit>
    fun startPolling(scope: CoroutineScope)
    fun stopPolling()
}

/** Venta creada al aceptar un pedido. */
data class OnlineOrderResult(val saleId: String?, val folio: Int)

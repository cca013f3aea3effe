/*
 * Keeps a cached list of online orders, fetched from the remote API, and exposes it as a flow,
 * along with a count of orders in PAID status. Accept, reject and status-change calls go straight
 * to the API and wrap the outcome in a Result instead of throwing. startPolling runs a loop that
 * reloads the list and then compares the PAID order IDs with the previous snapshot, so the
 * notifier is called only for orders that newly reached PAID. stopPolling cancels that loop and
 * clears the snapshot and the count, and the next start rebuilds them.
 */
package app.tenant.data

import android.util.Log
import data.OnlineOrderRepository
import data.OnlineOrderResult
import notifier.OrderNotifier
import app.pos.model.OnlineOrder
import app.pos.model.OrderStatus
import app.fenvelor.pos.core.network.AcceptOrderRpcDto
import app.fenvelor.pos.core.network.OnlineOrderDto
import app.fenvelor.pos.core.network.RejectOrderRpcDto
import app.fenvelor.pos.core.network.UpdateOrderStatusRpcDto
import app.fenvelor.pos.domain.model.OnlineOrderItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import network.service.OnlineOrderApi
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OnlineOrderRepositoryImpl @Inject constructor(
    private val api: OnlineOrderApi,
    private val json: Json,
    private val notifier: OrderNotifier
) : OnlineOrderRepository {

    /**
     * Holds the last successfully fetched list; a failed refresh leaves it unchanged.
     */
    private val ordersState = MutableStateFlow<List<OnlineOrder>>(emptyList())
    private val pendingCountState = MutableStateFlow(0)
    override val pendingCount: StateFlow<Int> = pendingCountState.asStateFlow()

    private var pollingJob: Job? = null
    private var pollingScope: CoroutineScope? = null
    private var previousPaidIds: Set<String> = emptySet()
    /**
     * Set by startPolling and cleared after the first syncPaidOrders, so that the first sync only
     * records a baseline.
     */
    private var firstSyncSinceStart = false

    override fun getOrdersFlow(): Flow<List<OnlineOrder>> = ordersState.asStateFlow()

    override suspend fun refreshOrders() {
        try {
            val response = api.getActiveOrders()
            if (response.isSuccessful) {
                // A successful response with no body becomes an empty list, which replaces any
                // cached orders.
                val dtos = response.body().orEmpty()
                val orders = dtos.map { it.toOnlineOrder() }
                ordersState.value = orders
            } else {
                Log.w("OnlineOrderRepo", "refreshOrders HTTP ${response.code()}")
            }
        } catch (e: Exception) {
            Log.w("OnlineOrderRepo", "refreshOrders failed", e)
        }
    }

    override suspend fun updateOrderStatus(orderId: String, newStatus: String): Result<Unit> {
        return try {
            val response = api.updateOrderStatus(
                UpdateOrderStatusRpcDto(p_order_id = orderId, p_new_status = newStatus)
            )
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                val errBody = response.errorBody()
                // The server's error body text becomes the exception message, with a fixed
                // fallback when there is no error body.
                Result.failure(Exception(errBody?.string() ?: "Error desconocido"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun acceptOrder(
        orderId: String
    ): Result<OnlineOrderResult> {
        return try {
            val response = api.acceptOrder(
                AcceptOrderRpcDto(
                    p_order_id = orderId
                )
            )
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx response without a body still counts as a failure, because the sale ID and
                // folio are needed for the result.
                if (body != null) {
                    Result.success(
                        OnlineOrderResult(
                            saleId = body.sale_id,
                            folio = body.folio
                        )
                    )
                } else {
                    Result.failure(Exception("Respuesta vacía del servidor"))
                }
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Error desconocido"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun rejectOrder(orderId: String, reason: String): Result<Unit> {
        return try {
            val response = api.rejectOrder(
                RejectOrderRpcDto(
                    p_order_id = orderId,
                    p_reason = reason.ifBlank { "No disponible" }
                )
            )
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Error desconocido"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override fun startPolling(scope: CoroutineScope) {
        // Calling this again while the loop is active does nothing, and the new scope is ignored.
        if (pollingJob?.isActive == true) return
        pollingScope = scope
        firstSyncSinceStart = true
        pollingJob = scope.launch {
            // Initial full load
            refreshOrders()

            // Then poll for updates every 8 seconds
            while (true) {
                // The sync always runs right after a refresh, so it reads the fresh snapshot. The
                // first pass sees the initial load, and later passes see the refresh done after
                // each 8-second delay. If the initial load fails, the baseline is empty, so the
                // next sync announces every paid order it finds.
                syncPaidOrders(scope)
                delay(8_000L)
                refreshOrders()
            }
        }
    }

    override fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
        pollingScope = null
        // The baseline is cleared; the next startPolling's first snapshot sets it again silently,
        // so a restart does not announce every order already paid.
        previousPaidIds = emptySet()
        // The cached order list is kept after a stop; only the count and the baseline are cleared.
        pendingCountState.value = 0
    }

    /**
     * After each refresh, inspect [ordersState] for PAID orders and update the pending count.
     * Fire a notification for any whose ID was not present in the previous snapshot,
     * except on the first sync after polling starts, which only sets that snapshot.
     */
    private fun syncPaidOrders(scope: CoroutineScope) {
        val currentPaidIds = ordersState.value
            .filter { it.status == OrderStatus.PAID }
            .map { it.id }
            .toSet()

        // The count is the number of distinct PAID IDs in the snapshot.
        pendingCountState.value = currentPaidIds.size

        // Example: previous {A, B} and current {B, C} give {C}, so only C is announced, and A
        // dropping out of PAID is ignored.
        val newPaidIds = currentPaidIds - previousPaidIds
        // On the first sync after polling starts or restarts, orders already paid only set the
        // baseline; later syncs announce every new one, even when none was paid before. Because
        // the check is a set difference, an order that stays PAID notifies once. If it leaves
        // PAID and later comes back, it notifies again.
        if (newPaidIds.isNotEmpty() && !firstSyncSinceStart) {
            // Full order objects are taken from the same snapshot that produced the IDs, so each
            // ID in newPaidIds matches an order in the list.
            val newOrders = ordersState.value.filter { it.id in newPaidIds }
            notifier.notifyNewOrders(newOrders, scope)
        }
        previousPaidIds = currentPaidIds
        // The flag is cleared even when nothing new was found, so every later sync can notify.
        firstSyncSinceStart = false
    }

    // ── Mappers ─────────────────────────────────────────────────────────────

    private fun OnlineOrderDto.toOnlineOrder(): OnlineOrder {
        val parsedItems = try {
            // Malformed item JSON is logged and replaced with an empty item list, so one bad order
            // does not fail the whole refresh.
            json.decodeFromJsonElement<List<OnlineOrderItem>>(items)
        } catch (e: Exception) {
            Log.w("OnlineOrderRepo", "Failed to parse order items for ${id}", e)
            emptyList()
        }
        return OnlineOrder(
            id = id,
            status = OrderStatus.fromValue(status),
            paymentStatus = payment_status,
            customerName = customer_name,
            customerPhone = customer_phone,
            items = parsedItems,
            subtotal = subtotal,
            iva = iva ?: 0.0,
            total = total,
            tipAmount = tip_amount ?: 0.0,
            estimatedReadyAt = estimated_ready_at,
            rejectionReason = rejection_reason,
            pickupNotes = pickup_notes,
            createdAt = created_at,
            acceptedAt = accepted_at,
            preparingAt = preparing_at,
            readyAt = ready_at,
            pickedUpAt = picked_up_at
        )
    }
}

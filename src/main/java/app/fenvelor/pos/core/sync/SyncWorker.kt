/*
 * Uploads sales queued in the local pending-sale table to the sale API as a background WorkManager
 * job. doWork reads the pending rows, sends them in batches through sendSale, then reads the table
 * again to choose between success and retry. sendSale rebuilds each request from the row's stored
 * JSON cart and its own columns. On an HTTP success it deletes the row; otherwise it raises the
 * attempt count and marks the row failed at the limit. The DAO is the only state the two methods
 * share.
 */
package app.fenvelor.pos.core.sync

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.fenvelor.pos.core.network.ProcessSaleRpcDto
import app.fenvelor.pos.core.network.RpcSaleItemDto
import app.fenvelor.pos.data.local.dao.PendingSaleDao
import app.fenvelor.pos.data.local.entity.PendingSaleEntity
import app.fenvelor.pos.domain.model.Cart
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.Json
import network.service.SaleApi
import app.pos.model.PaymentMethod

/**
 * The constructor takes a DAO, an API and a Json as well as Context and WorkerParameters, so a
 * WorkerFactory that supplies them must build the worker.
 */
class SyncWorker(
    context: Context,
    workerParams: WorkerParameters,
    private val pendingSaleDao: PendingSaleDao,
    private val saleApi: SaleApi,
    private val json: Json
) : CoroutineWorker(context, workerParams) {

    companion object {
        /**
         * With a stored count of 4, the next failure gives 5, which reaches this limit and marks
         * the sale failed.
         */
        private const val MAX_ATTEMPTS = 5
    }

    override suspend fun doWork(): Result {
        val pending = pendingSaleDao.getAllPending()
        Log.d("SYNC", "SyncWorker iniciado: ${pending.size} venta(s) pendiente(s)")
        if (pending.isEmpty()) {
            Log.d("SYNC", "SyncWorker: sin ventas pendientes")
            return Result.success()
        }

        // Up to three sales are sent concurrently per batch
        pending.chunked(3).forEach { batch ->
            coroutineScope {
                // coroutineScope returns only after every sale in its batch finishes, so 7 pending
                // rows run as batches of 3, 3 and 1, one after another. sendSale catches its own
                // exceptions, so one failing sale does not cancel the others.
                batch.map { pendingSale -> async { sendSale(pendingSale) } }
                    .map { it.await() }
            }
        }

        // Reading the table again, rather than counting results, picks up the deletes and failure
        // marks made inside sendSale. Any row still returned makes WorkManager retry.
        val remaining = pendingSaleDao.getAllPending()
        Log.d("SYNC", "SyncWorker completado — ${remaining.size} venta(s) pendiente(s) restantes")
        return if (remaining.isNotEmpty()) Result.retry() else Result.success()
    }

    private suspend fun sendSale(entity: PendingSaleEntity) {
        try {
            val cart = json.decodeFromString<Cart>(entity.payload)

            // A stored method matches either the API value or the enum name. An unknown value
            // falls back to CASH rather than failing the sale.
            val paymentMethod = PaymentMethod.entries.firstOrNull {
                it.apiValue == entity.paymentMethod || it.name == entity.paymentMethod
            }
            if (paymentMethod == null) {
                Log.w("SYNC", "Método '${entity.paymentMethod}' desconocido — usando CASH")
            }
            val method = paymentMethod ?: PaymentMethod.CASH

            // For example, 200.0 received on a 150.0 cart gives 50.0 change, and 100.0 received is
            // clamped to 0.0. When no cash was received the subtraction is skipped.
            val change = if (entity.cashReceived > 0) {
                (entity.cashReceived - cart.total).coerceAtLeast(0.0)
            } else 0.0

            // The row's clientId is sent as the idempotency key, so every resend of the same sale
            // carries the same key.
            val dto = ProcessSaleRpcDto(
                items = cart.items.map { item ->
                    RpcSaleItemDto(
                        productId = item.productId,
                        productName = item.productName,
                        quantity = item.quantity,
                        unitPrice = item.unitPrice,
                        total = item.total,
                        categoryName = item.categoryName,
                        supplierName = item.supplierName,
                        modifiers = item.modifiers,
                        modifierExtra = item.modifierExtra
                    )
                },
                paymentMethod = method.apiValue,
                employeeId = entity.employeeId,
                discount = cart.discount,
                customerId = entity.customerId,
                idempotencyKey = entity.clientId,
                cashReceived = entity.cashReceived,
                changeAmount = change,
                iva = cart.iva,
                shiftId = entity.shiftId,
                paymentDetails = entity.paymentDetails,
                rewardId = cart.reward?.id,
                pointsRedeemed = cart.reward?.pointsCost ?: 0,
                customerName = entity.customerName ?: cart.customerName
            )

            Log.d("SYNC", "Sincronizando venta ${entity.clientId} · método=${method.label} · total=${entity.total} · intento=${entity.attempts + 1}")
            val response = saleApi.processSale(dto)

            if (response.isSuccessful) {
                pendingSaleDao.deleteById(entity.clientId)
                Log.d("SYNC", "Venta ${entity.clientId} sincronizada OK (folio=${response.body()?.folio})")
            } else {
                // The new count comes from the row as read at the start of this run, not from
                // re-reading it after incrementAttempts.
                val newAttempts = entity.attempts + 1
                Log.w("SYNC", "HTTP ${response.code()} para ${entity.clientId} (intento $newAttempts/$MAX_ATTEMPTS)")
                pendingSaleDao.incrementAttempts(entity.clientId)
                if (newAttempts >= MAX_ATTEMPTS) {
                    Log.e("SYNC", "Venta ${entity.clientId} excedió $MAX_ATTEMPTS intentos — marcando como fallida (NO se descarta)")
                    Sentry.addBreadcrumb(Breadcrumb().apply {
                        category = "sync"
                        message = "sale ${entity.clientId} exceeded $MAX_ATTEMPTS sync attempts — marked failed"
                        level = SentryLevel.ERROR
                    })
                    // After the last allowed attempt the sale is marked failed rather than
                    // deleted, so the row stays in the DAO, out of the pending list, and is still
                    // counted as unsent.
                    pendingSaleDao.markFailed(entity.clientId)
                }
            }
        } catch (e: Exception) {
            // Any exception lands here, including a payload that fails to decode. Sentry gets it
            // tagged with the sale's client id.
            Log.e("SYNC", "Excepción procesando ${entity.clientId}: ${e.message}")
            Sentry.captureException(e) { scope ->
                scope.setTag("component", "sync_worker")
                scope.setTag("sale_client_id", entity.clientId)
            }
            // Same rule as an HTTP error: the sale stays pending until its last allowed attempt.
            pendingSaleDao.incrementAttempts(entity.clientId)
            if (entity.attempts + 1 >= MAX_ATTEMPTS) pendingSaleDao.markFailed(entity.clientId)
        }
    }
}

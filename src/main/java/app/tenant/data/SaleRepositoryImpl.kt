/*
 * Records point-of-sale sales against a remote API, either sent directly or through a
 * payment-provider order that is then polled until it settles, and stores sales locally as pending
 * rows when asked to. Direct sales go through processDirectSale, which builds an RPC request from
 * the cart with a fresh idempotency key and maps the response into a Sale. Provider orders are
 * created with createMpOrder, and pollMpOrderStatus then checks the intent every three seconds,
 * falling back to a direct row lookup after repeated failures. The sale id, folio and points of a
 * paid order are kept in mutable fields, so the getters should be read only after the poll flow
 * has emitted PAID or FINISHED, since each new poll clears them.
 */
package app.tenant.data

import android.util.Log

import app.fenvelor.pos.core.network.CancelSaleRpcDto
import app.fenvelor.pos.core.network.CreateMpOrderDto
import app.fenvelor.pos.core.network.ProcessSaleRpcDto
import app.fenvelor.pos.core.network.RpcSaleItemDto
import app.fenvelor.pos.data.local.dao.PendingSaleDao
import app.fenvelor.pos.data.local.entity.PendingSaleEntity
import app.fenvelor.pos.domain.model.Cart

import network.service.PaymentApi
import network.service.SaleApi
import network.service.safeApiCall

import app.pos.model.MpOrder
import app.pos.model.MpOrderStatus
import app.pos.model.PaymentMethod
import app.pos.model.Sale
import app.pos.model.SaleItem

import io.sentry.Sentry

import java.io.IOException
import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

import auth.AuthRepository
import repository.SaleRepository

import session.SessionManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Because one instance is shared, the last* fields below are shared by every caller of this
 * repository.
 */
@Singleton
class SaleRepositoryImpl @Inject constructor(
    private val saleApi: SaleApi,
    private val paymentApi: PaymentApi,
    private val pendingSaleDao: PendingSaleDao,
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
    private val json: Json
) : SaleRepository {

    /**
     * These four fields hold the result of the most recently settled provider order. They stay
     * null until pollMpOrderStatus or checkMpOrderDirectly fills them, and are cleared when a poll
     * starts.
     */
    private var lastSaleId: String? = null
    private var lastFolioNumber: Int? = null
    private var lastPointsEarned: Int? = null
    private var lastWelcomeBonusPoints: Int? = null

    override fun getSaleId(): String? = lastSaleId
    override fun getFolioNumber(): Int? = lastFolioNumber
    override fun getPointsEarned(): Int? = lastPointsEarned
    override fun getWelcomeBonusPoints(): Int? = lastWelcomeBonusPoints
    override fun observePendingCount(): Flow<Int> = pendingSaleDao.observeCount()

    /**
     * All arguments are forwarded unchanged to processDirectSale, so any payment method passed
     * here is sent as given.
     */
    override suspend fun processCashSale(
        cart: Cart,
        method: PaymentMethod,
        cashReceived: Double?,
        customerId: String?,
        shiftId: String?,
        paymentDetails: String?
    ): Result<Sale> = processDirectSale(cart, method, cashReceived, customerId, shiftId, paymentDetails)

    override suspend fun createMpOrder(
        cart: Cart,
        customerId: String?
    ): Result<MpOrder> {
        return try {
            // One UUID serves as both externalReference and idempotencyKey, so the
            // externalReference later passed to pollMpOrderStatus identifies this exact request.
            val idempotencyKey = UUID.randomUUID().toString()
            // With no employee, a failure is returned before any network call; this return leaves
            // the whole try block.
            val employee = sessionManager.getCurrentEmployee()
                ?: return Result.failure(Exception("No active employee"))

            val request = CreateMpOrderDto(
                externalReference = idempotencyKey,
                total = cart.total,
                items = cart.items.map { item ->
                    RpcSaleItemDto(
                        productId = item.productId,
                        productName = item.productName,
                        quantity = item.quantity,
                        unitPrice = item.unitPrice,
                        priceIncludesTax = item.priceIncludesTax,
                        discountAmount = item.discountAmount,
                        discountPercent = item.discountPercent,
                        modifiers = item.modifiers,
                        modifierExtra = item.modifierExtra
                    )
                },
                employeeId = employee.id,
                customerId = customerId,
                customerName = cart.customerName,
                discount = cart.discount,
                iva = cart.iva,
                idempotencyKey = idempotencyKey
            )

            val response = paymentApi.createMpOrder(request)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // The id falls back to externalReference when the provider returned no order id.
                // The status is set to OPEN locally without asking the server.
                Result.success(
                    MpOrder(
                        id = body.mpOrderId ?: body.externalReference,
                        orderId = body.mpOrderId,
                        externalReference = body.externalReference,
                        total = cart.total,
                        status = MpOrderStatus.OPEN
                    )
                )
            } else {
                val error = response.errorBody()?.string()
                // The error body is read as a JSON object with a message field. Any body that does
                // not parse that way yields null, so the message falls back to the HTTP code, for
                // example "Error al crear orden (HTTP 500)".
                val errorMsg = try {
                    json.parseToJsonElement(error ?: "").jsonObject["message"]?.jsonPrimitive?.content
                } catch (_: Exception) { null }
                Result.failure(Exception(errorMsg ?: "Error al crear orden (HTTP ${response.code()})"))
            }
        } catch (e: Exception) {
            // Exceptions from the request, including network ones, are reported with a component
            // tag and returned as a failure instead of being thrown.
            Sentry.captureException(e) { scope -> scope.setTag("component", "sale.createMpOrder") }
            Result.failure(e)
        }
    }

    /**
     * The flow is cold, so the fields are cleared when it is collected, not when this method is
     * called.
     */
    override fun pollMpOrderStatus(externalReference: String): Flow<MpOrderStatus> = flow {
        lastSaleId = null
        lastFolioNumber = null
        lastPointsEarned = null
        lastWelcomeBonusPoints = null

        // The stored order row is looked up by external reference with an eq. filter, and its id
        // is the intent id checked below. A failed response or no row emits a single ERROR and
        // ends the flow.
        val dbResponse = saleApi.getMpOrder("eq.$externalReference")
        val intentId = dbResponse.body()?.firstOrNull()?.id
        if (intentId == null) {
            emit(MpOrderStatus.ERROR)
            return@flow
        }

        var retryCount = 0
        // 60 attempts at one every 3 seconds give about 180 seconds before the final ERROR after
        // the loop.
        val maxRetries = 60 // ~3 min at 3s intervals
        var consecutiveErrors = 0
        val maxConsecutiveErrors = 3
        while (retryCount < maxRetries) {
            // The wait comes before each check, so the first request goes out 3 seconds after
            // collection starts.
            delay(3000)
            retryCount++
            try {
                val response = paymentApi.checkIntent(intentId)
                val checkResponse = response.body()
                // An unsuccessful response or empty body counts as an error. The first two errors
                // emit OPEN so the caller keeps waiting. From the third on, checkMpOrderDirectly
                // is asked, a null answer is treated as OPEN, and only a non-OPEN status ends the
                // flow. The counter is not reset after the fallback, so every later failure
                // consults it again.
                if (!response.isSuccessful || checkResponse == null) {
                    consecutiveErrors++
                    if (consecutiveErrors >= maxConsecutiveErrors) {
                        val fallbackStatus = checkMpOrderDirectly(intentId) ?: MpOrderStatus.OPEN
                        emit(fallbackStatus)
                        if (fallbackStatus != MpOrderStatus.OPEN) return@flow
                    } else {
                        emit(MpOrderStatus.OPEN)
                    }
                    continue
                }
                // Any usable response resets the error run, so three failures must be consecutive
                // to reach the fallback.
                consecutiveErrors = 0

                val status = try {
                    // Status text is matched case-insensitively through uppercase. An unknown
                    // value becomes OPEN, so polling goes on instead of failing.
                    MpOrderStatus.valueOf(checkResponse.status.uppercase())
                } catch (_: Exception) {
                    MpOrderStatus.OPEN
                }

                // The sale data is stored before the status is emitted, so a collector that reacts
                // to PAID can already read the getters.
                if (status == MpOrderStatus.PAID || status == MpOrderStatus.FINISHED) {
                    lastSaleId = checkResponse.sale_id
                    lastFolioNumber = checkResponse.folio
                    lastPointsEarned = checkResponse.loyalty_points_earned
                    lastWelcomeBonusPoints = checkResponse.welcome_bonus_points
                }
                emit(status)
                // These statuses are terminal and end the flow. OPEN, NETWORK_ERROR and any other
                // status keep the loop going.
                if (status == MpOrderStatus.PAID || status == MpOrderStatus.FINISHED ||
                    status == MpOrderStatus.CANCELLED || status == MpOrderStatus.REJECTED ||
                    status == MpOrderStatus.EXPIRED || status == MpOrderStatus.ERROR
                ) return@flow
            } catch (e: IOException) {
                // Network failures emit NETWORK_ERROR for the first two in a row. From the third,
                // the direct lookup is tried; when it gives null, NETWORK_ERROR is emitted rather
                // than the OPEN used on the HTTP-failure path.
                consecutiveErrors++
                if (consecutiveErrors >= maxConsecutiveErrors) {
                    val fallbackStatus = checkMpOrderDirectly(intentId)
                    if (fallbackStatus != null) {
                        emit(fallbackStatus)
                        if (fallbackStatus != MpOrderStatus.OPEN) return@flow
                    } else {
                        emit(MpOrderStatus.NETWORK_ERROR)
                    }
                } else {
                    emit(MpOrderStatus.NETWORK_ERROR)
                }
            } catch (e: Exception) {
                // Any other exception stops polling at once with ERROR.
                emit(MpOrderStatus.ERROR)
                return@flow
            }
        }
        // This is reached only when all 60 attempts passed without a terminal status.
        emit(MpOrderStatus.ERROR)
    }

    /**
     * Reads the order row by id. It returns null for an empty response, no row, an unrecognised
     * status or any exception, and each caller decides what null means.
     */
    private suspend fun checkMpOrderDirectly(orderId: String): MpOrderStatus? {
        return try {
            val response = saleApi.getMpOrderById("eq.$orderId")
            val body = response.body() ?: return null
            val order = body.firstOrNull() ?: return null
            val status = try {
                MpOrderStatus.valueOf(order.status.uppercase())
            } catch (_: Exception) {
                return null
            }

            // Only a paid or finished order with a sale id fills the fields. A paid order without
            // one returns PAID but leaves them null. If the folio query finds no row, lastSaleId
            // is still set while folio and points stay null.
            if ((status == MpOrderStatus.PAID || status == MpOrderStatus.FINISHED) && order.saleId != null) {
                val saleResponse = saleApi.getSaleFolio("eq.${order.saleId}")
                val sale = saleResponse.body()?.firstOrNull()
                // The sale id comes from the order row. The sales row carries no welcome bonus, so it
                // is 0 in this path.
                lastSaleId = order.saleId
                lastFolioNumber = sale?.folioNumber
                lastPointsEarned = sale?.pointsEarned
                lastWelcomeBonusPoints = 0
                Log.i("SaleRepository", "Fallback: detected PAID via PostgREST (folio=${sale?.folioNumber})")
            }

            status
        } catch (e: Exception) {
            Log.w("SaleRepository", "Fallback check failed", e)
            null
        }
    }

    override suspend fun cancelSale(
        saleId: String,
        reason: String
    ): Result<Unit> = safeApiCall("SaleRepository", { saleApi.cancelSale(CancelSaleRpcDto(saleId, reason)) }) {}

    override suspend fun saveOffline(
        cart: Cart,
        method: PaymentMethod,
        cashReceived: Double?,
        customerId: String?,
        shiftId: String?,
        paymentDetails: String?
    ): Result<Unit> {
        // Both employee and tenant are checked before anything is built, so a missing one returns
        // a failure and nothing is inserted.
        val employee = sessionManager.getCurrentEmployee()
            ?: return Result.failure(Exception("No hay empleado activo — venta no guardada"))
        val tenantId = authRepository.currentTenantId
            ?: return Result.failure(Exception("No hay tenant configurado — venta no guardada"))
        // The whole cart is stored as JSON in payload, while total, method name, customer and
        // shift are kept as separate columns. A null cashReceived is stored as 0.0.
        val entity = PendingSaleEntity(
            tenantId = tenantId,
            employeeId = employee.id,
            employeeName = employee.name,
            payload = json.encodeToString<Cart>(cart),
            total = cart.total,
            paymentMethod = method.name,
            cashReceived = cashReceived ?: 0.0,
            customerId = customerId,
            customerName = cart.customerName,
            shiftId = shiftId,
            paymentDetails = paymentDetails
        )
        // Database errors are logged, reported with a component tag and returned as a failure
        // instead of being thrown.
        return try {
            pendingSaleDao.insert(entity)
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("SaleRepository", "saveOffline: error inserting pending sale", e)
            Sentry.captureException(e) { scope ->
                scope.setTag("component", "sale.saveOffline")
            }
            Result.failure(e)
        }
    }

    private suspend fun processDirectSale(
        cart: Cart,
        method: PaymentMethod,
        cashReceived: Double?,
        customerId: String?,
        shiftId: String?,
        paymentDetails: String?
    ): Result<Sale> {
        val employee = sessionManager.getCurrentEmployee()
            ?: return Result.failure(Exception("No active employee"))
        // Each call makes a new key, which is also kept on the Sale as clientId.
        val idempotencyKey = UUID.randomUUID().toString()
        // Change is never negative. For example, cash 200 against a total of 150.5 gives 49.5;
        // cash 100 against 150 gives 0; no cash given also gives 0.
        val change = if (cashReceived != null) (cashReceived - cart.total).coerceAtLeast(0.0) else 0.0
        // When no reward is applied, the reward id is null and pointsRedeemed is sent as 0.
        val appliedReward = cart.reward

        val request = ProcessSaleRpcDto(
            items = cart.toRpcSaleItems(),
            paymentMethod = method.name,
            employeeId = employee.id,
            discount = cart.discount,
            customerId = customerId,
            idempotencyKey = idempotencyKey,
            cashReceived = cashReceived ?: 0.0,
            changeAmount = change,
            iva = cart.iva,
            shiftId = shiftId,
            paymentDetails = paymentDetails,
            rewardId = appliedReward?.id,
            pointsRedeemed = appliedReward?.pointsCost ?: 0,
            customerName = cart.customerName
        )

        // The Sale mixes server values (id, folio, total, points, reward discount) with local cart
        // values (items, subtotal, iva). The discount adds both, so a cart discount of 10 and a
        // reward discount of 25 give 35.
        return safeApiCall("SaleRepository", {
            saleApi.processSale(request)
        }) { body ->
            Sale(
                id = body.saleId,
                folio = body.folio,
                tenantId = authRepository.currentTenantId ?: "",
                employeeId = employee.id,
                employeeName = employee.name,
                items = cart.toSaleItems(),
                subtotal = cart.subtotal,
                iva = cart.iva,
                total = body.total,
                discount = cart.discount + body.rewardDiscount,
                paymentMethod = method,
                cashReceived = cashReceived,
                change = change,
                clientId = idempotencyKey,
                loyaltyPointsEarned = body.loyaltyPointsEarned,
                loyaltyPointsRedeemed = body.loyaltyPointsRedeemed,
                welcomeBonusPoints = body.welcomeBonusPoints,
                rewardName = appliedReward?.name,
                rewardDiscount = body.rewardDiscount,
                paymentDetails = paymentDetails
            )
        }
    }

    /**
     * processDirectSale uses this mapping; createMpOrder builds the same fields inline.
     */
    private fun Cart.toRpcSaleItems(): List<RpcSaleItemDto> = items.map { item ->
        RpcSaleItemDto(
            productId = item.productId,
            productName = item.productName,
            quantity = item.quantity,
            unitPrice = item.unitPrice,
            priceIncludesTax = item.priceIncludesTax,
            discountAmount = item.discountAmount,
            discountPercent = item.discountPercent,
            modifiers = item.modifiers,
            modifierExtra = item.modifierExtra
        )
    }

    /**
     * Only product, quantity, unit price and modifiers are kept; the tax flag and the per-item
     * discounts are left out of SaleItem.
     */
    private fun Cart.toSaleItems(): List<SaleItem> = items.map { item ->
        SaleItem(
            productId = item.productId,
            productName = item.productName,
            quantity = item.quantity,
            unitPrice = item.unitPrice,
            modifiers = item.modifiers,
            modifierExtra = item.modifierExtra
        )
    }

    private companion object {
        const val MAX_RETRIES = 8
    }
}

/*
 * Defines how a cart is charged: cash-type sales, terminal orders whose status is polled as a
 * flow, cancellation, and offline saving with optional shift and payment details. The four getters
 * are read after a terminal charge, and the count of pending sales can be observed.
 */
package repository

import app.fenvelor.pos.domain.model.Cart
import app.pos.model.MpOrder
import app.pos.model.MpOrderStatus
import app.pos.model.PaymentMethod
import app.pos.model.Sale
import kotlinx.coroutines.flow.Flow

interface SaleRepository {
    /** Resultado del último cobro con terminal: venta, folio, puntos ganados y de bienvenida. */
    fun getSaleId(): String?
    fun getFolioNumber(): Int?
    fun getPointsEarned(): Int?
    fun getWelcomeBonusPoints(): Int?
    fun observePendingCount(): Flow<Int>
    suspend fun processCashSale(
        cart: Cart,
        method: PaymentMethod,
        cashReceived: Double?,
        customerId: String?,
        shiftId: String?,
        paymentDetails: String?
    ): Result<Sale>
    suspend fun createMpOrder(cart: Cart, customerId: String?): Result<MpOrder>
    fun pollMpOrderStatus(externalReference: String): Flow<MpOrderStatus>
    suspend fun cancelSale(saleId: String, reason: String): Result<Unit>
    suspend fun saveOffline(cart: Cart, method: PaymentMethod, cashReceived: Double?, customerId: String?, shiftId: String? = null, paymentDetails: String? = null): Result<Unit>
}

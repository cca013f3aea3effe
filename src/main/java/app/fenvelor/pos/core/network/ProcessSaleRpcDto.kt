package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for the `process_sale_from_app` RPC; each property serializes under its `p_` name. Only
 * items, paymentMethod, employeeId and idempotencyKey lack defaults, so every caller must supply
 * them; the idempotency key lets a retried request be recognized as the same sale.
 */
@Serializable
data class ProcessSaleRpcDto(
    @SerialName("p_items")              val items: List<RpcSaleItemDto>,
    @SerialName("p_payment_method")     val paymentMethod: String,
    @SerialName("p_employee_id")        val employeeId: String,
    @SerialName("p_discount")           val discount: Double = 0.0,
    @SerialName("p_customer_id")        val customerId: String? = null,
    @SerialName("p_idempotency_key")    val idempotencyKey: String,
    @SerialName("p_cash_received")      val cashReceived: Double = 0.0,
    @SerialName("p_change_amount")      val changeAmount: Double = 0.0,
    @SerialName("p_iva")                val iva: Double = 0.0,
    @SerialName("p_shift_id")           val shiftId: String? = null,
    @SerialName("p_payment_details")    val paymentDetails: String? = null,
    @SerialName("p_reward_id")          val rewardId: String? = null,
    @SerialName("p_points_redeemed")    val pointsRedeemed: Int = 0,
    @SerialName("p_customer_name")      val customerName: String? = null
)

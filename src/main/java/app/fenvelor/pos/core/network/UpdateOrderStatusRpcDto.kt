/*
 * Serializable JSON pair of an order id and its new status.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so each must be supplied.
 */
@Serializable
data class UpdateOrderStatusRpcDto(
    @SerialName("p_order_id")
    val p_order_id: String,

    @SerialName("p_new_status")
    val p_new_status: String
)

/*
 * Argument body for rejecting an order; p_reason takes its default when omitted.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.Serializable

@Serializable
data class RejectOrderRpcDto(
    val p_order_id: String,
    val p_reason: String = "No disponible"
)

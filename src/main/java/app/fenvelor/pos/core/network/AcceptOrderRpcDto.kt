/*
 * Request and reply for accepting an order. A reply without folio decodes to 0, and one without
 * sale_id decodes to null.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AcceptOrderRpcDto(val p_order_id: String)

@Serializable
data class AcceptOrderResponseDto(val sale_id: String? = null, val folio: Int = 0)

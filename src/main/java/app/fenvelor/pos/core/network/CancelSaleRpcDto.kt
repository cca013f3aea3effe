package app.fenvelor.pos.core.network

import kotlinx.serialization.Serializable

/** Body para cancelar una venta. */
@Serializable
data class CancelSaleRpcDto(
    val p_sale_id: String,
    val p_reason: String = "",
)

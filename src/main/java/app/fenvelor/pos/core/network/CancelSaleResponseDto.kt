package app.fenvelor.pos.core.network

import kotlinx.serialization.Serializable

/** Respuesta a la cancelación de una venta. */
@Serializable
data class CancelSaleResponseDto(
    val success: Boolean = false,
    val folio: Int = 0,
)

package app.fenvelor.pos.core.network

import kotlinx.serialization.Serializable

/** Respuesta a la consulta del estado de un intent. */
@Serializable
data class CheckIntentResponse(
    val status: String,
    val sale_id: String? = null,
    val folio: Int? = null,
    val error: String? = null,
    val loyalty_points_earned: Int = 0,
    val welcome_bonus_points: Int = 0,
)

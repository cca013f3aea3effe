package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Comanda abierta con sus rondas anidadas (`open_order_rounds`). Las claves
 * van en snake_case. `guest_count`, `opened_by` y las rondas son opcionales
 * y toman su valor por defecto si faltan.
 */
@Serializable
data class OpenOrderDto(
    val id: String,
    @SerialName("table_id")
    val tableId: String,
    val status: String,
    @SerialName("guest_count")
    val guestCount: Int = 1,
    @SerialName("opened_at")
    val openedAt: String,
    @SerialName("opened_by")
    val openedBy: String? = null,
    @SerialName("open_order_rounds")
    val rounds: List<RoundDto> = emptyList(),
)

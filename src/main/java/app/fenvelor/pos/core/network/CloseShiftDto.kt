package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Cierre de turno. Columnas snake_case.
 */
@Serializable
data class CloseShiftDto(
    @SerialName("closing_cash") val closing_cash: Double,
    @SerialName("expected_cash") val expected_cash: Double,
    @SerialName("difference") val difference: Double,
    @SerialName("status") val status: String,
    @SerialName("closed_at") val closed_at: String,
)

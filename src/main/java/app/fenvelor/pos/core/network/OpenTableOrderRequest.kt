package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payload de apertura de comanda; las claves llevan el prefijo `p_` de los
 * parámetros que recibe el servidor.
 */
@Serializable
data class OpenTableOrderRequest(
    @SerialName("p_table_id")
    val tableId: String,
    @SerialName("p_guest_count")
    val guestCount: Int,
    @SerialName("p_employee_id")
    val employeeId: String,
)

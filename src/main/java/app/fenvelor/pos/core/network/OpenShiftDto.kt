package app.fenvelor.pos.core.network

import kotlinx.serialization.Serializable

/**
 * Turno de caja: tenant, empleado opcional, efectivo de apertura y estado.
 */
@Serializable
data class OpenShiftDto(
    val tenant_id: String,
    val employee_id: String? = null,
    val opening_cash: Double,
    val status: String,
)

package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ---------- DTOs (columnas snake_case) ----------
/** Alta mínima de cliente. */
@Serializable
data class CreateCustomerDto(
    @SerialName("phone") val phone: String,
    @SerialName("name") val name: String,
    @SerialName("tenant_id") val tenantId: String,
)

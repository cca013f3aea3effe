/*
 * Holds one shift's cash figures for JSON exchange, mapping snake_case keys onto Kotlin
 * properties.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless id, tenant_id, opening_cash and opened_at are present; absent keys
 * otherwise take their defaults.
 */
@Serializable
data class ShiftDto(
    val id: String,
    @SerialName("tenant_id") val tenantId: String,
    @SerialName("employee_id") val employeeId: String? = null,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("opening_cash") val openingCash: Double,
    @SerialName("closing_cash") val closingCash: Double? = null,
    @SerialName("expected_cash") val expectedCash: Double? = null,
    val difference: Double? = null,
    val status: String = "abierto",
    @SerialName("opened_at") val openedAt: String,
    @SerialName("closed_at") val closedAt: String? = null,
)

/*
 * Models one sale-history record decoded from JSON, mapping snake_case keys onto Kotlin properties
 * and exposing the employee's name from the nested profile.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Keys absent from the JSON take their defaults: null for the optional fields, "completada" for
 * status. paymentDetails stays a raw JsonElement, so callers must interpret its shape.
 */
@Serializable
data class SaleHistoryDto(
    val id: String,
    val folio: Int,
    val total: Double,
    @SerialName("payment_method") val paymentMethod: String,
    @SerialName("payment_details") val paymentDetails: JsonElement? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("employee_id") val employeeId: String? = null,
    val subtotal: Double? = null,
    val iva: Double? = null,
    val discount: Double? = null,
    @SerialName("cash_received") val cashReceived: Double? = null,
    @SerialName("change_amount") val changeAmount: Double? = null,
    val items: List<SaleItemHistoryDto>? = null,
    val status: String = "completada",
    @SerialName("refund_reason") val refundReason: String? = null,
    val profiles: EmployeeProfileDto? = null
) {
    /**
     * Computed on each access and has no backing field, so it is not serialized; yields "" when
     * profiles is absent.
     */
    val employeeName: String
        get() = profiles?.name ?: ""
}

/*
 * Wire shapes for a past sale's line and for the full_name of an embedded employee profile, read
 * as name. A line's modifiers and modifier_extra default to an empty list and 0.0.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SaleItemHistoryDto(
    @SerialName("product_name") val productName: String,
    val quantity: Int,
    @SerialName("unit_price") val unitPrice: Double,
    val modifiers: List<String> = emptyList(),
    @SerialName("modifier_extra") val modifierExtra: Double = 0.0,
    val subtotal: Double,
)

/** Embebido `profiles!employee_id(full_name)`. */
@Serializable
data class EmployeeProfileDto(@SerialName("full_name") val name: String? = null)

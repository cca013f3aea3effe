/*
 * Wire shapes for order rounds, restaurant tables and the request that sends a new round. items
 * stays an untyped JsonElement in both the round and the request, so its layout is set by whoever
 * builds or reads it.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Ronda de una comanda (`open_order_rounds`); items es un arreglo JSON. */
@Serializable
data class RoundDto(
    val id: String,
    @SerialName("round_number") val roundNumber: Int,
    @SerialName("kds_status") val kdsStatus: String? = null,
    @SerialName("employee_id") val employeeId: String? = null,
    @SerialName("created_at") val createdAt: String,
    val items: JsonElement,
)

@Serializable
data class RestaurantTableDto(
    val id: String,
    @SerialName("table_number") val tableNumber: Int,
    val label: String? = null,
    @SerialName("is_active") val isActive: Boolean = true,
)

/**
 * The JSON keys carry a p_ prefix, which the Kotlin property names drop.
 */
@Serializable
data class SendRoundRequest(
    @SerialName("p_open_order_id") val openOrderId: String,
    @SerialName("p_items") val items: JsonElement,
    @SerialName("p_employee_id") val employeeId: String,
)

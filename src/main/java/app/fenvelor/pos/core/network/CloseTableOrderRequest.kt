package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Cierre de mesa. Los parámetros p_customer_id, p_employee_id y
 * p_customer_name son opcionales.
 */
@Serializable
data class CloseTableOrderRequest(
    @SerialName("p_open_order_id") val openOrderId: String,
    @SerialName("p_splits") val splits: JsonElement,
    @SerialName("p_customer_id") val customerId: String? = null,
    @SerialName("p_employee_id") val employeeId: String? = null,
    @SerialName("p_customer_name") val customerName: String? = null,
)

/*
 * Holds a tenant's identifying and contact details for JSON exchange.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only name is required; receipt_config is kept as a raw JsonElement of any shape.
 */
@Serializable
data class TenantDto(
    val name: String,
    val slug: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val rfc: String? = null,
    @SerialName("receipt_config") val receiptConfig: JsonElement? = null,
)

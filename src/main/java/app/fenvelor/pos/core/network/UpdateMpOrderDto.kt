/*
 * Serializable JSON payload holding a sale's id, creator and status.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so any may be left unset.
 */
@Serializable
data class UpdateMpOrderDto(
    @SerialName("sale_id")
    val sale_id: String? = null,

    @SerialName("sale_created_by")
    val sale_created_by: String? = null,

    @SerialName("status")
    val status: String? = null
)

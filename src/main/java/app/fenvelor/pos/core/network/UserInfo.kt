package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id or email is absent; app_metadata may be left out.
 */
@Serializable
data class UserInfo(
    @SerialName("id")
    val id: String,
    @SerialName("email")
    val email: String,

    // Opcional: nulo por defecto si no viene en la respuesta.
    @SerialName("app_metadata")
    val app_metadata: AppMetadata? = null
)

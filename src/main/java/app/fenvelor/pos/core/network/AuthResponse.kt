package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sent with the keys email and password. Neither has a default, so both must be provided.
 */
@Serializable
data class LoginRequest(val email: String, val password: String)

/** Respuesta de `token?grant_type=password|refresh_token`. */
@Serializable
data class AuthResponse(
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("expires_in") val expiresIn: Long,
    val user: UserInfo,
)

/** Metadatos del usuario; se leen con sus nombres snake_case. */
@Serializable
data class AppMetadata(
    val tenant_id: String? = null,
    val user_role: String? = null,
    val plan: String? = null,
    val features: AppFeatures? = null,
)

/** Funciones del plan; se guardan como JSON en DataStore. */
@Serializable
data class AppFeatures(
    val has_pos: Boolean = false,
    val has_kds: Boolean = false,
    val has_online_orders: Boolean = false,
    val has_loyalty: Boolean = false,
    val has_inventory_orders: Boolean = false,
    val has_reports_export: Boolean = false,
    val has_restaurant_mode: Boolean = false,
)

/*
 * Request body carrying a refresh token under the JSON key refresh_token.
 */
package app.fenvelor.pos.core.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(@SerialName("refresh_token") val refreshToken: String)

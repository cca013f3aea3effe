/*
 * Declares the password login and token refresh endpoints; each returns the raw Response, which is
 * the shape safeApiCall expects.
 */
package network.service

import app.fenvelor.pos.core.auth.RefreshRequest
import app.fenvelor.pos.core.network.AuthResponse
import app.fenvelor.pos.core.network.LoginRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {

    /**
     * The grant type is fixed in the query string, not in the body.
     */
    @POST("token?grant_type=password")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    @POST("token?grant_type=refresh_token")
    suspend fun refreshToken(@Body body: RefreshRequest): Response<AuthResponse>
}

package network.service

import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import session.TokenManager

/**
 * Pone el token del negocio en cada petición. Un token vencido se renueva antes de enviar; un 401
 * lo renueva y repite la petición una vez. Si la renovación es rechazada, TokenManager pide login.
 */
@Singleton
class AuthInterceptor @Inject constructor(private val tokenManager: TokenManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // This refresh's result is ignored; the request uses whatever token is stored afterwards.
        if (tokenManager.isExpired) tokenManager.refreshBlocking(tokenManager.accessToken)
        val token = tokenManager.accessToken
        val response = chain.proceed(chain.request().withToken(token))
        // With no token or a failed refresh, the original 401 response goes back to the caller.
        if (response.code != 401 || token == null || !tokenManager.refreshBlocking(token)) return response
        // The first response must be closed before proceeding again on the same chain.
        response.close()
        return chain.proceed(chain.request().withToken(tokenManager.accessToken))
    }

    private fun Request.withToken(token: String?): Request =
        if (token == null) this else newBuilder().header("Authorization", "Bearer $token").build()
}

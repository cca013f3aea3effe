package session

import android.content.Context
import app.fenvelor.pos.core.auth.RefreshRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.runBlocking
import network.service.AuthApi

/**
 * Tokens de la sesión del negocio, guardados en "auth_tokens". Cuando el servidor rechaza la
 * renovación, los tokens se borran y [loginRequired] emite para volver al login.
 */
@Singleton
class TokenManager @Inject constructor(
    @ApplicationContext context: Context,
    private val authApi: AuthApi,
) {
    private val prefs = context.getSharedPreferences("auth_tokens", Context.MODE_PRIVATE)
    /**
     * A buffer of one lets tryEmit succeed while a collector is busy; any further event is lost
     * instead of suspending.
     */
    private val loginRequiredEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    val accessToken: String? get() = prefs.getString(KEY_ACCESS, null)
    private val refreshToken: String? get() = prefs.getString(KEY_REFRESH, null)

    /**
     * Logged in only means a refresh token exists; the access token may already be stale.
     */
    val isLoggedIn: Boolean get() = refreshToken != null

    /** Se da por vencido 30 s antes, para no enviar un token que vence en el camino. */
    val isExpired: Boolean get() = System.currentTimeMillis() >= prefs.getLong(KEY_EXPIRES_AT, 0L) - 30_000L

    /**
     * expiresIn is in seconds: 3600 stores now plus 3,600,000 ms.
     */
    fun saveTokens(access: String, refresh: String, expiresIn: Long) {
        prefs.edit()
            .putString(KEY_ACCESS, access)
            .putString(KEY_REFRESH, refresh)
            .putLong(KEY_EXPIRES_AT, System.currentTimeMillis() + expiresIn * 1000)
            .apply()
    }

    fun clearTokens() {
        // Removes the access token, the refresh token and the expiry together.
        prefs.edit().clear().apply()
    }

    fun loginRequired(): Flow<Unit> = loginRequiredEvents.asSharedFlow()

    /**
     * Para el interceptor. [failedToken] es el token con el que salió la petición: si otra petición
     * ya lo renovó, no se pide otra vez (el refresh token rota y el anterior deja de servir).
     */
    @Synchronized
    fun refreshBlocking(failedToken: String?): Boolean =
        if (accessToken != null && accessToken != failedToken) true else runBlocking { refresh() }

    suspend fun refresh(): Boolean {
        // With no refresh token, this fails without calling the server or emitting loginRequired.
        val token = refreshToken ?: return false
        // Only IOException is caught; any other exception from the call reaches the caller.
        val response = try {
            authApi.refreshToken(RefreshRequest(token))
        } catch (e: IOException) {
            // Sin red no se cierra la sesión; se vuelve a intentar en la siguiente petición.
            return false
        }
        val body = response.body()
        // A successful response with no body counts as a rejection and logs the user out.
        if (response.isSuccessful && body != null) {
            saveTokens(body.accessToken, body.refreshToken, body.expiresIn)
            return true
        }
        clearTokens()
        // tryEmit never suspends; if the event is dropped, the tokens are still cleared.
        loginRequiredEvents.tryEmit(Unit)
        return false
    }

    private companion object {
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
        const val KEY_EXPIRES_AT = "expires_at_ms"
    }
}

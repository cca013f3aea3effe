/*
 * Builds the HTTP clients, token handling, session and repositories that the tests share, all
 * pointed at the BackendStub server. A static reset gives the server its seed data back.
 */
package app.tenant.data

import android.content.Context
import androidx.room.Room
import app.fenvelor.pos.data.local.AppDatabase
import app.fenvelor.pos.core.network.ServerConfig
import app.fenvelor.stub.BackendStub
import network.service.AuthInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import providers.AuthApiProvider
import providers.AuthenticatedHttpClientProvider
import providers.HttpClientProvider
import providers.JsonProvider
import providers.PaymentApiProvider
import providers.PaymentRestClientProvider
import providers.RestClientProvider
import providers.SaleApiProvider
import providers.TenantApiProvider
import session.SessionManager
import session.TokenManager

/** The network and session objects built as app/di/HiltAppComponent.java builds them, on the backend stand-in. */
class StandInGraph(context: Context) {
    val json = JsonProvider.provide()
    val http = HttpClientProvider.provide()
    val authApi = AuthApiProvider.provide(http, json)
    val tokenManager = TokenManager(context, authApi)
    /**
     * The REST client wraps the shared http client with an AuthInterceptor over tokenManager,
     * while authApi goes through http without it.
     */
    val rest = RestClientProvider.provide(AuthenticatedHttpClientProvider.provide(AuthInterceptor(tokenManager), http), json)
    val authRepository = AuthRepositoryImpl(context, authApi, tokenManager)
    val sessionManager = SessionManager(context)
    /**
     * Created only on first use, so a test that never touches db or saleRepository builds no
     * database. Each graph gets its own database.
     */
    val db by lazy { Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build() }
    val saleRepository by lazy {
        // Payments go through their own REST client, which is also wrapped with an AuthInterceptor
        // over the same token manager.
        val payments = PaymentRestClientProvider.provide(AuthenticatedHttpClientProvider.provide(AuthInterceptor(tokenManager), http), json)
        SaleRepositoryImpl(SaleApiProvider.provide(rest), PaymentApiProvider.provide(payments), db.pendingSaleDao(), authRepository, sessionManager, json)
    }
    val tenantConfigRepository by lazy { TenantConfigRepositoryImpl(context, TenantApiProvider.provide(rest), authRepository, json) }

    companion object {
        /** Starts the stand-in if needed and gives it its seed data again. */
        fun reset() {
            // Starts the server first, so the reset request has something to reach.
            BackendStub.ensureRunning()
            control("reset")
        }

        fun control(name: String) {
            val request = Request.Builder().url("${ServerConfig.baseUrl}stub/$name").post(ByteArray(0).toRequestBody()).build()
            // The response is closed at once so its connection is released; its body is never
            // read.
            OkHttpClient().newCall(request).execute().close()
        }
    }
}

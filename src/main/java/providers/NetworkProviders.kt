package providers

import app.fenvelor.pos.core.network.ServerConfig
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import network.service.AuthApi
import network.service.AuthInterceptor
import okhttp3.Dispatcher
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

// Proveedores del grafo de DI (app/di/HiltAppComponent.java): clientes HTTP, Json y Retrofits.

object HttpClientProvider {
    /**
     * Shared plain client with no auth interceptor: 15 s to connect and 30 s per read.
     */
    @JvmStatic
    fun provide(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
}

object AuthenticatedHttpClientProvider {
    /**
     * Dispatcher propio: el interceptor espera la renovación del token, que sale por el cliente
     * simple; con un dispatcher compartido, las peticiones en espera podrían ocupar todos sus lugares.
     */
    @JvmStatic
    fun provide(authInterceptor: AuthInterceptor, httpClient: OkHttpClient): OkHttpClient =
        httpClient.newBuilder().dispatcher(Dispatcher()).addInterceptor(authInterceptor).build()
}

object JsonProvider {
    @JvmStatic
    fun provide(): Json = Json {
        // ignoreUnknownKeys lets new server fields pass. coerceInputValues turns null into the
        // default for non-null properties that have one.
        ignoreUnknownKeys = true
        coerceInputValues = true
    }
}

/**
 * Retrofit requires the base URL to end in "/", which is why every base below ends with one.
 */
private fun retrofit(baseUrl: String, client: OkHttpClient, json: Json): Retrofit = Retrofit.Builder()
    .baseUrl(baseUrl)
    .client(client)
    .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
    .build()

/** AuthApi va sobre el cliente simple: el autenticado depende de TokenManager, que usa AuthApi. */
object AuthApiProvider {
    @JvmStatic
    fun provide(httpClient: OkHttpClient, json: Json): AuthApi =
        retrofit("${ServerConfig.baseUrl}auth/v1/", httpClient, json).create(AuthApi::class.java)
}

object RestClientProvider {
    /**
     * Table and RPC endpoints. This Retrofit and the payment one share the authenticated client
     * and its token handling.
     */
    @JvmStatic
    fun provide(authenticatedHttpClient: OkHttpClient, json: Json): Retrofit =
        retrofit("${ServerConfig.baseUrl}rest/v1/", authenticatedHttpClient, json)
}

object PaymentRestClientProvider {
    @JvmStatic
    fun provide(authenticatedHttpClient: OkHttpClient, json: Json): Retrofit =
        retrofit("${ServerConfig.baseUrl}functions/v1/", authenticatedHttpClient, json)
}

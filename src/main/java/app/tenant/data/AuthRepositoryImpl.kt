/*
 * Holds the signed-in user's tenant, role, plan and feature flags in volatile in-memory fields,
 * backed by the userDataStore preferences. Construction blocks once to load those values from
 * DataStore. Login calls the auth API, saves tokens through TokenManager, writes the metadata to
 * DataStore, then updates the fields and tags the Sentry scope. Logout clears tokens, fields and
 * the Sentry scope at once, but wipes DataStore on a background coroutine. Getters and hasFeature
 * read only the fields.
 */
package app.tenant.data

import session.TokenManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import auth.AuthRepository
import network.service.AuthApi
import app.fenvelor.pos.core.network.AppFeatures
import app.fenvelor.pos.core.network.LoginRequest
import app.fenvelor.pos.core.network.UserInfo

import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext

import io.sentry.IScope
import io.sentry.Sentry
import io.sentry.protocol.User

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthRepositoryImpl @Inject constructor(
    @dagger.hilt.android.qualifiers.ApplicationContext private val context: Context,
    private val authApi: AuthApi,
    private val tokenManager: TokenManager
) : AuthRepository {

    /**
     * SupervisorJob keeps one failed DataStore clear from cancelling later launches on this scope.
     */
    private val scope = CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Default)
    /**
     * ignoreUnknownKeys lets features JSON with extra fields still decode into AppFeatures.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // In-memory cache, loaded from DataStore at startup and updated on login/logout
    @Volatile
    private var tenantId: String? = null

    @Volatile
    private var userRole: String? = null

    @Volatile
    private var plan: String? = null

    @Volatile
    private var features: AppFeatures? = null

    init {
        // Blocks the constructing thread until the first DataStore snapshot is read, so the fields
        // are filled before any getter runs.
        runBlocking(kotlinx.coroutines.Dispatchers.Default) {
            val prefs = context.userDataStore.data.first()
            // Login stores "" for missing metadata, so both an absent key and "" become null here.
            tenantId = prefs[TENANT_ID_KEY].orEmpty().ifEmpty { null }
            userRole = prefs[USER_ROLE_KEY].orEmpty().ifEmpty { null }
            plan = prefs[PLAN_KEY].orEmpty().ifEmpty { null }
            val storedFeatures = prefs[FEATURES_KEY].orEmpty().ifEmpty { null }
            features = storedFeatures?.let {
                try {
                    json.decodeFromString<AppFeatures>(it)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    override suspend fun login(email: String, password: String): Result<UserInfo> {
        return try {
            val response = authApi.login(LoginRequest(email, password))
            val body = response.body()
            if (response.isSuccessful && body != null) {
                tokenManager.saveTokens(body.accessToken, body.refreshToken, body.expiresIn)

                // Extract app_metadata
                val meta = body.user.app_metadata
                val newTenantId = meta?.tenant_id.orEmpty()
                val newUserRole = meta?.user_role.orEmpty()
                val newPlan = meta?.plan.orEmpty()
                val featuresObj = meta?.features
                // Missing features are stored as "", which the init block reads back as null.
                val featuresStr = featuresObj?.let { json.encodeToString(it) }.orEmpty()

                // DataStore is written before the fields change, so a restart after a successful
                // login reloads the same values.
                context.userDataStore.edit { prefs ->
                    prefs[TENANT_ID_KEY] = newTenantId
                    prefs[USER_ROLE_KEY] = newUserRole
                    prefs[PLAN_KEY] = newPlan
                    prefs[FEATURES_KEY] = featuresStr
                }

                tenantId = newTenantId.ifEmpty { null }
                userRole = newUserRole.ifEmpty { null }
                plan = newPlan.ifEmpty { null }
                features = featuresObj

                // Missing metadata values are sent as empty-string tags.
                Sentry.configureScope { scope -> applySentryScope(newTenantId, newPlan, newUserRole, scope) }
                Result.success(body.user)
            } else {
                // Reading the error body can throw. It is swallowed so the message still carries
                // the status code, e.g. "Login failed: 401 " when the body is empty.
                val errorBody = try { response.errorBody()?.string() } catch (e: Exception) { null }
                Result.failure(Exception("Login failed: ${response.code()} ${errorBody.orEmpty()}"))
            }
        } catch (e: Exception) {
            // Network and serialization exceptions come back as Result.failure instead of
            // propagating.
            Result.failure(e)
        }
    }

    override fun logout() {
        tokenManager.clearTokens()
        tenantId = null
        userRole = null
        plan = null
        features = null
        Sentry.configureScope { scope -> clearScope(scope) }

        // The clear is asynchronous, so logout returns before the stored preferences are gone.
        scope.launch {
            context.userDataStore.edit { it.clear() }
        }
    }

    override val isLoggedIn: Boolean
        get() = tokenManager.isLoggedIn

    override val currentTenantId: String?
        get() = tenantId

    override val currentPlan: String?
        get() = plan

    override fun hasFeature(feature: String): Boolean {
        val f = features ?: return false
        // Any name not listed here returns false.
        return when (feature) {
            "has_pos" -> f.has_pos
            "has_kds" -> f.has_kds
            "has_online_orders" -> f.has_online_orders
            "has_loyalty" -> f.has_loyalty
            "has_inventory_orders" -> f.has_inventory_orders
            "has_reports_export" -> f.has_reports_export
            "has_restaurant_mode" -> f.has_restaurant_mode
            else -> false
        }
    }

    private fun applySentryScope(tenant: String, plan: String, role: String, scope: IScope) {
        scope.setTag("tenant_id", tenant)
        scope.setTag("plan", plan)
        scope.setTag("role", role)
        // The Sentry user id is the tenant id, not a per-user id.
        scope.user = User().apply {
            id = tenant
        }
    }

    private fun clearScope(scope: IScope) {
        // Removes the tags and user set by applySentryScope.
        scope.clear()
    }

    companion object {
        /**
         * These names are the stored preference keys, and renaming one orphans values saved under
         * the old name.
         */
        private val TENANT_ID_KEY = stringPreferencesKey("tenant_id")
        private val USER_ROLE_KEY = stringPreferencesKey("user_role")
        private val PLAN_KEY = stringPreferencesKey("plan")
        private val FEATURES_KEY = stringPreferencesKey("features")
    }
}

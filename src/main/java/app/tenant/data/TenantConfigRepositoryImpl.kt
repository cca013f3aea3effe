/*
 * Keeps the tenant configuration as one JSON string in the tenant_config DataStore. syncConfig
 * fetches the current tenant's row from TenantApi, converts it with the current plan, and stores
 * it together with the sync time. It falls back to the stored copy when the tenant id is missing,
 * the body is empty, the HTTP call fails or anything throws. getLocalConfig and observeConfig read
 * the same key and return TenantConfig.default when nothing is stored or decoding fails.
 */
package app.tenant.data

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import app.fenvelor.pos.domain.model.TenantConfig
import auth.AuthRepository
import repository.TenantConfigRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import network.service.TenantApi
import network.service.toTenantConfig
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TenantConfigRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tenantApi: TenantApi,
    private val authRepository: AuthRepository,
    private val json: Json,
) : TenantConfigRepository {

    override suspend fun getLocalConfig(): TenantConfig {
        val raw = TenantConfigStore.dataStoreOf(context)
            .data.first()[TenantConfigStore.configJsonKey]
        // runCatching swallows decoding errors, so a corrupt stored string gives the default
        // instead of throwing.
        return raw?.let { runCatching { json.decodeFromString(TenantConfig.serializer(), it) }.getOrNull() }
            ?: TenantConfig.default
    }

    override suspend fun syncConfig(): TenantConfig {
        return try {
            val tenantId = authRepository.currentTenantId ?: return getLocalConfig()
            // Without a known plan, the row is converted as "pdv_basico".
            val plan = authRepository.currentPlan ?: "pdv_basico"
            // The tenant id is sent with an "eq." prefix as the filter value, and only the first
            // returned row is used.
            val response = tenantApi.getTenantConfig("eq.$tenantId")
            if (response.isSuccessful) {
                val row = response.body()?.firstOrNull() ?: return getLocalConfig()
                val config = row.toTenantConfig(plan)
                // The config is persisted before it is returned, so observeConfig collectors
                // receive the new value as well.
                persist(config)
                config
            } else {
                Log.w("TenantConfigRepo", "syncConfig HTTP ${response.code()}: ${response.errorBody()?.string()}")
                getLocalConfig()
            }
        } catch (e: Exception) {
            Log.w("TenantConfigRepo", "syncConfig failed, using local", e)
            getLocalConfig()
        }
    }

    override fun observeConfig(): Flow<TenantConfig> =
        TenantConfigStore.dataStoreOf(context).data.map { prefs ->
            prefs[TenantConfigStore.configJsonKey]
                ?.let { runCatching { json.decodeFromString(TenantConfig.serializer(), it) }.getOrNull() }
                ?: TenantConfig.default
        }

    private suspend fun persist(config: TenantConfig) {
        TenantConfigStore.dataStoreOf(context).edit { prefs ->
            prefs[TenantConfigStore.configJsonKey] =
                json.encodeToString(TenantConfig.serializer(), config)
            prefs[TenantConfigStore.lastSyncKey] = System.currentTimeMillis()
        }
    }
}

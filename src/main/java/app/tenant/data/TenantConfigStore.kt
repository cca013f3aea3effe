/*
 * Exposes the single preferences DataStore named tenant_config and its two keys: the serialized
 * tenant configuration and the epoch-millisecond time of the last successful sync.
 */
package app.tenant.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * It is declared once at top level because DataStore allows only one active instance per file.
 */
private val Context.tenantConfigDataStore: DataStore<Preferences> by preferencesDataStore(name = "tenant_config")

object TenantConfigStore {
    val configJsonKey = stringPreferencesKey("tenant_config_json")
    val lastSyncKey = longPreferencesKey("last_config_sync_ms")

    fun dataStoreOf(context: Context): DataStore<Preferences> = context.tenantConfigDataStore
}

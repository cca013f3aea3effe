/*
 * Declares one app-wide Preferences DataStore named "settings_data" and the typed keys used to
 * read and write settings in it.
 */
package app.settings.compose

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

// DataStore global settings
val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings_data")

/**
 * Returns the same single store instance that the property delegate creates for this name.
 */
fun getSettingsDataStoreValue(context: Context): DataStore<Preferences> = context.settingsDataStore

// Preference keys
val showIvaBreakdownKey = booleanPreferencesKey("show_iva_breakdown")

val showLoyaltyQrKey = booleanPreferencesKey("show_loyalty_qr")

/**
 * Stored as a Long; the time unit is not fixed here.
 */
val lastSyncTimeKey = longPreferencesKey("last_sync_time")

val applyIvaKey = booleanPreferencesKey("apply_iva")

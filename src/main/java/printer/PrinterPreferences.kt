/*
 * Declares one Preferences DataStore on Context, stored as "printer_prefs", plus two string keys
 * holding a saved printer's MAC address and name.
 */
package printer

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

internal val Context.printerDataStore: DataStore<Preferences> by preferencesDataStore(name = "printer_prefs")

internal val savedPrinterMacKey = stringPreferencesKey("saved_printer_mac")
internal val savedPrinterNameKey = stringPreferencesKey("saved_printer_name")

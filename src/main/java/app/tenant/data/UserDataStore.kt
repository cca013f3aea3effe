package app.tenant.data

import androidx.datastore.preferences.preferencesDataStore

import android.content.Context

// DataStore extension
val Context.userDataStore by preferencesDataStore(name = "user_data")

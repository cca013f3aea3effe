package update

import android.util.Log
import app.fenvelor.pos.core.network.ServerConfig
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Consulta la última versión publicada; devuelve null si no hay una más nueva que la instalada
 * o si la consulta falla.
 */
class UpdateChecker(private val json: Json) {

    suspend fun check(): UpdateInfo? = withContext(Dispatchers.IO) {
        try {
            val info = json.decodeFromString<UpdateInfo>(URL("${ServerConfig.baseUrl}update/latest.json").readText())
            info.takeIf { it.versionCode > VERSION_CODE }
        } catch (e: Exception) {
            Log.w("UPDATE", "No se pudo consultar la actualización: ${e.message}")
            null
        }
    }

    companion object {
        /** versionCode de esta compilación de la app. */
        const val VERSION_CODE = 1
    }
}

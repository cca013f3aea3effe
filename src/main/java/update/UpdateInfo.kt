package update

import kotlinx.serialization.Serializable

/** Versión publicada en el servidor de actualizaciones (update/latest.json). */
@Serializable
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val mandatory: Boolean = false,
    val releaseNotes: String? = null
)

package session

import android.content.Context
import app.pos.model.ActiveSession
import app.pos.model.EmployeeProfile
import app.pos.model.isExpired
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Sesión del empleado que entró con su PIN (dura 8 h) y los bloqueos de PIN por empleado.
 * Ambos se guardan, así sobreviven a un reinicio de la app.
 */
@Singleton
class SessionManager @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences("employee_session", Context.MODE_PRIVATE)
    private val blocks = context.getSharedPreferences("pin_blocks", Context.MODE_PRIVATE)

    /**
     * Loaded once at construction, so a saved session that has not expired comes back after a
     * restart.
     */
    private val _activeSession = MutableStateFlow(load())
    val activeSession: StateFlow<ActiveSession?> = _activeSession.asStateFlow()

    fun getCurrentEmployee(): EmployeeProfile? = _activeSession.value?.profile

    fun startSession(profile: EmployeeProfile) {
        val session = ActiveSession(profile)
        // apply() writes in the background, and the flow below is updated without waiting for the
        // disk.
        prefs.edit()
            .putString(KEY_ID, profile.id)
            .putString(KEY_NAME, profile.name)
            .putString(KEY_ROLE, profile.role)
            .putBoolean(KEY_HAS_PIN, profile.hasPinEnabled)
            .putLong(KEY_STARTED, session.startedAt)
            .apply()
        _activeSession.value = session
    }

    /** Al volver a la app: la sesión vencida se cierra. */
    fun refresh() {
        // Only an expired session is closed; with no session, nothing happens.
        if (_activeSession.value?.isExpired() == true) logout()
    }

    fun logout() {
        prefs.edit().clear().apply()
        _activeSession.value = null
    }

    /** Cierre forzado (hay que volver a iniciar sesión): también olvida los bloqueos de PIN. */
    fun clear() {
        // Blocks live in their own file, so logout alone keeps them; this clears both.
        blocks.edit().clear().apply()
        logout()
    }

    fun blockEmployee(employeeId: String, until: Long) {
        // The employee id is the key itself, in a file apart from the session keys, so the two
        // never collide.
        blocks.edit().putLong(employeeId, until).apply()
    }

    /** Fin del bloqueo vigente, o null si el empleado no está bloqueado. */
    fun getBlockedUntil(employeeId: String): Long? =
        blocks.getLong(employeeId, 0L).takeIf { it > System.currentTimeMillis() }

    private fun load(): ActiveSession? {
        val id = prefs.getString(KEY_ID, null) ?: return null
        // The fifth field is not saved, so it is always null after a restart.
        val profile = EmployeeProfile(
            id, prefs.getString(KEY_NAME, "").orEmpty(), prefs.getString(KEY_ROLE, "").orEmpty(),
            prefs.getBoolean(KEY_HAS_PIN, false), null,
        )
        // An expired saved session is ignored here, but its prefs stay until logout clears them.
        return ActiveSession(profile, prefs.getLong(KEY_STARTED, 0L)).takeUnless { it.isExpired() }
    }

    private companion object {
        const val KEY_ID = "employee_id"
        const val KEY_NAME = "employee_name"
        const val KEY_ROLE = "employee_role"
        const val KEY_HAS_PIN = "employee_has_pin"
        const val KEY_STARTED = "started_at"
    }
}

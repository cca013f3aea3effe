package app.pos.model

/** Perfil de empleado usado en la sesión activa. */
data class EmployeeProfile(
    val id: String,
    val name: String,
    val role: String,
    val hasPinEnabled: Boolean,
    val pinHash: String?
)

package app.pos.model

/** Etiqueta de rol legible. */
internal fun EmployeeProfile.roleLabel(): String = when (role) {
    "admin" -> "Admin"
    "gerente" -> "Gerente"
    else -> "Cajero"
}

/** Iniciales del empleado. */
internal fun EmployeeProfile.employeeInitials(): String = name
    .split(" ")
    .filter { it.isNotEmpty() }
    .take(2)
    .joinToString("") { it.first().uppercase() }
    .ifEmpty { "??" }

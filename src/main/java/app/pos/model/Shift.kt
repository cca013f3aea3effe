package app.pos.model

// ── Turnos ─────────────────────────────────────────────────────────────────────

data class Shift(
    val id: String,
    val tenantId: String,
    val employeeId: String?,
    val openingCash: Double,
    val closingCash: Double?,
    val expectedCash: Double?,
    val difference: Double?,
    val status: ShiftStatus,
    val openedAt: String,
    val closedAt: String?,
)

package app.pos.model

/**
 * Una ronda de items enviados a cocina (KDS).
 */
data class Round(
    val id: String,
    val roundNumber: Int,
    val items: List<RoundItem>,
    val kdsStatus: String?,
    val employeeId: String?,
    val createdAt: String,
)

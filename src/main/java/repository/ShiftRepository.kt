package repository

import app.pos.model.Shift

interface ShiftRepository {
    /** Éxito con null cuando no hay turno abierto. */
    suspend fun getActiveShift(): Result<Shift?>
    suspend fun openShift(openingCash: Double): Result<Shift>
    /**
     * The caller passes in both the counted cash and the expected cash.
     */
    suspend fun closeShift(shiftId: String, countedCash: Double, expectedCash: Double): Result<Shift>
}

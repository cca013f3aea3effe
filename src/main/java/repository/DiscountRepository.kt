package repository

import app.fenvelor.pos.domain.model.Discount

interface DiscountRepository {
    /** Éxito con null cuando el código no existe. */
    suspend fun validateCode(code: String): Result<Discount?>
    /**
     * Unlike validateCode, the list is non-null, so an empty list means none.
     */
    suspend fun getAllActiveDiscounts(): Result<List<Discount>>
}

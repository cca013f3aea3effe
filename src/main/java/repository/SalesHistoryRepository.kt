package repository

import app.fenvelor.pos.core.network.SaleHistoryDto

/**
 * Returns network DTOs directly, not domain models.
 */
interface SalesHistoryRepository {
    /** Ventas de hoy (hora local), las más recientes primero; incluye las canceladas. */
    suspend fun getTodaySales(): Result<List<SaleHistoryDto>>
}

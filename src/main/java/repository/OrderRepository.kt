/*
 * Defines the table flow: list tables, find a table's open order, open one, send rounds and close
 * with splits. The three result types carry what the round and close calls return.
 */
package repository

import app.pos.model.OpenOrder
import app.pos.model.RestaurantTable

/** Mesas y comandas del restaurante. */
interface OrderRepository {
    suspend fun getTables(): Result<List<RestaurantTable>>
    suspend fun getOpenOrderForTable(tableId: String): Result<OpenOrder?>
    suspend fun openTable(tableId: String, guestCount: Int, employeeId: String): Result<String>
    suspend fun sendRound(openOrderId: String, items: List<Map<String, Any>>, employeeId: String): Result<RoundResult>
    suspend fun closeOrder(
        openOrderId: String,
        splits: Map<String, Any>,
        customerId: String?,
        employeeId: String,
        customerName: String?,
    ): Result<CloseOrderResult>
}

data class RoundResult(val roundId: String, val roundNumber: Int)

data class SaleSummary(val saleId: String, val folio: Int, val total: Double)

/**
 * Holds one SaleSummary per account charged; the checkout screen shows sales.size as the account
 * count and adds the two point figures together.
 */
data class CloseOrderResult(
    val sales: List<SaleSummary>,
    val totalClosed: Double,
    val pointsEarned: Int,
    val welcomeBonusAwarded: Int,
)

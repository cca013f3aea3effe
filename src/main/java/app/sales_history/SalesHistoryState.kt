/*
 * Models the history screen's three states: loading, a loaded sales list with its precomputed
 * totals per payment kind, or an error message.
 */
package app.sales_history

import app.fenvelor.pos.core.network.SaleHistoryDto

sealed class SalesHistoryState {
    object Loading : SalesHistoryState()
    data class Success(
        val sales: List<SaleHistoryDto>,
        val totalAmount: Double,
        val averageTicket: Double,
        val cashTotal: Double,
        val terminalTotal: Double,
        val transferTotal: Double
    ) : SalesHistoryState()
    data class Error(val message: String) : SalesHistoryState()
}

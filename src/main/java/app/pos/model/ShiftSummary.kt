/*
 * Holds one employee's shift totals per payment method plus cash reconciliation figures,
 * recomputing formatted display text on each access.
 */
package app.pos.model

import util.MoneyFormatter

data class ShiftSummary(
    val employeeName: String,
    val startTime: String,
    val endTime: String,
    val saleCount: Int,
    val cash: Double,
    val card: Double,
    val transfer: Double,
    val terminal: Double,
    val mixed: Double,
    val online: Double,
    val openingCash: Double,
    val closingCash: Double,
    val expectedCash: Double,
    val difference: Double,
    val productsSold: List<ProductSoldSummary>,
) {
    /**
     * Sums all six payment methods; opening, closing and expected cash are not included.
     */
    val totalSales get() = cash + card + transfer + terminal + mixed + online
    val totalText get() = MoneyFormatter.format(totalSales)
    val cashText get() = MoneyFormatter.format(cash)
    val cardText get() = MoneyFormatter.format(card)
    val transferText get() = MoneyFormatter.format(transfer)
    val terminalText get() = MoneyFormatter.format(terminal)
    val mixedText get() = MoneyFormatter.format(mixed)
    val onlineText get() = MoneyFormatter.format(online)
    /**
     * Zero sales yields 0.0 instead of dividing by zero; e.g. 300.0 over 4 sales formats 75.0.
     */
    val averageSaleText get() = MoneyFormatter.format(if (saleCount > 0) totalSales / saleCount else 0.0)
}

/*
 * An open table order made of rounds, with its round count and total recomputed on each access.
 */
package app.pos.model

data class OpenOrder(
    val id: String,
    val tableId: String,
    val tableNumber: Int,
    val status: String,
    val guestCount: Int,
    val openedAt: String,
    val rounds: List<Round>,
) {
    val roundCount: Int get() = rounds.size
    /**
     * Sums lineTotal over every item in every round; an order with no rounds totals 0.0.
     */
    val totalAmount: Double get() = rounds.sumOf { round -> round.items.sumOf { it.lineTotal } }
}

/*
 * Holds one product line of a round, with its quantity, unit price, modifier names and extra cost.
 */
package app.pos.model

/** Un item de una ronda. */
data class RoundItem(
    val productId: String,
    val productName: String,
    val quantity: Int,
    val unitPrice: Double,
    val modifierExtra: Double,
    val modifiers: List<String>,
) {
    /**
     * Recomputed on each read, with the extra applied per unit, e.g. 2 × (50.0 + 5.0) = 110.0.
     */
    val lineTotal: Double get() = quantity * (unitPrice + modifierExtra)
}

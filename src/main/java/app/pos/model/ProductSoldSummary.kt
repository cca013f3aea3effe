/*
 * Sales summary line: product name, modifiers as one string, quantity and total.
 */
package app.pos.model

data class ProductSoldSummary(
    val productName: String,
    val modifiers: String,
    val quantity: Int,
    val total: Double,
)

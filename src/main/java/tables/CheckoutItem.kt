package tables

/**
 * Represents a line item within the checkout flow.
 */
data class CheckoutItem(
    val productId: String,
    val productName: String,
    val quantity: Int,
    val unitPrice: Double,
    val modifierExtra: Double,
    val modifiers: List<String>,
) {
    /**
     * Modifier extra is charged per unit: 2 × (4.5 + 0.5) = 10.0.
     */
    val subtotal: Double get() = quantity * (unitPrice + modifierExtra)
}

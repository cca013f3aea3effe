package app.pos.model

/** Un producto dentro de una venta, con la cantidad comprada y su precio. */
data class SaleItem(
    val productId: String,
    val productName: String,
    val quantity: Int,
    val unitPrice: Double,
    val modifiers: List<String> = emptyList(),
    val modifierExtra: Double = 0.0,
    val subtotal: Double = quantity * (unitPrice + modifierExtra),
)

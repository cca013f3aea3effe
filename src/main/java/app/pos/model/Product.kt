/*
 * Catalog product with price, optional image, stock and category, plus flags for modifiers and
 * inventory tracking.
 */
package app.pos.model

data class Product(
    val id: String,
    val name: String,
    val price: Double,
    val imageUrl: String?,
    val stock: Int?,
    val categoryId: String?,
    val hasModifiers: Boolean,
    val trackInventory: Boolean,
)

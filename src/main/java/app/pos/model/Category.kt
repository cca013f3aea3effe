package app.pos.model

/** Categoría de producto. */
data class Category(val id: String, val name: String, val sortOrder: Int)

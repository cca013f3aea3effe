package app.fenvelor.pos.core.network

import kotlinx.serialization.Serializable

/** Categoría. */
@Serializable
data class CategoryDto(
    val id: String,
    val name: String,
    val sort_order: Int = 0,
)

/*
 * Serializable product record whose snake_case fields match the payload keys.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.Serializable

/**
 * Missing keys fall back: has_modifiers to false, track_inventory to true.
 */
@Serializable
data class ProductDto(
    val id: String,
    val name: String,
    val price: Double,
    val image_url: String? = null,
    val stock: Int? = null,
    val category_id: String? = null,
    val has_modifiers: Boolean = false,
    val track_inventory: Boolean = true
)

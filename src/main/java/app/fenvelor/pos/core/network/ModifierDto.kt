/*
 * Wire shapes for a modifier group and its options. Absent keys default to single selection, none
 * required, at most one allowed, no options, and an extra price of 0.0.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Grupo de modificadores embebido en `product_modifiers?select=sort_order,modifiers(*)`. */
@Serializable
data class ModifierDto(
    val id: String,
    val name: String,
    @SerialName("is_multi_select") val isMultiSelect: Boolean = false,
    @SerialName("min_required") val minRequired: Int = 0,
    @SerialName("max_allowed") val maxAllowed: Int = 1,
    val options: List<ModifierOptionDto> = emptyList(),
)

@Serializable
data class ModifierOptionDto(
    val id: String,
    val name: String,
    @SerialName("extra_price") val extraPrice: Double = 0.0,
)

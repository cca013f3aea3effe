package app.fenvelor.pos.core.network

import kotlinx.serialization.Serializable

/**
 * Raw join row: the sort order plus the joined modifier.
 */
@Serializable
data class ProductModifierJoinDto(
    val sort_order: Int = 0,
    val modifiers: ModifierDto? = null
)

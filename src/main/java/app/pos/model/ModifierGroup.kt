/*
 * Describes a set of product options with a multi-select flag and selection limits.
 */
package app.pos.model

data class ModifierGroup(
    val id: String,
    val name: String,
    val options: List<ModifierOption>,
    val isMultiSelect: Boolean,
    val minRequired: Int,
    val maxAllowed: Int
)

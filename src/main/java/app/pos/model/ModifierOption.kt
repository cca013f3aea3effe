/*
 * One selectable option in a modifier group, with its extra amount.
 */
package app.pos.model

data class ModifierOption(
    val id: String,
    val name: String,
    val extra: Double
)

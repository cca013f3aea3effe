package app.pos.model

/** Una opción elegida para un grupo de modifiers. */
data class SelectedModifier(
    val groupId: String,
    val groupName: String,
    val optionId: String,
    val optionName: String,
    val extra: Double,
)

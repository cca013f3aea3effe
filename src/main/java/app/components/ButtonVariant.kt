package app.components

/** Estilos de [AppButton]. */
enum class ButtonVariant { Primary, Success, Outline, Danger, Ghost }

package app.pos.model

/**
 * Resultado de evaluar si un descuento aplica al carrito.
 */
sealed class DiscountAvailability {
    /** El descuento aplica al carrito en su estado actual. */
    object Available : DiscountAvailability()

    /** El descuento no aplica; [reason] explica por qué en español para el usuario. */
    data class Unavailable(val reason: String) : DiscountAvailability()
}

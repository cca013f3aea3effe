package app.pos.model

/**
 * Cliente del programa de lealtad.
 *
 * @param id ID interno del cliente
 * @param phone Número de teléfono
 * @param name Nombre del cliente
 * @param points Puntos de lealtad acumulados
 * @param loyaltyToken Token de lealtad del cliente
 */
data class Customer(
    val id: String,
    val phone: String,
    val name: String,
    val points: Int,
    val loyaltyToken: String
) {
    val initials: String
        get() {
            // Blank names return "?". A name like "ana  maria lopez" splits on single spaces,
            // drops the empty piece from the double space and gives "AM".
            if (name.isBlank()) return "?"
            return name.trim()
                .split(" ")
                .filter { it.isNotBlank() }
                .take(2)
                .joinToString("") { it.first().uppercase() }
        }
}

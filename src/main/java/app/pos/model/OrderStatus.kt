package app.pos.model

/** Estado de un pedido en línea: accepted → preparing → ready → picked_up. */
enum class OrderStatus(val value: String, private val text: String) {
    /**
     * PAID is the first status an order has here, and it is shown as "Nuevo".
     */
    PAID("paid", "Nuevo"),
    ACCEPTED("accepted", "Aceptado"),
    PREPARING("preparing", "En preparación"),
    READY("ready", "Listo"),
    PICKED_UP("picked_up", "Entregado"),
    REJECTED("rejected", "Rechazado");

    fun label(): String = text

    companion object {
        /**
         * Any unlisted value falls back to REJECTED instead of throwing.
         */
        fun fromValue(value: String): OrderStatus = entries.firstOrNull { it.value == value } ?: REJECTED
    }
}

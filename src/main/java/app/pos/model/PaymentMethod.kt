package app.pos.model

/** Forma de pago; [apiValue] es el valor que guarda el servidor. */
enum class PaymentMethod(val apiValue: String, val label: String) {
    /**
     * apiValue must match the server text exactly. label is only used for display.
     */
    CASH("efectivo", "Efectivo"),
    CARD("tarjeta", "Tarjeta"),
    TRANSFER("transferencia", "Transferencia"),
    TERMINAL("terminal_mp", "Terminal MP"),
    MERCADOPAGO_ONLINE("mercadopago_online", "Mercado Pago en línea"),
    MIXED("mixto", "Mixto"),
}

package app.payment.mixed

/** Panel que muestra el diálogo de cobro: métodos, efectivo, mixto o procesando. */
enum class PaymentPanel { METHOD, CASH, MIXED, PROCESSING }

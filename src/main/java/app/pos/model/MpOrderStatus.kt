package app.pos.model

/** Estado de una orden de la terminal; el texto del servidor se lee con valueOf(uppercase). */
enum class MpOrderStatus { OPEN, PAID, FINISHED, CANCELLED, REJECTED, EXPIRED, ERROR, NETWORK_ERROR }

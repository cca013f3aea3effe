package app.pos.model

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Una venta completada. Inmutable.
 */
data class Sale(
    val id: String,
    val clientId: String,
    val folio: Int,
    val tenantId: String,
    val employeeId: String,
    val employeeName: String,
    val items: List<SaleItem>,
    val subtotal: Double,
    val iva: Double,
    val total: Double,
    val discount: Double = 0.0,
    val paymentMethod: PaymentMethod,
    /** Efectivo recibido. */
    val cashReceived: Double? = null,
    val change: Double? = null,
    /** Puntos ganados en esta compra. */
    val loyaltyPointsEarned: Int = 0,
    /** Puntos de bienvenida. */
    val welcomeBonusPoints: Int = 0,
    /** Puntos canjeados en esta compra. */
    val loyaltyPointsRedeemed: Int = 0,
    /** Nombre de recompensa aplicada; null si no se aplicó ninguna. */
    val rewardName: String? = null,
    /** Descuento de recompensa aplicado; 0 si ninguna. */
    val rewardDiscount: Double = 0.0,
    /** Detalle de pagos; null si no aplica. */
    val paymentDetails: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
) {
    /**
     * Day of createdAt in the device zone, so it can differ from UTC.
     */
    val dateText: String
        get() = DATE_FORMATTER.format(Instant.ofEpochMilli(createdAt))

    /**
     * 24-hour clock, e.g. 15:07.
     */
    val timeText: String
        get() = TIME_FORMATTER.format(Instant.ofEpochMilli(createdAt))

    val paymentMethodName: String
        get() = paymentMethod.label

    /**
     * Pads to six digits, e.g. folio 42 gives "000042"; longer folios stay unpadded.
     */
    val folioLabel: String
        get() = folio.toString().padStart(6, '0')

    /** true si se aplicó un canje de recompensa en esta venta. */
    val hasReward: Boolean get() = rewardName != null && rewardDiscount > 0

    /**
     * Counts both purchase points and the welcome bonus, e.g. 30 + 100 = 130.
     */
    val pointsAwarded: Int get() = loyaltyPointsEarned + welcomeBonusPoints

    companion object {
        private val LOCALE = Locale("es", "MX")
        /**
         * Zone is read once at class load, so later device zone changes are ignored.
         */
        private val ZONE = ZoneId.systemDefault()
        private val DATE_FORMATTER = DateTimeFormatter
            .ofPattern("dd/MM/yyyy", LOCALE)
            .withZone(ZONE)
        private val TIME_FORMATTER = DateTimeFormatter
            .ofPattern("HH:mm", LOCALE)
            .withZone(ZONE)
    }
}

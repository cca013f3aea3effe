/*
 * Represents an online order with customer details, items, amounts and lifecycle timestamps kept
 * as strings. It also derives display values: elapsed minutes, a short id and a status label.
 */
package app.pos.model

import app.fenvelor.pos.domain.model.OnlineOrderItem

import java.time.Duration
import java.time.Instant

data class OnlineOrder(
    val id: String,
    val status: OrderStatus,
    val paymentStatus: String,
    val customerName: String,
    val customerPhone: String,
    val items: List<OnlineOrderItem>,
    val subtotal: Double,
    val iva: Double,
    val total: Double,
    val tipAmount: Double,
    val estimatedReadyAt: String?,
    val rejectionReason: String?,
    val pickupNotes: String?,
    val createdAt: String?,
    val acceptedAt: String?,
    val preparingAt: String?,
    val readyAt: String?,
    val pickedUpAt: String?,
) {
    /**
     * Minutes since createdAt, parsed as an ISO-8601 instant. A null or unparseable createdAt
     * yields 0. toMinutes truncates, so an order created 90 seconds ago gives 1.
     */
    val elapsedMinutes: Long
        get() = if (createdAt == null) 0L else try {
            Duration.between(Instant.parse(createdAt), Instant.now()).toMinutes()
        } catch (_: Exception) { 0L }

    /**
     * First eight characters of id, upper-cased; ids shorter than eight are kept whole.
     */
    val shortId: String     get() = id.take(8).uppercase()
    val statusLabel: String get() = status.label()
}

/*
 * Holds one split's amount, payment method and optional cash received.
 */
package tables

import app.pos.model.PaymentMethod

data class PaidSplit(
    val index: Int,
    val amount: Double,
    val paymentMethod: PaymentMethod,
    val cashReceived: Double?
)

/*
 * Order record with an optional order id, an external reference, a total and a status.
 */
package app.pos.model

data class MpOrder(
    val id: String,
    val orderId: String?,
    val externalReference: String,
    val total: Double,
    val status: MpOrderStatus
)

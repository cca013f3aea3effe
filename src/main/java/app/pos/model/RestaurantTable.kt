/*
 * A numbered table with an optional open order, from which its status and display name are
 * derived.
 */
package app.pos.model

data class RestaurantTable(
    val id: String,
    val number: Int,
    val label: String?,
    val isActive: Boolean,
    val openOrder: OpenOrder?,
) {
    /**
     * Order status "abierta" maps to OCCUPIED and "cobrando" to CHECKOUT; no order, or any other
     * status, counts as FREE.
     */
    val status: TableStatus
        get() = when (openOrder?.status) {
            "abierta" -> TableStatus.OCCUPIED
            "cobrando" -> TableStatus.CHECKOUT
            null -> TableStatus.FREE
            else -> TableStatus.FREE
        }

    /**
     * When label is null, falls back to "Mesa" plus the number, e.g. "Mesa 4".
     */
    val displayName: String get() = label ?: "Mesa $number"
}

/*
 * Decodes one line of an online order from snake_case keys. modifiers may be missing or null, and
 * each modifier's price defaults to 0.0.
 */
package app.fenvelor.pos.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Línea de un pedido en línea (`online_orders.items`). */
@Serializable
data class OnlineOrderItem(
    @SerialName("product_name") val productName: String,
    val quantity: Int,
    @SerialName("unit_price") val unitPrice: Double,
    val subtotal: Double,
    val modifiers: List<OnlineOrderModifier>? = null,
)

/**
 * A modifier without a price key decodes with price 0.0.
 */
@Serializable
data class OnlineOrderModifier(
    val name: String,
    val price: Double = 0.0,
)

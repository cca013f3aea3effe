/*
 * Holds cart amounts already formatted as text; the discount, reward and IVA amounts may be null.
 */
package app.pos.model

data class FormattedCart(
    val subtotal: String,
    val discount: String?,
    val discountName: String?,
    val rewardDiscount: String?,
    val rewardName: String?,
    val iva: String?,
    val total: String
)

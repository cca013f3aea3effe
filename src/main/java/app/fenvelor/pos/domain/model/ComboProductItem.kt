/*
 * Serializable record of a product id, name and quantity; only id and name get snake_case keys.
 */
package app.fenvelor.pos.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ComboProductItem(
    @SerialName("product_id") val productId: String,
    @SerialName("product_name") val productName: String,
    val quantity: Int
)

/*
 * Serializable record of a category id, name and quantity; id and name map to snake_case keys.
 */
package app.fenvelor.pos.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ComboCategoryItem(
    @SerialName("category_id") val categoryId: String,
    @SerialName("category_name") val categoryName: String,
    val quantity: Int
)

/*
 * Holds one discount rule decoded from JSON with kotlinx.serialization, with @SerialName mapping
 * snake_case keys onto the properties; the combo fields reuse domain model item types directly.
 */
package app.fenvelor.pos.core.network

import app.fenvelor.pos.domain.model.ComboCategoryItem
import app.fenvelor.pos.domain.model.ComboProductItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * id, name, type, discount_type and discount_value have no defaults, so input missing any of them
 * fails to decode; absent optional keys fall back to null, 0.0 or "all".
 */
@Serializable
data class DiscountDto(
    val id: String,
    val name: String,
    val type: String,
    @SerialName("discount_type") val discountType: String,
    @SerialName("discount_value") val discountValue: Double,
    @SerialName("promo_code") val promoCode: String? = null,
    @SerialName("active_days") val activeDays: List<Int>? = null,
    @SerialName("start_time") val startTime: String? = null,
    @SerialName("end_time") val endTime: String? = null,
    @SerialName("min_cart_amount") val minCartAmount: Double = 0.0,
    @SerialName("applies_to") val appliesTo: String = "all",
    val channels: List<String>? = null,
    @SerialName("combo_products") val comboProducts: List<ComboProductItem>? = null,
    @SerialName("combo_categories") val comboCategories: List<ComboCategoryItem>? = null,
    @SerialName("combo_price") val comboPrice: Double? = null,
    @SerialName("min_quantity") val minQuantity: Int? = null,
    @SerialName("quantity_scope") val quantityScope: String? = null
)

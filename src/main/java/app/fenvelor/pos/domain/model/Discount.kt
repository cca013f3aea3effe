package app.fenvelor.pos.domain.model

import kotlinx.serialization.Serializable

/**
 * Descuento del catálogo o de un código promocional (mapeado de DiscountDto).
 * valueType "percentage" aplica [value] como porcentaje; cualquier otro, como monto fijo.
 */
@Serializable
data class Discount(
    val id: String,
    val name: String,
    val type: String,
    val valueType: String,
    val value: Double,
    val promoCode: String? = null,
    val daysOfWeek: List<Int>? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val minSubtotal: Double = 0.0,
    val target: String = "all",
    val channels: List<String>? = null,
    val comboProducts: List<ComboProductItem>? = null,
    val comboCategories: List<ComboCategoryItem>? = null,
    val fixedAmount: Double? = null,
    val quantityThreshold: Int? = null,
    val quantityScope: String? = null,
)

package app.fenvelor.pos.domain.model

import kotlinx.serialization.Serializable
import java.util.UUID
import kotlin.math.roundToLong

/**
 * Carrito en curso. Serializable porque una venta offline se guarda con su carrito
 * (pending_sales.payload). Los montos se derivan de las líneas, el descuento, la recompensa y
 * el IVA, redondeados a centavos.
 */
@Serializable
data class Cart(
    val items: List<CartItem> = emptyList(),
    val selectedDiscount: Discount? = null,
    val reward: Reward? = null,
    val customerName: String? = null,
    val applyIva: Boolean = false,
) {
    /**
     * Rounded to cents once here. The discount clamps and the total all build on this rounded
     * value.
     */
    val subtotal: Double get() = cents(items.sumOf { it.total })

    /** Descuento del catálogo o código promocional; no incluye la recompensa. */
    val discount: Double
        get() {
            val d = selectedDiscount ?: return 0.0
            // For example, 10 percent of 245.50 is 24.55. Any other valueType uses value as a
            // fixed amount.
            val amount = if (d.valueType == "percentage") subtotal * d.value / 100.0 else d.value
            // Clamped so the discount is never negative and never more than the subtotal.
            return cents(amount.coerceIn(0.0, subtotal))
        }

    val rewardDiscount: Double
        get() = cents((reward?.discountAmount ?: 0.0).coerceIn(0.0, subtotal - discount))

    /**
     * Tax applies after both discounts. For example, 100 - 10 - 5 = 85 gives 13.60.
     */
    val iva: Double get() = if (applyIva) cents((subtotal - discount - rewardDiscount) * IVA_RATE) else 0.0

    val total: Double get() = cents(subtotal - discount - rewardDiscount + iva)

    val isEmpty: Boolean get() = items.isEmpty()

    // Not private: the serialization plugin puts Cart.serializer() on this companion, which
    // decodeFromString<Cart> in other classes reads.
    companion object {
        private const val IVA_RATE = 0.16
        // Multiplies by 100, rounds to a whole number of cents, then divides back. For example,
        // 13.6 becomes 1360, then 13.6 again.
        private fun cents(v: Double): Double = (v * 100).roundToLong() / 100.0
    }
}

/** Una línea del carrito. El extra de modificadores se cobra por unidad. */
@Serializable
data class CartItem(
    val id: String = UUID.randomUUID().toString(),
    val productId: String,
    val productName: String,
    val unitPrice: Double,
    val quantity: Int = 1,
    val modifiers: List<String> = emptyList(),
    val modifierExtra: Double = 0.0,
    val categoryId: String? = null,
    val categoryName: String? = null,
    val supplierName: String? = null,
    val priceIncludesTax: Boolean = false,
    val discountAmount: Double = 0.0,
    val discountPercent: Double = 0.0,
) {
    /**
     * The modifier extra is added per unit. For example, 2 × (50 + 5) = 110.
     */
    val subtotal: Double get() = quantity * (unitPrice + modifierExtra)
    /**
     * discountAmount is taken off once per line, not per unit.
     */
    val total: Double get() = subtotal - discountAmount
}

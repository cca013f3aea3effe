package app.pos.model

import app.fenvelor.pos.domain.model.Cart
import app.fenvelor.pos.domain.model.ComboCategoryItem
import app.fenvelor.pos.domain.model.ComboProductItem
import app.fenvelor.pos.domain.model.Discount

/**
 * Dado un descuento y el contenido actual del carrito, indica si aplica o
 * explica por qué no.
 */
fun Discount.evaluateDiscount(
    cart: Cart,
    jsDay: Int,
    currentTime: String,
): DiscountAvailability {
    // 1. Días de la semana (0=Dom, 1=Lun, ..., 6=Sáb)
    if (!daysOfWeek.isNullOrEmpty() && jsDay !in daysOfWeek) {
        // Days are sorted so the message reads in week order, and any index outside 0..6 shows as
        // "?".
        val days = daysOfWeek.sorted().joinToString(", ") { dayAbbreviation(it) }
        return DiscountAvailability.Unavailable("Solo $days")
    }

    // 2. Horario HH:MM
    if (startTime != null && endTime != null) {
        // Cuts values such as "09:30:00" down to "09:30" so they compare against currentTime in
        // HH:MM form.
        val start = startTime.take(5)
        val end = endTime.take(5)
        // Compares HH:MM strings as text, which works because both are zero-padded. The end time
        // is exclusive, so at "18:00" a window ending at "18:00" is already closed. A start later
        // than the end is a window that crosses midnight, such as "22:00" to "02:00".
        val inWindow = if (start <= end) currentTime >= start && currentTime < end
        else currentTime >= start || currentTime < end
        if (!inWindow) {
            return DiscountAvailability.Unavailable("$start – $end")
        }
    }

    // 3. Subtotal mínimo
    if (minSubtotal > 0.0 && cart.subtotal < minSubtotal) {
        return DiscountAvailability.Unavailable("Mín. ${formatCurrency(minSubtotal)}")
    }

    // 4. Combo fijo — requiere productos específicos en cantidad mínima.
    if (type == "combo_fixed") {
        val items = comboProducts
        if (items.isNullOrEmpty()) {
            return DiscountAvailability.Unavailable("Combo vacío")
        }
        val missing = items.filter { cp ->
            val cartItem = cart.items.find { it.productId == cp.productId }
            cartItem == null || cartItem.quantity < cp.quantity
        }
        if (missing.isNotEmpty()) {
            val names = missing.joinToString(", ") { comboProductLabel(it) }
            return DiscountAvailability.Unavailable("Faltan: $names")
        }
    }

    // 5. Combo flexible: requiere N items de cada categoría.
    if (type == "combo_flex") {
        val categories = comboCategories
        if (categories.isNullOrEmpty()) {
            return DiscountAvailability.Unavailable("Combo vacío")
        }
        // Unlike the fixed combo, this adds up quantities from every cart line in the category.
        val missing = categories.filter { cc ->
            val qty = cart.items
                .filter { it.categoryId == cc.categoryId }
                .sumOf { it.quantity }
            qty < cc.quantity
        }
        if (missing.isNotEmpty()) {
            val needs = missing.joinToString(", ") { comboCategoryLabel(it) }
            return DiscountAvailability.Unavailable("Falta: $needs")
        }
    }

    // 6. Descuento por cantidad.
    if (type == "quantity") {
        val threshold = quantityThreshold
            ?: return DiscountAvailability.Unavailable("Cantidad no configurada")
        val scope = quantityScope
        // Any scope other than "product" or "category" can never be met, so the discount stays
        // unavailable.
        val met = when (scope) {
            "product" -> cart.items.any { it.quantity >= threshold }
            // Los productos sin categoría no cuentan.
            "category" -> cart.items
                .filter { it.categoryId != null }
                .groupBy { it.categoryId }
                .values.any { it.sumOf { l -> l.quantity } >= threshold }
            else -> false
        }
        if (!met) {
            return DiscountAvailability.Unavailable("Mín. $threshold unidades")
        }
    }

    // 7. Reglas globales (schedule, cart_total) solo aplican con target "all".
    if (type in globalRuleTypes && target != "all") {
        return DiscountAvailability.Unavailable("Solo aplica a categoría/producto específico")
    }

    // 8. El carrito debe tener algo.
    if (cart.subtotal <= 0.0 && type != "promo_code") {
        return DiscountAvailability.Unavailable("Agrega productos")
    }

    // Checks run in a fixed order and the first one that fails supplies the single reason shown.
    return DiscountAvailability.Available
}

private val dayAbbreviations = arrayOf("Dom", "Lun", "Mar", "Mié", "Jue", "Vie", "Sáb")

private fun dayAbbreviation(i: Int): String = dayAbbreviations.getOrElse(i) { "?" }

/** Etiqueta de un producto de un combo fijo. */
private fun comboProductLabel(item: ComboProductItem): String =
    item.productName

/** Etiqueta de una categoría de un combo flexible. */
private fun comboCategoryLabel(item: ComboCategoryItem): String =
    "${item.quantity}x ${item.categoryName}"

/** Tipos de descuento de regla global. */
private val globalRuleTypes = setOf("schedule", "cart_total")

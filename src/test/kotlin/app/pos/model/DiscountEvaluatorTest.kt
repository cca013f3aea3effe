/*
 * Checks the reason text evaluateDiscount gives for an unavailable discount, using one two-line
 * cart. The reason helper keeps only an Unavailable reason, so an expected null means any other
 * result.
 */
package app.pos.model

import app.fenvelor.pos.domain.model.Cart
import app.fenvelor.pos.domain.model.CartItem
import app.fenvelor.pos.domain.model.ComboCategoryItem
import app.fenvelor.pos.domain.model.ComboProductItem
import app.fenvelor.pos.domain.model.Discount
import org.junit.Assert.assertEquals
import org.junit.Test

class DiscountEvaluatorTest {
    /**
     * Each test discount is 10 percent off with target all, unless copy changes it.
     */
    private fun discount(type: String, target: String = "all") =
        Discount(id = "d", name = "D", type = type, valueType = "percentage", value = 10.0, target = target)

    private val cafe = CartItem(productId = "p1", productName = "Café", unitPrice = 40.0, quantity = 2, categoryId = "bebidas")
    private val pan = CartItem(productId = "p2", productName = "Pan", unitPrice = 20.0, quantity = 1, categoryId = "pan")
    /**
     * The lines make 2 × 40 + 1 × 20 = 100, and both café units are in the bebidas category.
     */
    private val cart = Cart(items = listOf(cafe, pan))

    /**
     * Day 1 at 10:00 passes the schedule below, so each schedule check fails only on the value it
     * overrides.
     */
    private fun reason(d: Discount, c: Cart = cart, day: Int = 1, time: String = "10:00") =
        (d.evaluateDiscount(c, day, time) as? DiscountAvailability.Unavailable)?.reason

    @Test
    fun daysAndHours() {
        val scheduled = discount("schedule").copy(daysOfWeek = listOf(5, 1), startTime = "09:30:00", endTime = "18:00")
        // Day 0 is refused. The reason lists the allowed days with Lun before Vie, although the
        // list gives 5 first.
        assertEquals("Solo Lun, Vie", reason(scheduled, day = 0))
        assertEquals(null, reason(scheduled, day = 5, time = "09:30"))
        // The start, 09:30, is allowed and the end, 18:00, is not. The seconds of the start time
        // are dropped from the reason.
        assertEquals("09:30 – 18:00", reason(scheduled, time = "18:00"))
        assertEquals("09:30 – 18:00", reason(scheduled, time = "09:29"))
    }

    @Test
    fun minimumSubtotalAndEmptyCart() {
        // A minimum of 300 fails on the 100 in the cart, and a minimum of exactly 100 passes.
        assertEquals("Mín. ${formatCurrency(300.0)}", reason(discount("cart_total").copy(minSubtotal = 300.0)))
        assertEquals(null, reason(discount("cart_total").copy(minSubtotal = 100.0)))
        assertEquals("Agrega productos", reason(discount("cart_total"), Cart()))
        assertEquals(null, reason(discount("promo_code"), Cart()))
        assertEquals("Solo aplica a categoría/producto específico", reason(discount("schedule", target = "product")))
    }

    @Test
    fun combos() {
        val fixed = discount("combo_fixed").copy(comboProducts = listOf(
            ComboProductItem("p1", "Café", 2), ComboProductItem("p9", "Galleta", 1)))
        assertEquals("Faltan: Galleta", reason(fixed))
        assertEquals("Combo vacío", reason(discount("combo_fixed")))
        val flex = discount("combo_flex").copy(comboCategories = listOf(ComboCategoryItem("bebidas", "Bebidas", 3)))
        // The cart has two bebidas units against the three needed, and the reason shows the
        // required 3 rather than the one missing.
        assertEquals("Falta: 3x Bebidas", reason(flex))
        val twoLines = cart.copy(items = cart.items + cafe.copy(id = "x", productId = "p3", quantity = 1))
        // A second bebidas line adds one unit, and 2 + 1 meets the 3 needed.
        assertEquals(null, reason(flex, twoLines))
    }

    @Test
    fun quantities() {
        val byProduct = discount("quantity").copy(quantityThreshold = 2, quantityScope = "product")
        assertEquals(null, reason(byProduct))
        assertEquals("Mín. 3 unidades", reason(byProduct.copy(quantityThreshold = 3)))
        val byCategory = byProduct.copy(quantityThreshold = 3, quantityScope = "category")
        assertEquals(null, reason(byCategory, cart.copy(items = cart.items + cafe.copy(id = "x"))))
        // A scope it does not recognise makes the discount unavailable, even though p1 has the two
        // units.
        assertEquals("Mín. 2 unidades", reason(byProduct.copy(quantityScope = "otro")))
        assertEquals("Cantidad no configurada", reason(discount("quantity")))
    }
}

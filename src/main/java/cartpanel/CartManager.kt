package cartpanel

import app.fenvelor.pos.domain.model.Cart
import app.fenvelor.pos.domain.model.CartItem
import app.fenvelor.pos.domain.model.Discount
import app.fenvelor.pos.domain.model.Reward
import app.pos.model.Customer
import app.pos.model.Product
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton con el carrito de mostrador compartido por las pantallas de venta, cobro y ajustes.
 */
@Singleton
class CartManager @Inject constructor() {
    private val _cart = MutableStateFlow(Cart())
    val cart: StateFlow<Cart> = _cart.asStateFlow()

    private val _selectedCustomer = MutableStateFlow<Customer?>(null)
    val selectedCustomer: StateFlow<Customer?> = _selectedCustomer.asStateFlow()

    // Carrito en espera (hold/resume), con su cliente
    private var held: Pair<Cart, Customer?>? = null

    /** Suma una unidad a la línea con el mismo producto y modificadores, o crea la línea. */
    fun addProduct(product: Product, modifiers: List<String> = emptyList(), modifierExtra: Double = 0.0) {
        val current = _cart.value
        val existing = current.items.firstOrNull { it.productId == product.id && it.modifiers == modifiers }
        val newItems = if (existing != null) {
            current.items.map { if (it.id == existing.id) it.copy(quantity = it.quantity + 1) else it }
        } else {
            current.items + CartItem(
                productId = product.id,
                productName = product.name,
                unitPrice = product.price,
                quantity = 1,
                categoryId = product.categoryId,
                modifiers = modifiers,
                modifierExtra = modifierExtra
            )
        }
        _cart.value = current.copy(items = newItems)
    }

    fun incrementItem(itemId: String) {
        _cart.value = _cart.value.copy(
            items = _cart.value.items.map { if (it.id == itemId) it.copy(quantity = it.quantity + 1) else it },
        )
    }

    /** Resta una unidad; la línea se quita al llegar a cero. */
    fun decrementItem(itemId: String) {
        _cart.value = _cart.value.copy(
            items = _cart.value.items.mapNotNull { item ->
                if (item.id != itemId) item
                else if (item.quantity > 1) item.copy(quantity = item.quantity - 1)
                else null
            },
        )
    }

    fun removeItem(itemId: String) {
        _cart.value = _cart.value.copy(items = _cart.value.items.filter { it.id != itemId })
    }

    fun applyDiscount(discount: Discount) {
        _cart.value = _cart.value.copy(selectedDiscount = discount)
    }

    fun applyReward(reward: Reward) {
        _cart.value = _cart.value.copy(reward = reward)
    }

    fun removeDiscount() {
        _cart.value = _cart.value.copy(selectedDiscount = null)
    }

    fun removeReward() {
        _cart.value = _cart.value.copy(reward = null)
    }

    /** Sin cliente no hay canje: quitar el cliente quita también la recompensa. */
    fun assignCustomer(customer: Customer?) {
        _selectedCustomer.value = customer
        if (customer == null) _cart.value = _cart.value.copy(reward = null)
    }

    fun setCustomerName(name: String) {
        _cart.value = _cart.value.copy(customerName = name.ifBlank { null })
    }

    fun setApplyIva(applyIva: Boolean) {
        _cart.value = _cart.value.copy(applyIva = applyIva)
    }

    /** Vacía líneas, descuento, recompensa, cliente y nombre; el IVA sigue como estaba. */
    fun clearCart() {
        _cart.value = Cart(applyIva = _cart.value.applyIva)
        _selectedCustomer.value = null
    }

    fun hold() {
        held = _cart.value to _selectedCustomer.value
        clearCart()
    }

    fun resume() {
        val (cart, customer) = held ?: return
        held = null
        _cart.value = cart.copy(applyIva = _cart.value.applyIva)
        _selectedCustomer.value = customer
    }
}

package tables

import app.fenvelor.pos.domain.model.Cart
import app.fenvelor.pos.domain.model.CartItem
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.pos.model.Product
import app.pos.model.Round

/**
 * Singleton that holds the in-progress table order state shared across ViewModels.
 */
@Singleton
class TableCartManager @Inject constructor() {
    private val _cart = MutableStateFlow(Cart())
    val cart: StateFlow<Cart> = _cart.asStateFlow()

    private val _rounds = MutableStateFlow<List<Round>>(emptyList())
    val rounds: StateFlow<List<Round>> = _rounds.asStateFlow()

    private val _orderId = MutableStateFlow<String?>(null)
    val orderId: StateFlow<String?> = _orderId.asStateFlow()

    private val _tableNumber = MutableStateFlow(0)
    val tableNumber: StateFlow<Int> = _tableNumber.asStateFlow()

    private val _guestCount = MutableStateFlow(1)
    val guestCount: StateFlow<Int> = _guestCount.asStateFlow()

    /**
     * Starts with an empty cart so unsent items from a previous table never carry over; the rounds
     * are replaced, not merged.
     */
    fun openOrder(orderId: String, tableNumber: Int, guestCount: Int, rounds: List<Round>) {
        this._orderId.value = orderId
        this._tableNumber.value = tableNumber
        this._guestCount.value = guestCount
        _rounds.value = rounds
        _cart.value = Cart()
    }

    /**
     * Restores the same defaults the fields start with: no order, table 0, one guest.
     */
    fun clearOrder() {
        _orderId.value = null
        _tableNumber.value = 0
        _guestCount.value = 1
        _rounds.value = emptyList()
        clearCart()
    }

    fun addItem(product: Product, modifiers: List<String>, modifierExtra: Double) {
        val current = _cart.value
        // Try to find existing item (matching productId and modifiers)
        val existingIndex = current.items.indexOfFirst { it.productId == product.id && it.modifiers == modifiers }
        
        // Lines merge only when the product and the modifier list are equal, in the same order. A
        // merged line keeps its first modifierExtra and ignores the new one.
        val newItems = if (existingIndex >= 0) {
            val existing = current.items[existingIndex]
            val updated = existing.copy(quantity = existing.quantity + 1)
            val list = current.items.toMutableList()
            list[existingIndex] = updated
            list
        } else {
            val newItem = CartItem(
                productId = product.id,
                productName = product.name,
                unitPrice = product.price,
                quantity = 1,
                categoryId = product.categoryId,
                modifiers = modifiers,
                modifierExtra = modifierExtra
            )
            current.items + newItem
        }
        _cart.value = current.copy(items = newItems)
    }

    /**
     * Takes one unit off the line and drops the line at quantity 1. An unknown id leaves the cart
     * unchanged.
     */
    fun removeItem(itemId: String) {
        _cart.value = _cart.value.copy(
            items = _cart.value.items.mapNotNull { item ->
                if (item.id != itemId) item
                else if (item.quantity > 1) item.copy(quantity = item.quantity - 1)
                else null
            },
        )
    }

    /**
     * There is no upper limit on quantity.
     */
    fun incrementItem(itemId: String) {
        _cart.value = _cart.value.copy(
            items = _cart.value.items.map { item ->
                if (item.id == itemId) item.copy(quantity = item.quantity + 1)
                else item
            },
        )
    }

    fun removeItemEntirely(itemId: String) {
        _cart.value = _cart.value.copy(items = _cart.value.items.filter { it.id != itemId })
    }

    fun clearCart() {
        _cart.value = Cart()
    }

    /**
     * The round is appended in the order it was sent.
     */
    fun addRound(round: Round) {
        _rounds.value = _rounds.value + round
        clearCart() // Clear the cart for the next round
    }

    /**
     * Includes the unsent cart, so the figure covers items not yet sent to the kitchen.
     */
    fun calculateTotal(): Double {
        val roundsTotal = _rounds.value.sumOf { it.items.sumOf { item -> item.lineTotal } }
        val cartTotal = _cart.value.total
        return roundsTotal + cartTotal
    }
}

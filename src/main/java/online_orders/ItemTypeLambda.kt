package online_orders

import app.pos.model.OnlineOrder

/**
 * Returns the content type for an index via transform; items must match the list length.
 */
class ItemTypeLambda(
    private val transform: (OnlineOrder) -> Any?,
    private val items: List<OnlineOrder>,
) {
    operator fun invoke(index: Int): Any? = transform(items[index])
}

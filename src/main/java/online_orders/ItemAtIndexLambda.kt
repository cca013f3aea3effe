/*
 * Looks up the order at an index and returns the transform's result.
 */
package online_orders

import app.pos.model.OnlineOrder

class ItemAtIndexLambda(
    private val transform: (OnlineOrder) -> Any?,
    private val items: List<OnlineOrder>,
) {
    operator fun invoke(index: Int): Any? = transform(items[index])
}

package online_orders

// Applies the transform to the item at the given index.
internal class OnlineOrderIndexedItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when the index lies outside the items list.
     */
    override fun invoke(index: Int) = transform(items[index])
}

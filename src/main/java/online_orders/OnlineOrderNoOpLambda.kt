package online_orders

// Yields no content type for any list item.
internal object OnlineOrderNoOpLambda : (Any?) -> Nothing? {
    /**
     * Returning null for every item places all items in one shared content type.
     */
    override fun invoke(item: Any?) = null
}

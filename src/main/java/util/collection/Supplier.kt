package util.collection

/**
 * Supplier of [T] instances.
 *
 * @param T The type of results supplied by this supplier.
 */
interface Supplier<T> {
    /** Gets an instance of type [T]. */
    fun get(): T
}

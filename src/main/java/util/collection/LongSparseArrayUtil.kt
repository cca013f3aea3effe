package util.collection

import android.util.LongSparseArray

/** Iterates over the keys of this array. */
fun <T> LongSparseArray<T>.keyIterator(): LongIterator = object : LongIterator() {
    // Yields keys in index order; size() is read on each call to hasNext.
    var index = 0
    override fun hasNext() = index < size()
    override fun nextLong() = keyAt(index++)
}

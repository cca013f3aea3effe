package b

/**
 * Something [OnBackPressedCallback.remove] can cancel (androidx.activity keeps its own internal).
 */
fun interface Cancellable {
    fun cancel()
}

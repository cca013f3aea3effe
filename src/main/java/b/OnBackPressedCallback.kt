package b

import androidx.activity.BackEventCompat
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Back handler with an enabled state and a set of registered cancellables.
 *
 * @param enabled The initial enabled state for the callback.
 */
abstract class OnBackPressedCallback(enabled: Boolean) {
    public abstract fun handleOnBackPressed()

    // Overridable hooks; the base versions do nothing.
    public open fun handleOnBackStarted(backEvent: BackEventCompat) {
    }

    public open fun handleOnBackProgressed(backEvent: BackEventCompat) {
    }

    public open fun handleOnBackCancelled() {
    }

    /**
     * Whether this callback is enabled; setting it notifies the enabled-changed callback.
     */
    public var isEnabled: Boolean
        get() = enabled
        set(value) {
            // Notifies on every set, even when the value is unchanged. Nothing is notified while
            // no callback is set.
            enabled = value
            enabledChangedCallback?.invoke()
        }

    /**
     * Cancels every registered cancellable.
     */
    public fun remove() {
        // Iterates a copy-on-write snapshot, so a cancellable may remove itself during cancel
        // without breaking the loop. The list itself is not cleared here.
        cancellables.forEach {
            it.cancel()
        }
    }

    private var enabled: Boolean = enabled
    private var enabledChangedCallback: (() -> Unit)? = null
    private val cancellables = CopyOnWriteArrayList<Cancellable>()

    public fun addCancellable(cancellable: Cancellable) {
        cancellables += cancellable
    }

    public fun removeCancellable(cancellable: Cancellable) {
        cancellables -= cancellable
    }

    fun getEnabledChangedCallback(): (() -> (Unit))? {
        return enabledChangedCallback
    }

    fun setEnabledChangedCallback(callback: (() -> (Unit))?) {
        enabledChangedCallback = callback
    }
}

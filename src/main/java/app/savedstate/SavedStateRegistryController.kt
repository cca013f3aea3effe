package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle

/**
 * Both performAttach and performRestore read the lifecycle from this owner.
 */
class SavedStateRegistryController private constructor(private val savedStateOwner: SavedStateOwner) {

    companion object {
        @JvmStatic
        fun create(owner: SavedStateOwner): SavedStateRegistryController {
            return SavedStateRegistryController(owner)
        }
    }

    private var isRestored = false

    val savedStateRegistry: SavedStateRegistry = SavedStateRegistry()

    fun performAttach() {
        val lifecycle = savedStateOwner.lifecycle

        val currentState = lifecycle.currentState

        // Attaching is only allowed while the owner's lifecycle is still INITIALIZED; any later
        // state throws.
        if (currentState != Lifecycle.State.INITIALIZED) {
            throw IllegalStateException(
                "Restarter must be created only during " +
                        "owner's initialization stage"
            )
        }
        lifecycle.addObserver(Restarter(savedStateOwner))

        savedStateRegistry.attach(lifecycle)
        // Records that attach has run, so performRestore does not attach a second time.
        isRestored = true
    }

    fun performRestore(savedState: Bundle?) {
        // Attaches lazily, so restore works without an explicit performAttach, but only while
        // still INITIALIZED.
        if (!isRestored) {
            performAttach()
        }

        val lifecycle = savedStateOwner.lifecycle

        // Restore must happen before the owner reaches STARTED; a null savedState is passed on
        // unchanged.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            throw IllegalStateException(
                "performRestore cannot be called when owner is ${lifecycle.currentState}"
            )
        }
        savedStateRegistry.performRestore(savedState)
    }

    fun performSave(outBundle: Bundle) {
        savedStateRegistry.performSave(outBundle)
    }
}

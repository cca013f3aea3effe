package b

import android.view.Window

/**
 * Base implementation of [EdgeToEdgeImpl] that leaves the window unchanged.
 */
internal abstract class EdgeToEdgeBase : EdgeToEdgeImpl {
    /**
     * Does nothing, so subclasses only need to implement setUp.
     */
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {}
}

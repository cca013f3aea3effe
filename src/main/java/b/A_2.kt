package b

import android.view.Window

/**
 * Base implementation of [B_2] that leaves the window unchanged.
 */
internal abstract class A_2 : B_2 {
    /**
     * Does nothing, so subclasses only need to implement a.
     */
    override fun b(window: Window) {}
}

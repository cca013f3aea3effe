package b

import android.view.View
import androidx.activity.SystemBarStyle
import android.view.Window

/**
 * Styles the status and navigation bars of a window.
 */
interface EdgeToEdgeImpl {
    /**
     * Applies [statusBarStyle] and [navigationBarStyle] to [window] and its [view].
     */
    fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    )

    /**
     * Prepares [window] for system bar styling.
     */
    fun adjustLayoutInDisplayCutoutMode(window: Window)
}

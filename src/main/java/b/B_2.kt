package b

import android.view.View
import androidx.activity.SystemBarStyle
import android.view.Window

/**
 * Styles the status and navigation bars of a window.
 */
interface B_2 {
    /**
     * Applies [statusBarStyle] and [navigationBarStyle] to [window] and its [view].
     */
    fun a(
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
    fun b(window: Window)
}

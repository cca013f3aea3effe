package b

import java.util.concurrent.Executor

/**
 * Calls [reportFullyDrawn] once nothing is pending and then runs the waiting callbacks.
 */
internal class FullyDrawnReporter(
    private val executor: Executor,
    private val reportFullyDrawn: () -> Unit
) {

    private val lock = Any()

    private var reportedFullyDrawn = false
    private var d = 0
    private var e = false
    private val g: MutableList<() -> Unit> = mutableListOf()

    private val reportRunnable: Runnable =
        Runnable {
            synchronized(lock) {
                e = false
                // Reports at most once, and only while d is zero. b() takes the lock again, which
                // JVM monitors allow.
                if (d == 0 && !reportedFullyDrawn) {
                    reportFullyDrawn()
                    b()
                }
            }
        }

    /** Marks the activity as fully drawn and runs the waiting callbacks. */
    fun b() {
        synchronized(lock) {
            reportedFullyDrawn = true
            // Callbacks run under the lock and the list is then cleared, so each runs once.
            g.forEach { it() }
            g.clear()
        }
    }

    /**
     * Returns whether the activity has been marked as fully drawn.
     */
    fun c(): Boolean {
        synchronized(lock) {
            return reportedFullyDrawn
        }
    }
}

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
    private var reporterCount = 0
    private var reportPosted = false
    private val onReportCallbacks: MutableList<() -> Unit> = mutableListOf()

    private val reportRunnable: Runnable =
        Runnable {
            synchronized(lock) {
                reportPosted = false
                // Reports at most once, and only while reporterCount is zero. fullyDrawnReported()
                // takes the lock again, which JVM monitors allow.
                if (reporterCount == 0 && !reportedFullyDrawn) {
                    reportFullyDrawn()
                    fullyDrawnReported()
                }
            }
        }

    /** Marks the activity as fully drawn and runs the waiting callbacks. */
    fun fullyDrawnReported() {
        synchronized(lock) {
            reportedFullyDrawn = true
            // Callbacks run under the lock and the list is then cleared, so each runs once.
            onReportCallbacks.forEach { it() }
            onReportCallbacks.clear()
        }
    }

    /**
     * Returns whether the activity has been marked as fully drawn.
     */
    fun isFullyDrawnReported(): Boolean {
        synchronized(lock) {
            return reportedFullyDrawn
        }
    }
}

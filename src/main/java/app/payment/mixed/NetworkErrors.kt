/*
 * Decides whether a throwable looks like a connectivity failure.
 */
package app.payment.mixed

import java.io.IOException

fun isNetworkException(e: Throwable): Boolean = e.isNetworkError()

/**
 * Any IOException counts; otherwise a null message gives false, and only "timeout" is matched
 * ignoring case.
 */
fun Throwable.isNetworkError(): Boolean = when (this) {
            is IOException -> true
            else -> message?.contains("Unable to resolve host") == true ||
                    message?.contains("timeout", ignoreCase = true) == true ||
                    message?.contains("Failed to connect") == true
        }

package network.service

import android.util.Log
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Response

/**
 * Wrapper para llamadas HTTP que captura errores y los reporta a Sentry.
 */
internal suspend inline fun <T, R> safeApiCall(
    tag: String,
    call: suspend () -> Response<T>,
    mapper: (T) -> R
): Result<R> {
    // Any exception from the call or the mapper, including network errors, is logged, sent to
    // Sentry tagged with the caller's tag, and returned as a failure rather than thrown; only a
    // cancellation of the calling coroutine is rethrown, so the coroutine stops.
    return try {
        val response = call()
        // A null body takes the run branch even when the status is successful, so a 2xx with no
        // body still becomes a failure.
        response.body()?.let {
            if (response.isSuccessful) {
                Result.success(mapper(it))
            } else {
                // errorBody is read only once here, because the stream can be consumed only once;
                // "Sin detalles" fills in when it is absent.
                val errorMsg = response.errorBody()?.string() ?: "Sin detalles"
                Log.e(tag, "HTTP ${response.code()}: $errorMsg")
                Sentry.addBreadcrumb(
                    Breadcrumb().apply {
                        category = "http"
                        message = "HTTP ${response.code()}: $errorMsg"
                        level = SentryLevel.ERROR
                        setData("tag", tag)
                    }
                )
                Result.failure(Exception("HTTP ${response.code()}: $errorMsg"))
            }
        } ?: run {
            // Same failure path as above: breadcrumb only, no captured event, so the report
            // appears only if something later is captured.
            val errorMsg = response.errorBody()?.string() ?: "Sin detalles"
            Log.e(tag, "HTTP ${response.code()}: $errorMsg")
            Sentry.addBreadcrumb(
                Breadcrumb().apply {
                    category = "http"
                    message = "HTTP ${response.code()}: $errorMsg"
                    level = SentryLevel.ERROR
                    setData("tag", tag)
                }
            )
            Result.failure(Exception("HTTP ${response.code()}: $errorMsg"))
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e(tag, "Exception in API call", e)
        Sentry.captureException(e) { scope ->
            scope.setTag("api_call", tag)
        }
        Result.failure(e)
    }
}

package sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.fenvelor.pos.core.sync.SyncWorker
import java.util.concurrent.TimeUnit

/**
 * Programa en WorkManager la subida de ventas pendientes (SyncWorker), siempre con red.
 */
class SyncScheduler(private val context: Context) {

    /**
     * Shared by the periodic and one-time requests, so no upload runs without a connection.
     */
    private val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /** Subida periódica (15 min, el mínimo de WorkManager); si ya está programada se conserva. */
    fun start() {
        val request = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()
        // KEEP leaves an existing schedule alone, so calling start on every launch does not reset
        // the 15-minute cycle.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    /** Al volver la red: sube lo pendiente, salvo que ya haya una subida en cola. */
    fun flush() = enqueue(ExistingWorkPolicy.KEEP)

    /** "Sincronizar ahora": reemplaza la subida en cola por una nueva. */
    fun scheduleNow() = enqueue(ExistingWorkPolicy.REPLACE)

    /**
     * One-time work uses a different unique name from the periodic work, so REPLACE here never
     * cancels the periodic schedule.
     */
    private fun enqueue(policy: ExistingWorkPolicy) {
        val request = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(constraints)
            .build()
        // With REPLACE, a one-time upload that is already queued or running is cancelled and this
        // one takes its place.
        WorkManager.getInstance(context).enqueueUniqueWork(ONE_TIME_WORK, policy, request)
    }

    private companion object {
        const val PERIODIC_WORK = "sync_pending_sales_periodic"
        const val ONE_TIME_WORK = "sync_pending_sales"
    }
}

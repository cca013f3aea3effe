package app.fenvelor.pos

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import app.di.BaseApplication

/** La aplicación: el grafo de DI (BaseApplication) y WorkManager con la fábrica de workers del grafo. */
class FenvelorApp : BaseApplication(), Configuration.Provider {
    /** Lo asigna AppFieldInjector al inyectar la app. */
    lateinit var workerFactory: HiltWorkerFactory

    /**
     * The configuration is built on each read. workerFactory must be assigned first, or reading
     * the lateinit property throws.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()
}

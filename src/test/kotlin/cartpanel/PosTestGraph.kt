/*
 * Assembles a PosViewModel with its repositories on top of StandInGraph for the cartpanel tests,
 * and provides idleUntil for waiting on it. Its own in-memory database, separate from the db in
 * StandInGraph, backs products and pending sales. sales and shiftApi are exposed so tests can make
 * sales and read shifts with the same objects the view model uses.
 */
package cartpanel

import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.WorkManager
import app.fenvelor.pos.data.local.AppDatabase
import app.tenant.data.DiscountRepositoryImpl
import app.tenant.data.OnlineOrderRepositoryImpl
import app.tenant.data.ProductRepositoryImpl
import app.tenant.data.RewardRepositoryImpl
import app.tenant.data.SaleRepositoryImpl
import app.tenant.data.SalesHistoryRepositoryImpl
import app.tenant.data.ShiftRepositoryImpl
import app.tenant.data.StandInGraph
import app.tenant.data.TenantConfigRepositoryImpl
import java.time.Duration
import network.service.AuthInterceptor
import network.service.NetworkMonitor
import notifier.OrderNotifier
import org.robolectric.Shadows.shadowOf
import printer.PrinterManager
import providers.AuthenticatedHttpClientProvider
import providers.DiscountApiProvider
import providers.OnlineOrderApiProvider
import providers.PaymentApiProvider
import providers.PaymentRestClientProvider
import providers.ProductApiProvider
import providers.RewardApiProvider
import providers.SaleApiProvider
import providers.SaleHistoryApiProvider
import providers.ShiftApiProvider
import providers.TenantApiProvider
import session.FeatureGate
import sync.SyncScheduler

/** PosViewModel with the fourteen singletons the DI graph hands it, on the backend stand-in. */
class PosTestGraph(context: Context) {
    val g = StandInGraph(context)
    /**
     * Room refuses queries on the main thread by default. They are allowed here because the tests
     * drive the view model from the main looper.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val printer = PrinterManager(context)
    /**
     * One instance feeds both OrderNotifier and the view model, so both see the same config.
     */
    private val tenantConfig = TenantConfigRepositoryImpl(context, TenantApiProvider.provide(g.rest), g.authRepository, g.json)
    val shiftApi = ShiftApiProvider.provide(g.rest)
    val sales = SaleRepositoryImpl(
        SaleApiProvider.provide(g.rest), PaymentApiProvider.provide(PaymentRestClientProvider.provide(AuthenticatedHttpClientProvider.provide(AuthInterceptor(g.tokenManager), g.http), g.json)),
        db.pendingSaleDao(), g.authRepository, g.sessionManager, g.json,
    )
    val viewModel: PosViewModel

    init {
        // WorkManager.initialize throws if WorkManager is already initialized in this process, so
        // runCatching lets a second graph in the same process carry on.
        runCatching { WorkManager.initialize(context, Configuration.Builder().build()) }
        viewModel = PosViewModel(
            ProductRepositoryImpl(db.productDao(), db.categoryDao(), ProductApiProvider.provide(g.rest), g.authRepository),
            CartManager(), g.sessionManager, sales,
            SalesHistoryRepositoryImpl(SaleHistoryApiProvider.provide(g.rest), g.authRepository, g.sessionManager),
            SyncScheduler(context), FeatureGate(g.authRepository), printer,
            DiscountRepositoryImpl(DiscountApiProvider.provide(g.rest), g.authRepository),
            RewardRepositoryImpl(RewardApiProvider.provide(g.rest), g.authRepository), tenantConfig,
            ShiftRepositoryImpl(shiftApi, g.authRepository, g.sessionManager),
            OnlineOrderRepositoryImpl(OnlineOrderApiProvider.provide(g.rest), g.json, OrderNotifier(printer, tenantConfig)),
            NetworkMonitor(context),
        )
    }
}

/** Runs the main looper (view-model coroutines and their delays) until the condition holds. */
fun idleUntil(condition: () -> Boolean) {
    // Gives up after 15 seconds of wall time, with an IllegalStateException thrown by check.
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        // idleFor moves the looper clock 100 ms ahead, so delayed main-thread coroutines fire
        // without any real wait. The short sleep lets work on other threads finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

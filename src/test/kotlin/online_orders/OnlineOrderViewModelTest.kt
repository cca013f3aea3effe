/*
 * Exercises OnlineOrderViewModel and OnlineOrderRepositoryImpl on a demo-shop session, wired as
 * the DI graph wires them. A TenantConfigRepositoryImpl and a PrinterManager feed an
 * OrderNotifier, the repository gets that notifier, and the view model gets the repository, config
 * and printer. Tests act through the view model, wait until processingIds is empty, and read the
 * order's status back from the repository's orders flow. Some checks go around the app, reading or
 * posting rows at the server's rest/v1 paths with the graph's own OkHttp client. The polling test
 * runs the repository's poll loop on a main-dispatcher scope and advances the looper's clock.
 */
package online_orders

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.fenvelor.pos.core.network.ServerConfig
import app.pos.model.OrderStatus
import app.tenant.data.OnlineOrderRepositoryImpl
import app.tenant.data.StandInGraph
import app.tenant.data.TenantConfigRepositoryImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import notifier.OrderNotifier
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import printer.PrinterManager
import providers.OnlineOrderApiProvider
import providers.TenantApiProvider
import tables.awaitMain

/** OnlineOrderViewModel as the DI graph builds it, on the stand-in's shop (one paid order waiting). */
@RunWith(RobolectricTestRunner::class)
class OnlineOrderViewModelTest {
    /**
     * Id of the paid order the shop starts with; every test moves or rejects this one.
     */
    private val paidId = "8c1f2a90-3d4e-4b7a-9f10-2b6c7d8e9f01"
    private lateinit var g: StandInGraph
    private lateinit var repo: OnlineOrderRepositoryImpl
    private lateinit var vm: OnlineOrderViewModel

    @Before
    fun setUp() {
        StandInGraph.reset()
        val context = ApplicationProvider.getApplicationContext<Context>()
        g = StandInGraph(context)
        runBlocking { g.authRepository.login("demo@tienda.mx", "demo1234").getOrThrow() }
        val config = TenantConfigRepositoryImpl(context, TenantApiProvider.provide(g.rest), g.authRepository, g.json)
        val printer = PrinterManager(context)
        repo = OnlineOrderRepositoryImpl(OnlineOrderApiProvider.provide(g.rest), g.json, OrderNotifier(printer, config))
        vm = OnlineOrderViewModel(repo, config, printer)
    }

    /**
     * Only the flow's first emission is taken, so this reads what the repository currently holds.
     * Null means the order is no longer listed.
     */
    private fun statusOf(id: String) = runBlocking { repo.getOrdersFlow().first() }.firstOrNull { it.id == id }?.status

    /** Performs one step and waits until the order's request is over. */
    private fun step(action: () -> Unit) {
        action()
        // processingIds holds ids with a request in flight, so an empty set means the step's
        // request is over and its result can be read.
        awaitMain { vm.processingIds.value.isEmpty() }
    }

    @Test
    fun anOrderGoesThroughItsStatusStepsInOrder() {
        step { vm.acceptOrder(paidId) }
        // Only the prefix is compared because the folio number follows it.
        assertTrue(vm.statusMessage.value!!.startsWith("Pedido aceptado — Folio #"))
        assertEquals(OrderStatus.ACCEPTED, statusOf(paidId))

        // PREPARING and then READY, with each status confirmed from the repository before the next
        // step.
        for (next in listOf(OrderStatus.PREPARING, OrderStatus.READY)) {
            step { vm.updateStatus(paidId, next.value) }
            assertEquals(next, statusOf(paidId))
        }
        step { vm.updateStatus(paidId, OrderStatus.PICKED_UP.value) }
        // Entregado sale de la lista de pedidos en curso.
        assertEquals(null, statusOf(paidId))
        assertEquals(null, vm.errorMessage.value)
    }

    @Test
    fun rejectingAnOrderSendsItsReason() {
        step { vm.rejectOrder(paidId, "Sin existencias") }

        assertEquals("Pedido rechazado — se procesará el reembolso", vm.statusMessage.value)
        // The row is queried directly from the server, filtered by id and rejected status. An
        // empty array would mean the order was not stored as rejected.
        val http = g.rest.callFactory() as OkHttpClient
        val url = "${ServerConfig.baseUrl}rest/v1/online_orders?id=eq.$paidId&status=eq.rejected&select=rejection_reason"
        val body = http.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        assertEquals("""[{"rejection_reason":"Sin existencias"}]""", body)
    }

    @Test
    fun aNewOrderIsAnnouncedAfterNoneWasWaiting() {
        // Dispatchers.Main runs on Robolectric's main looper, which awaitMain and idleFor drive.
        // The scope is cancelled at the end to stop the polling.
        val scope = CoroutineScope(Dispatchers.Main)
        repo.startPolling(scope)
        // The shop starts with one pending order.
        awaitMain { repo.pendingCount.value == 1 }
        // Rejecting it through the repository brings the count to zero, so the order posted next
        // arrives after none was waiting.
        runBlocking { repo.rejectOrder(paidId, "Sin existencias").getOrThrow() }
        // Advances the main looper's clock by 8 s so that polling work delayed on it can run and
        // see the rejection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        awaitMain { repo.pendingCount.value == 0 }

        val http = g.rest.callFactory() as OkHttpClient
        // A paid order is inserted straight at the server, bypassing the app, so it reaches the
        // repository only through polling.
        val order = """{"status":"paid","payment_status":"paid","customer_name":"Ana Torres","customer_phone":"5512340000",
            "items":[],"subtotal":18.0,"total":18.0}"""
        http.newCall(Request.Builder().url("${ServerConfig.baseUrl}rest/v1/online_orders")
            .post(order.toRequestBody("application/json".toMediaType())).build()).execute().close()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        awaitMain { repo.pendingCount.value == 1 }
        scope.cancel()

        // ShadowLog captures the notifier's messages under the OrderNotifier tag, and one of them
        // must name the new customer.
        assertTrue(ShadowLog.getLogsForTag("OrderNotifier").any { "Ana Torres" in it.msg })
    }
}

package app.payment.mixed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.fenvelor.pos.core.network.ServerConfig
import app.fenvelor.pos.data.local.AppDatabase
import app.pos.model.EmployeeProfile
import app.pos.model.PaymentMethod
import app.pos.model.Product
import app.tenant.data.SaleRepositoryImpl
import app.tenant.data.ShiftRepositoryImpl
import app.tenant.data.StandInGraph
import app.tenant.data.TenantConfigRepositoryImpl
import cartpanel.CartManager
import java.time.Duration
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import network.service.AuthInterceptor
import network.service.NetworkMonitor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import printer.PrinterManager
import providers.AuthenticatedHttpClientProvider
import providers.PaymentApiProvider
import providers.PaymentRestClientProvider
import providers.RestClientProvider
import providers.SaleApiProvider
import providers.ShiftApiProvider
import providers.TenantApiProvider

/** PaymentViewModel with the singletons the DI graph gives it, on the backend stand-in; two lattes = $90. */
@RunWith(RobolectricTestRunner::class)
class PaymentViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    /**
     * The view model is handed this same CartManager, so whether the cart is emptied or kept after
     * payment can be checked here.
     */
    private val cart = CartManager()
    private lateinit var g: StandInGraph

    @Before
    fun setUp() = runBlocking {
        // The reset comes before the graph is built, so the first sale in a test gets folio 1.
        StandInGraph.reset()
        g = StandInGraph(context)
        // getOrThrow makes setUp fail if the login fails.
        g.authRepository.login("demo@tienda.mx", "demo1234").getOrThrow()
        g.sessionManager.startSession(EmployeeProfile("e-laura", "Laura Martínez", "admin", true, null))
        val latte = Product("p-latte", "Café latte", 45.0, null, null, "c-calientes", false, false)
        // Adding the same product twice gives one item of quantity 2, worth 90.0.
        repeat(2) { cart.addProduct(latte) }
        // The device is online: the network monitor reads the default network's capabilities.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun tearDown() {
        // Puts back the address that saleIsQueuedWhenTheServerIsUnreachable overwrote.
        ServerConfig.baseUrl = "http://127.0.0.1:54321/"
        db.close()
    }

    private fun viewModel(): PaymentViewModel {
        // The same authenticated client serves both the sale REST client and the payment REST
        // client.
        val authed = AuthenticatedHttpClientProvider.provide(AuthInterceptor(g.tokenManager), g.http)
        val rest = RestClientProvider.provide(authed, g.json)
        // The pending-sale DAO comes from the test's database, so rows queued offline can be read
        // in the assertions.
        val sales = SaleRepositoryImpl(SaleApiProvider.provide(rest), PaymentApiProvider.provide(PaymentRestClientProvider.provide(authed, g.json)),
            db.pendingSaleDao(), g.authRepository, g.sessionManager, g.json)
        return PaymentViewModel(sales, cart, NetworkMonitor(context), PrinterManager(context),
            TenantConfigRepositoryImpl(context, TenantApiProvider.provide(rest), g.authRepository, g.json),
            ShiftRepositoryImpl(ShiftApiProvider.provide(rest), g.authRepository, g.sessionManager), g.sessionManager)
    }

    /** Runs the main looper (and its clock: the terminal is polled every 3 s) until the state matches. */
    private fun PaymentViewModel.await(match: (PaymentUiState) -> Boolean): PaymentUiState {
        // Gives up after 20 s and puts the last state into the failure message.
        val end = System.currentTimeMillis() + 20_000
        while (!match(uiState.value)) {
            check(System.currentTimeMillis() < end) { "estado: ${uiState.value}" }
            // Each round moves the looper's clock 500 ms, so a 3 s terminal poll takes 6 rounds.
            // The 20 ms real sleep lets network threads progress between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
        return uiState.value
    }

    private fun PaymentViewModel.changeFor(cash: Double): Double {
        // change is read only after the looper has run the work queued by setCashInput.
        setCashInput(cash)
        shadowOf(Looper.getMainLooper()).idle()
        return change.value
    }

    @Test
    fun cashSaleGivesTheChange() {
        val vm = viewModel()
        // A collector of change is started on the main dispatcher before changeFor reads its
        // value.
        GlobalScope.launch(Dispatchers.Main.immediate) { vm.change.collect {} }
        // 100 − 90 = 10.
        assertEquals(10.0, vm.changeFor(100.0), 0.001)

        vm.payByCash()
        val sale = (vm.await { it is PaymentUiState.Paid } as PaymentUiState.Paid).sale
        assertEquals(PaymentMethod.CASH, sale.paymentMethod)
        assertEquals(100.0, sale.cashReceived!!, 0.001)
        assertEquals(10.0, sale.change!!, 0.001)
        assertTrue(cart.cart.value.isEmpty)
    }

    @Test
    fun cashBelowTheTotalGivesNoChange() {
        val vm = viewModel()
        GlobalScope.launch(Dispatchers.Main.immediate) { vm.change.collect {} }
        // 50 cash against a 90 total gives 0 change, not −40.
        assertEquals(0.0, vm.changeFor(50.0), 0.001)
    }

    private fun terminal(status: String): PaymentUiState {
        val vm = viewModel()
        vm.payWithTerminal()
        val order = (vm.await { it is PaymentUiState.WaitingTerminal } as PaymentUiState.WaitingTerminal).mpOrder
        assertEquals(90.0, order.total, 0.001)
        StandInGraph.control("terminal?intent_id=${order.externalReference}&status=$status")
        return vm.await { it is PaymentUiState.Paid || it is PaymentUiState.Error }
    }

    @Test
    fun terminalPaidRecordsTheSale() {
        val sale = (terminal("paid") as PaymentUiState.Paid).sale
        assertEquals(PaymentMethod.TERMINAL, sale.paymentMethod)
        // The sale gets folio 1 because it is the first sale after setUp's reset.
        assertEquals(1, sale.folio)
        assertEquals(90.0, sale.total, 0.001)
        assertTrue(cart.cart.value.isEmpty)
    }

    @Test
    fun terminalCancelledKeepsTheCart() {
        // A cancelled terminal payment gives P007, and the cart still holds both lattes.
        assertEquals("P007", (terminal("cancelled") as PaymentUiState.Error).errorCode)
        assertEquals(2, cart.cart.value.items.single().quantity)
    }

    @Test
    fun terminalRejectedIsAnError() {
        assertEquals("P011", (terminal("rejected") as PaymentUiState.Error).errorCode)
    }

    @Test
    fun mixedPaymentSendsBothParts() {
        val vm = viewModel()
        // Cash 50 plus card 40 make the 90 total, with 60 received in cash.
        vm.payMixed(PaymentMethod.CASH, 50.0, PaymentMethod.CARD, 40.0, 60.0)
        val sale = (vm.await { it is PaymentUiState.Paid } as PaymentUiState.Paid).sale
        assertEquals(PaymentMethod.MIXED, sale.paymentMethod)
        assertEquals(60.0, sale.cashReceived!!, 0.001)
        val parts = g.json.parseToJsonElement(sale.paymentDetails!!).jsonObject["methods"]!!.jsonArray
            .map { it.jsonObject["method"]!!.jsonPrimitive.content to it.jsonObject["amount"]!!.jsonPrimitive.content.toDouble() }
        // The split keeps its order, with the method names "efectivo" and "tarjeta".
        assertEquals(listOf("efectivo" to 50.0, "tarjeta" to 40.0), parts)
    }

    @Test
    fun saleIsQueuedWhenTheServerIsUnreachable() = runBlocking {
        // The address is changed before viewModel() builds its clients, so the sale goes to port
        // 9.
        ServerConfig.baseUrl = "http://127.0.0.1:9/"
        val vm = viewModel()
        vm.payByCash()
        val saved = vm.await { it is PaymentUiState.SavedOffline } as PaymentUiState.SavedOffline
        assertEquals(90.0, saved.total, 0.001)
        val row = db.pendingSaleDao().getAllPending().single()
        assertEquals(90.0, row.total, 0.001)
        assertEquals("e-laura", row.employeeId)
        // The cart is emptied even when the sale is only queued.
        assertTrue(cart.cart.value.isEmpty)
    }

    @Test
    fun aMixedSaleMadeOfflineKeepsItsSplitAndShift() = runBlocking {
        // The shift is opened while the device is still online, through the graph's own REST
        // client.
        val shift = ShiftRepositoryImpl(ShiftApiProvider.provide(g.rest), g.authRepository, g.sessionManager).openShift(500.0).getOrThrow()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val vm = viewModel()
        // Lets the view model load the open shift.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        vm.payMixed(PaymentMethod.CASH, 50.0, PaymentMethod.CARD, 40.0, 60.0)
        vm.await { it is PaymentUiState.SavedOffline }
        val row = db.pendingSaleDao().getAllPending().single()
        // The queued row keeps the id of the shift the view model loaded.
        assertEquals(shift.id, row.shiftId)
        val parts = g.json.parseToJsonElement(row.paymentDetails!!).jsonObject["methods"]!!.jsonArray
        assertEquals(listOf("efectivo", "tarjeta"), parts.map { it.jsonObject["method"]!!.jsonPrimitive.content })
    }
}

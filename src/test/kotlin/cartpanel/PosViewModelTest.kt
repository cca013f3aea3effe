/*
 * Runs PosViewModel through promo codes, rewards and a shift close, against a freshly reset
 * BackendStub server with a cashier session. Each test acts on the view model and waits with
 * idleUntil for the state it expects. It then checks the cart or asks the APIs directly.
 */
package cartpanel

import androidx.test.core.app.ApplicationProvider
import app.fenvelor.pos.core.network.ShiftDto
import app.pos.model.EmployeeProfile
import app.pos.model.PaymentMethod
import app.pos.model.Product
import app.tenant.data.CustomerRepositoryImpl
import app.tenant.data.StandInGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import providers.CustomerApiProvider

/** The POS view model as the DI graph builds it, against the backend stand-in, logged in as the demo shop. */
@RunWith(RobolectricTestRunner::class)
class PosViewModelTest {
    private lateinit var graph: PosTestGraph
    private lateinit var vm: PosViewModel
    /**
     * Priced at 40, so three taps make 120.
     */
    private val chai = Product("p-chai", "Té chai", 40.0, null, null, "c-calientes", false, false)

    @Before
    fun setUp() {
        StandInGraph.reset()
        graph = PosTestGraph(ApplicationProvider.getApplicationContext())
        runBlocking { graph.g.authRepository.login("demo@tienda.mx", "demo1234").getOrThrow() }
        graph.g.sessionManager.startSession(EmployeeProfile("e-sofia", "Sofía Hernández", "cajero", false, null))
        vm = graph.viewModel
        // Waits for the view model's initial shift load to finish before any test acts.
        idleUntil { !vm.shiftLoading.value }
    }

    @Test
    fun aPromoCodeAndARewardComeOffTheCartTotal() {
        // Three taps of the same product, so the subtotal below is 3 × 40.
        repeat(3) { vm.onProductTapped(chai) }
        vm.onDiscountCodeEntered("BIENVENIDA10")
        idleUntil { vm.discountCodeState.value is DiscountCodeState.Valid }
        // A customer found by phone in the seed data; the !! fails the test if there is none.
        val ana = runBlocking { CustomerRepositoryImpl(CustomerApiProvider.provide(graph.g.rest), graph.g.authRepository).searchByPhone("5512345678").getOrThrow()!! }
        vm.assignCustomer(ana)
        vm.loadRewards()
        idleUntil { vm.rewards.value.isNotEmpty() }
        vm.redeemReward(vm.rewards.value.first { it.id == "r-50" })

        val cart = vm.cart.value
        assertEquals(120.0, cart.subtotal, 0.001)
        assertEquals(12.0, cart.discount, 0.001)
        assertEquals(50.0, cart.rewardDiscount, 0.001)
        // The expected amounts give 120 − 12 − 50 = 58 before IVA, so IVA is added after the promo
        // code and the reward come off.
        assertEquals(58.0 + cart.iva, cart.total, 0.001)
    }

    @Test
    fun anUnknownPromoCodeIsInvalidAndAppliesNothing() {
        vm.onProductTapped(chai)
        vm.onDiscountCodeEntered("NOEXISTE")
        idleUntil { vm.discountCodeState.value is DiscountCodeState.InvalidEvent }
        // An invalid code leaves no discount selected and takes nothing off.
        assertNull(vm.cart.value.selectedDiscount)
        assertEquals(0.0, vm.cart.value.discount, 0.001)
    }

    @Test
    fun closingTheShiftComparesTheCountedCashWithOpeningPlusCashSales() {
        vm.openShift(500.0)
        idleUntil { vm.openedShift.value != null }
        val shiftId = vm.openedShift.value!!.id
        vm.onProductTapped(chai)
        val sale = runBlocking { graph.sales.processCashSale(vm.cart.value, PaymentMethod.CASH, 100.0, null, shiftId, null).getOrThrow() }
        vm.loadShiftSalesSummary()
        // Waits until the summary picks up the one sale made outside the view model.
        idleUntil { vm.shiftSalesSummary.value.salesCount == 1 }

        // Counts 10 less than 500 plus the sale's total.
        vm.closeShift(500.0 + sale.total - 10.0)
        idleUntil { vm.openedShift.value == null && !vm.shiftLoading.value }

        assertNull(vm.shiftError.value)
        // single requires exactly one closed shift for the shop at this point.
        val closed: ShiftDto = runBlocking { graph.shiftApi.getActiveShift("eq.t-tienda", status = "eq.cerrado").body()!!.single() }
        // Expected cash is the opening 500 plus the one cash sale, and the difference is counted
        // minus expected, which is −10.
        assertEquals(500.0 + sale.total, closed.expectedCash!!, 0.001)
        assertEquals(-10.0, closed.difference!!, 0.001)

        // A second shift the same day starts from its own sales alone.
        vm.openShift(200.0)
        idleUntil { vm.openedShift.value != null }
        val second = runBlocking { graph.sales.processCashSale(vm.cart.value, PaymentMethod.CASH, 100.0, null, vm.openedShift.value!!.id, null).getOrThrow() }
        vm.loadShiftSalesSummary()
        idleUntil { vm.shiftSalesSummary.value.salesCount > 0 }
        // The second summary counts one sale and only that sale's cash, leaving out the sale from
        // the first shift.
        assertEquals(1 to second.total, vm.shiftSalesSummary.value.salesCount to vm.shiftSalesSummary.value.cashTotal)
    }
}

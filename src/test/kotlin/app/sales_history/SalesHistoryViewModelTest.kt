/*
 * Drives SalesHistoryViewModel on the server that BackendStub runs, to check that cancelling a
 * sale takes it out of the day's totals but leaves it in the list. The sales are made first
 * through the sale repository. Then await idles the main looper until the state shows them, and
 * waits again after the cancel.
 */
package app.sales_history

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.fenvelor.pos.domain.model.Cart
import app.fenvelor.pos.domain.model.CartItem
import app.pos.model.EmployeeProfile
import app.pos.model.PaymentMethod
import app.tenant.data.SalesHistoryRepositoryImpl
import app.tenant.data.StandInGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import printer.PrinterManager
import providers.SaleHistoryApiProvider

@RunWith(RobolectricTestRunner::class)
class SalesHistoryViewModelTest {

    @Test
    fun cancellingASaleTakesItOutOfTheDayTotals() {
        StandInGraph.reset()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val g = StandInGraph(context)
        // Two sales are made: 2 × 35 = 70 in cash, paid with 100, and 45 by transfer, so the day
        // totals 115. The result of the cash sale is kept so it can be cancelled later.
        val cash = runBlocking {
            g.authRepository.login("demo@tienda.mx", "demo1234").getOrThrow()
            g.sessionManager.startSession(EmployeeProfile("e-laura", "Laura Martínez", "admin", true, null))
            fun cart(name: String, price: Double, qty: Int) = Cart(listOf(CartItem(productId = "p", productName = name, unitPrice = price, quantity = qty)))
            g.saleRepository.processCashSale(cart("Café americano", 35.0, 2), PaymentMethod.CASH, 100.0, null, null, null).getOrThrow()
                .also { g.saleRepository.processCashSale(cart("Café latte", 45.0, 1), PaymentMethod.TRANSFER, null, null, null, null).getOrThrow() }
        }
        // As the DI graph builds SalesHistoryViewModel
        val vm = SalesHistoryViewModel(
            SalesHistoryRepositoryImpl(SaleHistoryApiProvider.provide(g.rest), g.authRepository, g.sessionManager),
            g.saleRepository, PrinterManager(context), g.tenantConfigRepository,
        )
        val before = await(vm) { it.totalAmount == 115.0 }
        assertEquals(listOf(70.0, 45.0), listOf(before.cashTotal, before.transferTotal))

        vm.cancelSale(cash.id, "Error del cajero")

        val after = await(vm) { it.totalAmount == 45.0 }
        assertEquals(2, after.sales.size) // la cancelada sigue en la lista
        // Only the 45 transfer is left, so the average ticket is 45 / 1. The cancelled sale counts
        // in neither the sum nor the divisor.
        assertEquals(listOf(0.0, 45.0, 45.0), listOf(after.cashTotal, after.transferTotal, after.averageTicket))
    }

    private fun await(vm: SalesHistoryViewModel, until: (SalesHistoryState.Success) -> Boolean): SalesHistoryState.Success {
        // Runs at most 500 rounds, each idling the main looper where the view model's coroutines
        // run and then sleeping 10 ms, so roughly five seconds in all.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            (vm.state.value as? SalesHistoryState.Success)?.takeIf(until)?.let { return it }
            Thread.sleep(10)
        }
        fail("state: ${vm.state.value}")
        // To the compiler, fail returns normally, so this throw is what gives the function its
        // Success return type.
        throw AssertionError()
    }
}

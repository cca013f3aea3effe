/*
 * Tests the table and checkout view models on the demo restaurant, with a session started for
 * Paola Cruz. setUp builds TableOrderViewModel only so it loads table 2's rounds into a shared
 * TableCartManager. It then builds CheckoutViewModel on that same cart and waits until two items
 * appear; the order totals 290. Tests split the bill, pay each split, wait for a result, and check
 * the amounts, the sales, and whether the open order still exists. awaitMain, also imported by the
 * online-order tests, polls a condition while running the main looper for up to 10 s.
 */
package tables

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.pos.model.EmployeeProfile
import app.pos.model.PaymentMethod
import app.pos.model.TableStatus
import app.tenant.data.RestaurantRepositoryImpl
import app.tenant.data.SalesHistoryRepositoryImpl
import app.tenant.data.StandInGraph
import app.tenant.data.TenantConfigRepositoryImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import providers.SaleHistoryApiProvider
import providers.TableApiProvider
import providers.TenantApiProvider

/** Waits for the view models' work (it resumes on the main looper), idling the looper meanwhile. */
internal fun awaitMain(condition: () -> Boolean) {
    // The deadline is 10 s of wall time; once it passes, check throws IllegalStateException with
    // this message.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "tiempo agotado" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Tables and checkout view models as the DI graph builds them, on the stand-in's restaurant (table 2 open, $290). */
@RunWith(RobolectricTestRunner::class)
class CheckoutViewModelTest {
    private lateinit var g: StandInGraph
    private lateinit var repo: RestaurantRepositoryImpl
    private lateinit var checkout: CheckoutViewModel

    @Before
    fun setUp() {
        StandInGraph.reset()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        g = StandInGraph(context)
        runBlocking { g.authRepository.login("demo@restaurante.mx", "demo1234").getOrThrow() }
        g.sessionManager.startSession(EmployeeProfile("e-paola", "Paola Cruz", "gerente", true, null))
        repo = RestaurantRepositoryImpl(TableApiProvider.provide(g.rest), g.json)
        val cart = TableCartManager()
        // The instance is not kept: constructing it starts loading table 2's rounds into cart, and
        // the wait below lets that finish before checkout reads the cart.
        TableOrderViewModel(SavedStateHandle(mapOf("tableId" to "mesa-2", "openOrderId" to "oo-mesa2", "tableNumber" to 2)), repo, cart)
        awaitMain { cart.rounds.value.isNotEmpty() }
        val config = TenantConfigRepositoryImpl(context, TenantApiProvider.provide(g.rest), g.authRepository, g.json)
        checkout = CheckoutViewModel(SavedStateHandle(mapOf("openOrderId" to "oo-mesa2")), repo, cart, g.sessionManager, config)
        // Table 2's order has two line items.
        awaitMain { checkout.state.value.items.size == 2 }
    }

    @Test
    fun equalPartsAddUpToTheOrderTotal() {
        checkout.setSplitMode(SplitMode.EQUAL)
        checkout.setEqualParts(3)
        // Each paid split becomes its own sale, and the result appears after the third, when
        // nothing remains.
        repeat(3) { checkout.addPaidSplit(PaymentMethod.TRANSFER, null) }
        awaitMain { checkout.state.value.result != null }

        // 290 / 3 = 96.666…, so the first two parts round to 96.67. The last part takes the rest,
        // 290 − 193.34 = 96.66, so the parts sum to exactly 290.
        assertEquals(listOf(96.67, 96.67, 96.66), checkout.state.value.paidSplits.map { it.amount })
        val result = checkout.state.value.result!!
        assertEquals(3, result.sales.size)
        assertEquals(290.0, result.totalClosed, 0.001)
    }

    @Test
    fun byItemsAccountsAddUpAndTheOrderClosesOnlyWhenFullyPaid() {
        checkout.setSplitMode(SplitMode.BY_ITEMS)
        // Item 0 alone forms the first account. Paying it leaves 70, so item 0 is worth 220.
        checkout.toggleByItemsItem(0)
        checkout.confirmByItemsGroup()
        checkout.addPaidSplit(PaymentMethod.TERMINAL, null)

        assertEquals(70.0, checkout.state.value.remaining, 0.001)
        assertNull(checkout.state.value.result)
        // The open order still exists while money is owed.
        assertNotNull(runBlocking { repo.getOpenOrderForTable("mesa-2").getOrThrow() })

        // The remaining item forms the second account. Paying it closes the order with two sales,
        // 220 and 70.
        checkout.selectAllRemainingItems()
        checkout.confirmByItemsGroup()
        checkout.addPaidSplit(PaymentMethod.TRANSFER, null)
        awaitMain { checkout.state.value.result != null }

        assertEquals(listOf(220.0, 70.0), checkout.state.value.result!!.sales.map { it.total })
        assertNull(runBlocking { repo.getOpenOrderForTable("mesa-2").getOrThrow() })
    }

    @Test
    fun aSplitPaidInCashRecordsItsChange() {
        // One split pays 300 in cash against the 290 total, so the change is 300 − 290 = 10.
        checkout.addPaidSplit(PaymentMethod.CASH, 300.0)
        awaitMain { checkout.state.value.result != null }

        val folio = checkout.state.value.result!!.sales.single().folio
        // Reads the sale back from today's history, matched by folio, to see what was stored
        // rather than what the view model holds.
        val history = SalesHistoryRepositoryImpl(SaleHistoryApiProvider.provide(g.rest), g.authRepository, g.sessionManager)
        val sale = runBlocking { history.getTodaySales().getOrThrow() }.single { it.folio == folio }
        assertEquals(300.0, sale.cashReceived!!, 0.001)
        assertEquals(10.0, sale.changeAmount!!, 0.001)
    }

    @Test
    fun openingAFreeTableWithGuestsGivesItsOrderAndShowsItOccupied() {
        val tables = TablesViewModel(repo)
        awaitMain { tables.tableList.value.isNotEmpty() }
        // Opens mesa-1 for 4 guests under Paola's employee id.
        tables.openTable("mesa-1", 4, "e-paola")
        // Both conditions are awaited so that the assertions below see the opened id and the
        // refreshed list together.
        awaitMain { tables.openedOrderId.value != null && tables.tableList.value.first { it.id == "mesa-1" }.openOrder != null }

        val table = tables.tableList.value.first { it.id == "mesa-1" }
        assertEquals(TableStatus.OCCUPIED, table.status)
        assertEquals(4, table.openOrder!!.guestCount)
        assertEquals(tables.openedOrderId.value, table.openOrder!!.id)
    }
}

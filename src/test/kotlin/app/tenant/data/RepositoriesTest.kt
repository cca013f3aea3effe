/*
 * Exercises the shift, discount and customer repositories against the BackendStub server, after a
 * fresh reset and login in setUp. The tests cover a shift close and the empty results of two
 * lookups.
 */
package app.tenant.data

import androidx.test.core.app.ApplicationProvider
import app.pos.model.ShiftStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import providers.CustomerApiProvider
import providers.DiscountApiProvider
import providers.ShiftApiProvider

/** Repositories against the backend stand-in, logged in as the demo shop. */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private lateinit var g: StandInGraph

    @Before
    fun setUp() = runBlocking {
        StandInGraph.reset()
        g = StandInGraph(ApplicationProvider.getApplicationContext())
        g.authRepository.login("demo@tienda.mx", "demo1234").getOrThrow()
        Unit
    }

    @Test
    fun closingAShiftStoresExpectedCashAndTheDifference() = runBlocking {
        val repo = ShiftRepositoryImpl(ShiftApiProvider.provide(g.rest), g.authRepository, g.sessionManager)
        val shift = repo.openShift(500.0).getOrThrow()

        // Counted cash of 580 against an expected 600 gives a difference of 580 − 600 = −20, which
        // is stored with the closed shift.
        val closed = repo.closeShift(shift.id, countedCash = 580.0, expectedCash = 600.0).getOrThrow()

        assertEquals(ShiftStatus.CLOSED, closed.status)
        assertEquals(600.0, closed.expectedCash!!, 0.001)
        assertEquals(-20.0, closed.difference!!, 0.001)
        // Once the shift is closed, no shift is active.
        assertNull(repo.getActiveShift().getOrThrow())
    }

    @Test
    fun anUnknownPromoCodeGivesNoDiscount() = runBlocking {
        val repo = DiscountRepositoryImpl(DiscountApiProvider.provide(g.rest), g.authRepository)
        // An unknown code is not an error: the result succeeds and holds null. The customer lookup
        // below behaves the same way.
        val result = repo.validateCode("noexiste")
        assertTrue(result.isSuccess)
        assertNull(result.getOrThrow())
    }

    @Test
    fun aPhoneWithNoCustomerGivesNoCustomer() = runBlocking {
        val repo = CustomerRepositoryImpl(CustomerApiProvider.provide(g.rest), g.authRepository)
        val result = repo.searchByPhone("55 0000 0000")
        assertTrue(result.isSuccess)
        assertNull(result.getOrThrow())
    }
}

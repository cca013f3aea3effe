/*
 * Tests CustomerViewModel's phone search and customer registration after a demo-shop login, with
 * the repository built on the StandInGraph's REST client. Search runs behind a debounce and only
 * for ten-digit numbers. Tests therefore advance the main looper clock with idleFor, or poll a
 * condition with the idleUntil imported from cartpanel. Results are read from searchState and
 * registerState.
 */
package loyalty

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.tenant.data.CustomerRepositoryImpl
import app.tenant.data.StandInGraph
import cartpanel.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import providers.CustomerApiProvider

/** CustomerViewModel as the DI graph builds it, against the stand-in, logged in as the demo shop. */
@RunWith(RobolectricTestRunner::class)
class CustomerViewModelTest {
    private lateinit var vm: CustomerViewModel

    @Before
    fun setUp() {
        StandInGraph.reset()
        val g = StandInGraph(ApplicationProvider.getApplicationContext())
        runBlocking { g.authRepository.login("demo@tienda.mx", "demo1234").getOrThrow() }
        vm = CustomerViewModel(CustomerRepositoryImpl(CustomerApiProvider.provide(g.rest), g.authRepository))
    }

    @Test
    fun aPhoneShorterThanTenDigitsIsNotSearched() {
        // Formatting characters aside, this holds nine digits, one short of the ten a search
        // needs.
        vm.onPhoneChange("(55) 1234-567")
        var waited = 0
        // waited counts evaluations of the condition, which turns true once it passes 10. This
        // gives the view model time to start a search if it were going to, while there is no state
        // change to wait on.
        idleUntil { ++waited > 10 }
        assertEquals(CustomerSearchState.IdleState, vm.searchState.value)
    }

    @Test
    fun aNewNumberWhileASearchRunsShowsNoErrorAndFindsTheNewCustomer() {
        vm.onPhoneChange("5512345678")
        // The debounce passes and the request goes out; its answer waits on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(CustomerSearchState.LoadingState, vm.searchState.value)
        vm.onPhoneChange("3312345678")
        // Changing the number while a request is out keeps LoadingState instead of showing an
        // error from the abandoned search.
        assertEquals(CustomerSearchState.LoadingState, vm.searchState.value)
        idleUntil { vm.searchState.value is CustomerSearchState.Found }
        assertEquals("Carlos Méndez", (vm.searchState.value as CustomerSearchState.Found).customer.name)
    }

    @Test
    fun registeringAnExistingPhoneShowsTheError() {
        var registered = false
        // 5512345678 already belongs to a customer (the token tests find Ana López under it), so
        // registration fails and the success callback must not run.
        vm.registerCustomer("5512345678", "Ana Repetida") { registered = true }
        idleUntil { vm.registerState.value is RegisterState.Error }
        assertTrue(!registered)
    }
}

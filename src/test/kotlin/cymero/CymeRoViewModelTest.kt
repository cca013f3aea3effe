/*
 * Drives CymeRoViewModel through employee PIN entry after a demo-shop login, with the view model
 * built from an EmployeeRepositoryImpl over the StandInGraph's REST client and the graph's session
 * manager. Each test waits with idleUntil for the employee list and picks an employee by name. It
 * then feeds digits one at a time through the pin helper and reads the EnterPin state. The session
 * manager holds the block end per employee id, and the tests check that the block outlasts going
 * back to the list. The main looper is advanced 30 seconds to let a block expire.
 */
package cymero

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.tenant.data.EmployeeRepositoryImpl
import app.tenant.data.StandInGraph
import java.time.Duration
import kotlinx.coroutines.runBlocking
import login.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import providers.EmployeeApiProvider

/** PIN entry against the stand-in's employees, on the view model built as the DI graph builds it. */
@RunWith(RobolectricTestRunner::class)
class CymeRoViewModelTest {
    private lateinit var g: StandInGraph
    private lateinit var vm: CymeRoViewModel

    @Before
    fun setUp() {
        // reset() runs before the graph is constructed, so each test starts from the graph's reset
        // state rather than what an earlier test left.
        StandInGraph.reset()
        g = StandInGraph(ApplicationProvider.getApplicationContext())
        // The view model starts loading employees on its own, since the tests only wait for
        // SelectEmployee and call no load. The login therefore has to finish first, and getOrThrow
        // makes a failed login fail setUp itself.
        runBlocking { g.authRepository.login("demo@tienda.mx", "demo1234").getOrThrow() }
        vm = CymeRoViewModel(EmployeeRepositoryImpl(EmployeeApiProvider.provide(g.rest), g.authRepository), g.sessionManager)
    }

    /**
     * Each character becomes a separate appendDigit call. The counts asserted below show that a
     * four-digit entry is checked as a whole, so pin("111122223333") makes three attempts.
     */
    private fun pin(digits: String) = digits.forEach { vm.appendDigit(it.toString()) }

    @Test
    fun threeWrongPinsBlockTheEmployeeUntilTheBlockEnds() {
        // The cast throws if the state has left EnterPin, which fails the test at that point.
        fun state() = vm.uiState.value as CymeRoState.EnterPin
        idleUntil { vm.uiState.value is CymeRoState.SelectEmployee }
        val jorge = (vm.uiState.value as CymeRoState.SelectEmployee).employees.first { it.name == "Jorge Ramírez" }
        vm.onEmployeeSelected(jorge)

        pin("1111")
        assertEquals(1, state().attempts)
        pin("2222")
        // Two failures do not block yet; the third one below does.
        assertEquals(2 to false, state().attempts to state().isBlocked)
        // Going back and choosing the employee again keeps the failures counted.
        vm.resetEntry()
        idleUntil { vm.uiState.value is CymeRoState.SelectEmployee }
        vm.onEmployeeSelected(jorge)
        assertEquals(2, state().attempts)
        pin("3333")
        // The third failure sets blockedUntil about 30 s ahead. The 29 000 to 30 000 ms window
        // absorbs the time spent between setting and reading it.
        val until = state().blockedUntil
        assertTrue(state().isBlocked)
        assertTrue(until - System.currentTimeMillis() in 29_000..30_000)
        assertEquals(until, g.sessionManager.getBlockedUntil(jorge.id))

        // The block outlasts going back to the list and choosing the employee again.
        vm.resetEntry()
        idleUntil { vm.uiState.value is CymeRoState.SelectEmployee }
        vm.onEmployeeSelected(jorge)
        pin("5678")
        // The correct PIN (5678, which unlocks below) typed while blocked leaves both the flag and
        // the end time unchanged.
        assertEquals(true to until, state().isBlocked to state().blockedUntil)

        // This advances the main looper's clock by 30 s and runs what was scheduled on it,
        // including the view model's end of the block. The attempts counter is back at 0
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertFalse(state().isBlocked)
        assertEquals(0, state().attempts)
        pin("5678")
        assertEquals(CymeRoState.Unlocked, vm.uiState.value)
        assertEquals(jorge.id, g.sessionManager.getCurrentEmployee()?.id)
    }

    @Test
    fun theBlockTimerLeavesAnotherEmployeesEntryAlone() {
        idleUntil { vm.uiState.value is CymeRoState.SelectEmployee }
        val employees = (vm.uiState.value as CymeRoState.SelectEmployee).employees
        vm.onEmployeeSelected(employees.first { it.name == "Jorge Ramírez" })
        pin("111122223333")
        assertTrue((vm.uiState.value as CymeRoState.EnterPin).isBlocked)

        vm.resetEntry()
        idleUntil { vm.uiState.value is CymeRoState.SelectEmployee }
        vm.onEmployeeSelected(employees.first { it.name == "Laura Martínez" })
        // Laura's entry is left at two digits while Jorge's block expires. The check below needs
        // both digits still there and the state still on her.
        pin("12")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val laura = vm.uiState.value as CymeRoState.EnterPin
        assertEquals("Laura Martínez" to 2, laura.employee.name to laura.enteredDigits)
    }
}

/*
 * Checks LoginViewModel's input validation and error codes. Each test builds a fresh view model on
 * a new StandInGraph's auth repository, clicks login, and reads the first state that is not
 * LoginLoading. The file also holds idleUntil, used by other test packages, which alternates
 * running the Robolectric main looper's queued tasks with polling a condition.
 */
package login

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.fenvelor.pos.core.network.ServerConfig
import app.tenant.data.StandInGraph
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the main looper's tasks (where the view models resume) until [done] holds. */
fun idleUntil(done: () -> Boolean) {
    // The loop runs at most 1000 rounds with a 10 ms sleep each, so it gives up after roughly 10 s
    // plus the idle time. The sleep gives work on other threads time to post its results back to
    // the looper.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("la condición no se cumplió")
}

/** LoginViewModel's checks and error codes, on the repository built as the DI graph builds it. */
@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {
    @Before
    fun setUp() = StandInGraph.reset()

    private fun login(email: String, password: String): LoginUiState {
        val vm = LoginViewModel(StandInGraph(ApplicationProvider.getApplicationContext()).authRepository)
        vm.onLoginClick(email, password)
        idleUntil { vm.uiState.value !is LoginUiState.LoginLoading }
        return vm.uiState.value
    }

    @Test
    fun aMalformedEmailIsRefused() =
        assertEquals(LoginUiState.Error("A001", "Ingresa un correo electrónico válido"), login("demo@tienda", "demo1234"))

    @Test
    fun aShortPasswordIsRefused() =
        assertEquals(LoginUiState.Error("A001", "La contraseña debe tener al menos 8 caracteres"), login("demo@tienda.mx", "demo123"))

    @Test
    fun wrongCredentialsAreA001() =
        assertEquals(LoginUiState.Error("A001", "Correo o contraseña incorrectos"), login("demo@tienda.mx", "otraclave1"))

    @Test
    fun theRightCredentialsLogInEvenWithSpacesAroundTheEmail() =
        assertEquals(LoginUiState.LoginSuccess, login(" demo@tienda.mx ", "demo1234"))

    @Test
    fun anUnreachableServerIsNET001() {
        // baseUrl is global, so finally restores it even when login throws, keeping later tests on
        // the normal server.
        val base = ServerConfig.baseUrl
        ServerConfig.baseUrl = "http://127.0.0.1:9/"
        val state = try { login("demo@tienda.mx", "demo1234") } finally { ServerConfig.baseUrl = base }
        assertEquals("NET001", (state as LoginUiState.Error).code)
    }
}

/*
 * Drives MainActivity end to end under Robolectric on a 1280 by 800 dp screen, finding every
 * control by its visible text or content description. Each test calls logIn, which also makes the
 * device read as online, then picks an employee and taps the PIN through enterPin, and then
 * follows one flow. waitFor is the only synchronisation: it polls the Compose tree while it
 * advances the main looper's clock. JUnit builds a new instance per test, so the init block runs
 * once per test, and it runs before the rule launches the activity.
 */
package app.fenvelor.pos

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.tenant.data.StandInGraph
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit

/** The app from its start, against the backend stand-in: login, employee PIN and the first screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class AppStartTest {
    init { StandInGraph.reset() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to 15 s and throws a timeout if no node's text contains text. Substring
     * matching lets a prefix such as "Folio #" match whatever number follows it.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        // Lets the main looper's clock run, so delays such as the catalog search's debounce pass.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun logIn(email: String, password: String = "demo1234") {
        // The Robolectric device is online, as NetworkMonitor reads it.
        val cm = compose.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Capabilities holding only NET_CAPABILITY_INTERNET are attached to the active network
        // before Entrar is pressed.
        val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, internet)
        // Fields and the button are found by their label text, and onNodeWithText fails if a label
        // is missing or matches more than one node.
        compose.onNodeWithText("Correo electrónico").performTextInput(email)
        compose.onNodeWithText("Contraseña").performTextInput(password)
        compose.onNodeWithText("Entrar").performClick()
    }

    private fun enterPin(employee: String, pin: String) {
        waitFor(employee)
        compose.onNodeWithText(employee).performClick()
        waitFor("Ingresa tu PIN")
        // Each digit is clicked as the node whose text is exactly that digit, so "1234" presses 1,
        // 2, 3 and 4 in order. A digit shown elsewhere as exact text would make the lookup
        // ambiguous.
        pin.forEach { compose.onNodeWithText(it.toString()).performClick() }
    }

    @Test
    fun opensOnLoginAndAWrongPasswordShowsTheError() {
        // Before any input, the login form is the first screen.
        compose.onNodeWithText("Iniciar sesión").assertExists()
        logIn("demo@tienda.mx", "incorrecta1")
        waitFor("Correo o contraseña incorrectos")
    }

    @Test
    fun shopEmployeeWithTheRightPinSellsFromTheCatalog() {
        logIn("demo@tienda.mx")
        waitFor("¿Quién está vendiendo hoy?")
        enterPin("Laura Martínez", "1234")
        // In the shop flow the PIN leads to the cash opening step, and Abrir Caja then shows the
        // catalog.
        waitFor("Apertura de Caja")
        compose.onNodeWithText("Abrir Caja").performClick()
        waitFor("Café americano")
    }

    @Test
    fun aCashSaleGivesChangeAndShowsInTheHistory() {
        logIn("demo@tienda.mx")
        enterPin("Laura Martínez", "1234")
        waitFor("Apertura de Caja")
        compose.onNodeWithText("Abrir Caja").performClick()
        waitFor("Té chai")
        compose.onNodeWithText("Té chai").performClick()
        compose.onNodeWithText("Cobrar", substring = true).performClick()
        waitFor("El cajero recibe el dinero")
        compose.onNodeWithText("Efectivo").performClick()
        // The $50 amount against the $40.00 total on the confirm button gives the $10.00 change
        // awaited below: 50 − 40 = 10.
        compose.onNodeWithText("$50").performClick()
        compose.onNodeWithText("Confirmar pago $40.00").performClick()
        waitFor("¡Venta registrada!")
        waitFor("$10.00")
        // The day's history lists it.
        compose.onNodeWithText("Nueva venta").performClick()
        compose.onNodeWithContentDescription("Historial").performClick()
        waitFor("#000001")
    }

    @Test
    fun aNewOnlineOrderIsAcceptedWithItsFolio() {
        logIn("demo@tienda.mx")
        enterPin("Laura Martínez", "1234")
        waitFor("Apertura de Caja")
        // Cancelar skips the cash opening, and the Online tab is still reachable.
        compose.onNodeWithText("Cancelar").performClick()
        compose.onNodeWithContentDescription("Online").performClick()
        // The order's customer appears first. The line total awaited next, $106.00 for 2, works
        // out to $53.00 each with the modifier.
        waitFor("María González")
        // 2x Café latte, Mediano: its line is quantity times the unit price with the modifier.
        waitFor("$106.00")
        // Accepting the order shows a folio, which is matched by its prefix only.
        compose.onNodeWithText("Aceptar").performClick()
        waitFor("Folio #")
    }

    @Test
    fun restaurantEmployeeLandsOnTablesAndOpensOne() {
        logIn("demo@restaurante.mx")
        enterPin("Miguel Torres", "1234")
        // The restaurant account skips the cash opening step and lands on the tables, awaited
        // through Mesa 2.
        waitFor("Mesa 2")
        // A free table opens with its guests and shows the order screen with the catalog.
        compose.onNodeWithText("Mesa 1").performClick()
        waitFor("Comensales")
        compose.onNodeWithText("Abrir mesa").performClick()
        waitFor("Enviar a cocina")
    }

    @Test
    fun switchingEmployeeFromTablesLeavesNoSessionBelowThePinScreen() {
        logIn("demo@restaurante.mx")
        enterPin("Miguel Torres", "1234")
        waitFor("Mesa 2")
        // Opening POS and going back to Mesas puts a Pos screen under the tables before the
        // switch, and the back press below must not reach it.
        compose.onNodeWithContentDescription("POS").performClick()
        waitFor("Guacamole con totopos")
        compose.onNodeWithContentDescription("Mesas").performClick()
        waitFor("Mesa 2")
        // The MT node on the tables screen starts the switch back to the employee list.
        compose.onNodeWithText("MT").performClick()
        waitFor("¿Quién está vendiendo hoy?")
        // Back from the PIN screen leaves the app; it does not reopen Pos under Miguel.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // isFinishing is true only if the back press closed the activity instead of returning to a
        // screen below.
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun aStoredLoginOpensOnTheEmployeeList() {
        logIn("demo@tienda.mx")
        waitFor("¿Quién está vendiendo hoy?")
        // After the activity is recreated, the stored login brings back the employee list without
        // the login form.
        compose.activityRule.scenario.recreate()
        waitFor("¿Quién está vendiendo hoy?")
        compose.onNodeWithText("Iniciar sesión").assertDoesNotExist()
        // An employee without a PIN is told so, and goes back to the list.
        compose.onNodeWithText("Sofía Hernández").performClick()
        waitFor("Este empleado no tiene PIN configurado.")
        compose.onNodeWithText("Volver").performClick()
        waitFor("¿Quién está vendiendo hoy?")
    }
}

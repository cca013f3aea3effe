/*
 * Renders SettingsScreen on a view model built from StandInGraph and checks two paths: the receipt
 * preview, which follows the shop's receipt options, and logout, which asks first while sales are
 * still pending. setUp resets the server, logs in and starts an employee session before it builds
 * the view model. open then sets the content and scrolls to the row that the test needs.
 */
package app.settings.compose

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import app.fenvelor.pos.domain.model.Cart
import app.fenvelor.pos.domain.model.CartItem
import app.pos.model.EmployeeProfile
import app.pos.model.PaymentMethod
import app.tenant.data.ProductRepositoryImpl
import app.tenant.data.StandInGraph
import cartpanel.CartManager
import kotlinx.coroutines.runBlocking
import network.service.NetworkMonitor
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import printer.PrinterManager
import providers.ProductApiProvider
import sync.SyncScheduler

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Rebuilt in setUp for every test, after the server reset.
     */
    private lateinit var g: StandInGraph
    private lateinit var vm: SettingsViewModel

    @Before
    fun setUp() {
        StandInGraph.reset()
        val context = rule.activity.applicationContext
        g = StandInGraph(context)
        runBlocking { g.authRepository.login("demo@tienda.mx", "demo1234").getOrThrow() }
        g.sessionManager.startSession(EmployeeProfile("e-laura", "Laura Martínez", "admin", true, null))
        // As the DI graph builds SettingsViewModel
        vm = SettingsViewModel(
            context, g.authRepository, g.sessionManager, NetworkMonitor(context), PrinterManager(context),
            g.tenantConfigRepository, g.saleRepository, SyncScheduler(context),
            ProductRepositoryImpl(g.db.productDao(), g.db.categoryDao(), ProductApiProvider.provide(g.rest), g.authRepository),
            CartManager(),
        )
    }

    /**
     * Only onLoggedOut is wired; the other callbacks do nothing. The screen scrolls, so the row is
     * brought into view before any test taps it.
     */
    private fun open(onLoggedOut: () -> Unit = {}, row: String) {
        rule.setContent { SettingsScreen({}, {}, {}, onLoggedOut, vm) }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(row))
    }

    @Test
    fun receiptPreviewFollowsTheTenantsReceiptOptions() {
        open(row = "Vista previa del ticket")
        // The preview is opened only after the tenant config has a receipt header, so it is built
        // from the loaded config.
        rule.waitUntil(5_000) { vm.tenantConfig.value.receiptHeader != null }
        rule.onNodeWithText("Vista previa del ticket").performClick()

        // Café La Esquina: encabezado y pie propios, desglose de IVA y QR de puntos (plan pdv_pro)
        rule.onNodeWithText("¡Bienvenido a Café La Esquina!").assertExists()
        rule.onNodeWithText("Gracias por su compra. ¡Vuelva p").assertExists()
        rule.onNodeWithText("IVA (16%):         $11.20").assertExists()
        rule.onNodeWithText("Tus puntos Lealtix").assertExists()
    }

    @Test
    fun logoutWithPendingSalesAsksFirst() {
        val cart = Cart(listOf(CartItem(productId = "p-americano", productName = "Café americano", unitPrice = 35.0)))
        // Saving one sale offline leaves one pending sale. The dialog is expected only after
        // pendingSalesCount reports it.
        runBlocking { g.saleRepository.saveOffline(cart, PaymentMethod.CASH, 50.0, null).getOrThrow() }
        var loggedOut = false
        open({ loggedOut = true }, row = "Cerrar sesión")
        rule.waitUntil(5_000) { vm.pendingSalesCount.value == 1 }

        rule.onNodeWithText("Cerrar sesión").performClick()

        rule.onNodeWithText("Hay 1 venta sin sincronizar. Si cierras sesión, estos datos se perderán.").assertExists()
        // The first tap only opens the dialog, so nothing has logged out yet.
        assertFalse(loggedOut)
        // The confirm button in the dialog has the same text as the row, so the match is limited
        // to nodes inside a dialog.
        rule.onNode(hasText("Cerrar sesión") and hasAnyAncestor(isDialog())).performClick()
        assertTrue(loggedOut)
        // Confirming clears both the employee session and the login.
        assertNull(g.sessionManager.getCurrentEmployee())
        assertFalse(g.authRepository.isLoggedIn)
    }
}

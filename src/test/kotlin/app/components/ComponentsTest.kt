package app.components

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.pos.model.Product
import app.pos.model.OpenOrder
import app.pos.model.RestaurantTable
import components.PaymentMethodCard
import components.TableCard
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import theme.AppColors
import theme.ProductCardSize

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComponentsTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test fun numPadDigitsAndDeleteReachTheCallbacks() {
        val typed = mutableListOf<String>()
        rule.setContent { NumPad(onDigit = { typed += it }, onBackspace = { typed += "⌫" }) }
        rule.onNodeWithText("7").performClick()
        rule.onNodeWithText("0").performClick()
        rule.onNodeWithContentDescription("Borrar").performClick()
        assertEquals(listOf("7", "0", "⌫"), typed)
    }

    @Test fun tapsRunTheCallbackOfTheLatestComposition() {
        val taps = mutableListOf<String>()
        var total by mutableStateOf("$100.00")
        rule.setContent {
            val shown = total
            Column {
                ChargeButton(shown, onClick = { taps += "cobrar $shown" })
                PaymentMethodCard(Icons.Default.Payments, Color.Green, "Efectivo", "", onClick = { taps += "efectivo $shown" })
                TableCard(RestaurantTable("mesa-1", 1, null, true, null), onClick = { taps += "mesa $shown" })
            }
        }
        fun tapAll() = listOf("Cobrar ", "Efectivo", "Mesa 1").forEach { rule.onNodeWithText(it).performClick() }
        // The first taps start each gesture handler; later taps must still reach the newest callback.
        tapAll()
        total = "$150.00"
        tapAll()
        assertEquals(listOf("cobrar $100.00", "efectivo $100.00", "mesa $100.00", "cobrar $150.00", "efectivo $150.00", "mesa $150.00"), taps)
    }

    @Test fun tableCardKeepsCountingTheTimeTheOrderHasBeenOpen() {
        rule.setContent {
            val openedAt = remember { DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.now(ZoneOffset.UTC).minusSeconds(298).withNano(0)) }
            TableCard(RestaurantTable("mesa-2", 2, null, true, OpenOrder("oo-2", "mesa-2", 2, "abierta", 3, openedAt, emptyList())), onClick = {})
        }
        rule.onNodeWithText("4m").assertExists()
        Thread.sleep(2_500)
        rule.mainClock.advanceTimeBy(3_000)
        rule.onNodeWithText("5m").assertExists()
    }

    @Test fun pinDotsFillAndTurnRedOnError() {
        var error by mutableStateOf(false)
        rule.setContent {
            Box(Modifier.background(Color.White)) { PinDots(filledCount = 2, error = error, modifier = Modifier.testTag("dots")) }
        }
        fun dotColors(): List<Int> {
            rule.waitForIdle()
            val bounds = rule.onNodeWithTag("dots").fetchSemanticsNode().boundsInWindow
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val dot = bounds.height // 20 dp dots, 20 dp apart
            return (0..3).map { bitmap.getPixel((bounds.left + dot / 2 + it * 2 * dot).toInt(), bounds.center.y.toInt()) }
        }
        val white = Color.White.toArgb()
        assertEquals(listOf(AppColors.primary.toArgb(), AppColors.primary.toArgb(), white, white), dotColors())
        error = true
        assertEquals(List(4) { AppColors.Error.toArgb() }, dotColors())
    }

    @Test fun railHidesRoutesWhoseFeatureIsOff() {
        rule.setContent { PosNavigationRail("pos", ProductCardSize.MEDIUM, {}, features = setOf("has_online_orders")) }
        rule.onNodeWithContentDescription("Online").assertExists()
        rule.onNodeWithContentDescription("POS").assertExists()
        rule.onNodeWithContentDescription("Mesas").assertDoesNotExist()
    }

    @Test fun topBarShowsTheSyncState() {
        var state by mutableStateOf(PosTopBarState("Ana López", "AL", isOnline = true, isSyncing = false, pendingSyncCount = 0, salesTodayCount = 0))
        rule.setContent { PosTopBar(state, ProductCardSize.MEDIUM, {}) }
        rule.onNodeWithText("Sincronizado").assertExists()
        state = state.copy(isSyncing = true)
        rule.onNodeWithText("Sincronizando...").assertExists()
        state = state.copy(isSyncing = false, pendingSyncCount = 3)
        rule.onNodeWithText("3 pendientes").assertExists()
        state = state.copy(isOnline = false, pendingSyncCount = 0)
        rule.onNodeWithText("Sin conexión").assertExists()
    }

    @Test fun productCardShowsStockBadges() {
        fun product(stock: Int?, tracked: Boolean = true) = Product("p$stock$tracked", "Café", 30.0, null, stock, null, false, tracked)
        rule.setContent {
            Column { ProductCard(product(0), {}); ProductCard(product(3), {}); ProductCard(product(3, tracked = false), {}); ProductCard(product(9), {}) }
        }
        rule.onNodeWithText("AGOTADO").assertExists()
        rule.onAllNodesWithText("ÚLTIMOS 3").assertCountEquals(1)
        rule.onAllNodesWithText("ÚLTIMOS", substring = true).assertCountEquals(1)
    }
}

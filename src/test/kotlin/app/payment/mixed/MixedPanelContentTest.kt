/*
 * Renders MixedPanelContent on its own for a 90.0 total and records what its confirm callback
 * receives: both methods, both amounts and the cash received. While confirmation is refused,
 * nothing is recorded.
 */
package app.payment.mixed

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.pos.model.PaymentMethod
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MixedPanelContentTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test fun theSecondMethodPaysTheRestAndCashNeedsWhatWasReceived() {
        var paid: List<Any?>? = null
        // The callback's five values are stored in order, so the assertion below compares them by
        // position.
        rule.setContent { MixedPanelContent(90.0, { m1, a1, m2, a2, r -> paid = listOf(m1, a1, m2, a2, r) }, {}) }
        rule.onAllNodesWithText("Selecciona método")[0].performClick()
        rule.onNodeWithText("Efectivo").performClick()
        rule.onNodeWithText("Monto método 1").performTextInput("50")
        // Only method 1's amount is typed in. The card's 40.0 is the remainder, 90 − 50.
        rule.onAllNodesWithText("Selecciona método")[1].performClick()
        rule.onNodeWithText("Tarjeta").performClick()
        rule.onNodeWithText("Confirmar pago $90.00").performClick()
        assertEquals(null, paid) // sin lo recibido en efectivo no se cobra
        rule.onNodeWithText("Recibido").performTextInput("60")
        rule.onNodeWithText("Confirmar pago $90.00").performClick()
        // 60 is received against the 50 cash part, while the card covers the other 40.
        assertEquals(listOf(PaymentMethod.CASH, 50.0, PaymentMethod.CARD, 40.0, 60.0), paid)
    }
}

/*
 * Checks that RewardRedeemSheet enables a free-item reward only when the customer has enough
 * points. It uses the rewards that PosViewModel loads from the BackendStub server after a reset
 * and login.
 */
package cartpanel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import app.pos.model.Customer
import app.tenant.data.StandInGraph
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The reward sheet on the rewards PosViewModel loads from the stand-in for the demo shop. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1600dp")
class RewardRedeemSheetTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun aFreeItemNeedsTheCustomerToHaveItsPoints() {
        StandInGraph.reset()
        val graph = PosTestGraph(ApplicationProvider.getApplicationContext())
        runBlocking { graph.g.authRepository.login("demo@tienda.mx", "demo1234").getOrThrow() }
        val vm = graph.viewModel
        vm.loadRewards()
        idleUntil { vm.rewards.value.isNotEmpty() }
        val carlos = Customer("cu-carlos", "3312345678", "Carlos Méndez", 20, "lt-carlos-2m8p4x")
        // Held in Compose state, so assigning a new customer recomposes the sheet without setting
        // the content again.
        var customer by mutableStateOf(carlos)
        compose.setContent { RewardRedeemSheet(vm.rewards.value, customer, false, null, {}) {} }

        // The reward's row: the clickable node whose text contains the reward's name.
        val row = hasClickAction() and hasText("Café americano gratis", substring = true)
        // With 20 points the reward cannot be picked; with 250 it can.
        compose.onNode(row).assertIsNotEnabled()
        customer = carlos.copy(points = 250)
        compose.onNode(row).assertIsEnabled()
    }
}

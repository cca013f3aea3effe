/*
 * Loads the americano's modifier groups through PosViewModel from the BackendStub server, renders
 * ModifierSheet with them, and checks the add button and each group's limit. The sheet's callbacks
 * are the view model's own, so adding puts the line into the view model's cart.
 */
package cartpanel

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.pos.model.Product
import app.tenant.data.StandInGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import theme.ProductCardSize

/** The modifier sheet on the groups PosViewModel loads from the stand-in for an americano. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1600dp")
class ModifierSheetTest {
    @get:Rule
    val compose = createComposeRule()

    @OptIn(ExperimentalMaterial3Api::class)
    @Test
    fun aRequiredGroupBlocksAddingAndAGroupTakesNoMoreThanItsMaximum() {
        StandInGraph.reset()
        val graph = PosTestGraph(ApplicationProvider.getApplicationContext())
        runBlocking { graph.g.authRepository.login("demo@tienda.mx", "demo1234").getOrThrow() }
        val vm = graph.viewModel
        val americano = Product("p-americano", "Café americano", 35.0, null, null, "c-calientes", true, false)
        // The tap loads the product's groups in the background, and idleUntil waits for them
        // before the sheet is composed with a fixed copy.
        vm.onProductTapped(americano)
        idleUntil { vm.selectedModifierGroups.value.isNotEmpty() }
        val groups = vm.selectedModifierGroups.value
        compose.setContent { ModifierSheet(americano, groups, vm::onModifierDone, vm::clearSelection, ProductCardSize.MEDIUM) }

        compose.onNodeWithText("Selecciona tamaño").assertExists()
        // The button stays disabled until the required size group has a pick.
        compose.onNodeWithText("+ Agregar al carrito").assertIsNotEnabled()
        compose.onNodeWithText("Grande").performClick()
        // Extras allows two: the third pick is dropped
        listOf("Carga extra de café", "Crema batida", "Jarabe de vainilla").forEach { compose.onNodeWithText(it).performClick() }
        compose.onNodeWithText("+ Agregar al carrito").assertIsEnabled().performClick()

        val line = vm.cart.value.items.single()
        // Only the first two extras are kept, in the order they were picked, after the size.
        assertEquals(listOf("Grande", "Carga extra de café", "Crema batida"), line.modifiers)
        // The base price is 35, plus modifier prices of 15, 10 and 8. The rejected third extra
        // adds nothing.
        assertEquals(35.0 + 15.0 + 10.0 + 8.0, line.unitPrice + line.modifierExtra, 0.001)
    }
}

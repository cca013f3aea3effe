/*
 * Builds the composable content for the table order destination, with the shared product catalog
 * placed inside the table's order screen. The route reads the current employee, paged products,
 * categories and table number from the two view models and passes them to TableOrderScreen, which
 * receives CatalogPanel through its catalogPanel slot. Product taps are split: a product with
 * hasModifiers goes to posViewModel.onProductTapped, and any other goes straight to the screen's
 * own onProductSelected callback. The modifier sheet is drawn after the screen, and only while
 * selectedProduct is non-null and selectedModifierGroups is not empty. The table label is the
 * table number prefixed with "Mesa ".
 */
package app.fenvelor.pos.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import cartpanel.CatalogPanel
import cartpanel.ModifierSheet
import cartpanel.PosViewModel
import tables.TableOrderViewModel
import tables.TableOrderScreen
import theme.ProductCardSize

/**
 * Both view models come from hiltViewModel(), so they are scoped to the current back stack entry and
 * survive recomposition. The catalog panel's categories are fed from posViewModel.categories,
 * and picking one calls onCategorySelected. Search text goes to posViewModel.onSearchQueryChanged.
 * Products with modifiers go through the modifier sheet. Checkout is pushed on top of this screen, and back pops it.
 */
@OptIn(ExperimentalMaterial3Api::class)
fun tableOrderRoute(productCardSize: ProductCardSize, navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    trackScreen("TableOrder")
    val tableOrderViewModel: TableOrderViewModel = hiltViewModel()
    val posViewModel: PosViewModel = hiltViewModel()
    val selectedEmployee by posViewModel.currentEmployee.collectAsState()
    val products = posViewModel.products.collectAsLazyPagingItems()
    val categories by posViewModel.categories.collectAsState()
    val tableId = tableOrderViewModel.tableId
    val tableName = "Mesa ${tableOrderViewModel.tableNumber.collectAsState().value}"

    TableOrderScreen(
        viewModel = tableOrderViewModel,
        productCardSize = productCardSize,
        employeeId = selectedEmployee?.id,
        onGoToCheckout = { openOrderId ->
            navController.navigate(Screen.Checkout(openOrderId))
        },
        onBack = {
            navController.popBackStack()
        },
        catalogPanel = { onProductSelected, modifier ->
            CatalogPanel(
                products = products,
                categories = categories,
                tableId = tableId,
                tableName = tableName,
                productCardSize = productCardSize,
                onSearchQueryChange = { searchQuery ->
                    posViewModel.onSearchQueryChanged(searchQuery)
                },
                onCategorySelected = { category ->
                    posViewModel.onCategorySelected(category)
                },
                onProductSelected = { product -> if (product.hasModifiers) posViewModel.onProductTapped(product) else onProductSelected(product) },
                modifier = modifier
            )
        }
    )
    val modifierProduct by posViewModel.selectedProduct.collectAsState()
    val modifierGroups by posViewModel.selectedModifierGroups.collectAsState()
    modifierProduct?.takeIf { modifierGroups.isNotEmpty() }?.let { product ->
        ModifierSheet(product, modifierGroups, { selected ->
            tableOrderViewModel.addItem(product, selected.map { it.optionName }, selected.sumOf { it.extra })
            // This runs only after addItem, so the chosen options reach the order before the
            // selection is cleared. addItem gets the chosen option names and the sum of their
            // extras; for example, options with extras 1.5 and 0.5 give 2.0. Closing the sheet
            // without confirming passes posViewModel::clearSelection as the sheet's other
            // callback, so the selection is cleared and nothing is added.
            posViewModel.clearSelection()
        }, posViewModel::clearSelection, productCardSize)
    }
}

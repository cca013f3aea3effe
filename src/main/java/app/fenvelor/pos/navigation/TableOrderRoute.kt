package app.fenvelor.pos.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import cartpanel.CatalogPanel
import cartpanel.PosViewModel
import tables.TableOrderViewModel
import tables.drawTableOrderScreen
import ui.ProductCardSize

/**
 * Both view models come from viewModel(), so they are scoped to the current back stack entry and
 * survive recomposition. The catalog panel's orders argument is fed from posViewModel.categories,
 * and picking one writes selectedCategory. Search text is written straight into
 * posViewModel.searchQuery. Checkout is pushed on top of this screen, and back pops it.
 */
fun tableOrderRoute(productCardSize: ProductCardSize, navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    AppNavGraph.trackScreen("TableOrder")
    val tableOrderViewModel: TableOrderViewModel = viewModel()
    val posViewModel: PosViewModel = viewModel()
    val selectedEmployee by posViewModel.selectedEmployee.collectAsState()
    val products = posViewModel.products.collectAsLazyPagingItems()
    val orders by posViewModel.categories.collectAsState()
    val tableId by posViewModel.tableId.collectAsState()
    val tableName by posViewModel.tableName.collectAsState()

    drawTableOrderScreen(
        tableOrderViewModel = tableOrderViewModel,
        productCardSize = productCardSize,
        employeeId = selectedEmployee?.employeeId,
        onGoToCheckout = { openOrderId ->
            navController.navigate(Screen.Checkout(openOrderId))
        },
        onBack = {
            navController.popBackStack()
        },
        catalogPanel = { onProductSelected, modifier ->
            CatalogPanel(
                products = products,
                orders = orders,
                tableId = tableId,
                tableName = tableName,
                productCardSize = productCardSize,
                onSearchQueryChange = { searchQuery ->
                    posViewModel.searchQuery.value = searchQuery
                },
                onOrderSelected = { category ->
                    posViewModel.selectedCategory.value = category
                },
                onProductSelected = onProductSelected,
                modifier = modifier
            )
        }
    )
}

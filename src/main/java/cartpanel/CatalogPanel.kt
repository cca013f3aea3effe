package cartpanel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import app.components.EmptyState
import app.components.ProductCard
import app.pos.model.Category
import app.pos.model.Product
import theme.AppColors
import theme.ProductCardSize

/**
 * Catálogo: búsqueda, categorías y la cuadrícula paginada de productos. Lo usan el POS y la orden
 * de una mesa (tableId/tableName); la búsqueda y la categoría elegidas empiezan vacías en cada mesa.
 */
@Composable
fun CatalogPanel(
    products: LazyPagingItems<Product>,
    categories: List<Category>,
    tableId: String?,
    tableName: String?,
    productCardSize: ProductCardSize,
    onSearchQueryChange: (String) -> Unit,
    onCategorySelected: (String?) -> Unit,
    onProductSelected: (Product) -> Unit,
    modifier: Modifier = Modifier,
) {
    var query by rememberSaveable(tableId) { mutableStateOf("") }
    var selectedCategory by rememberSaveable(tableId) { mutableStateOf<String?>(null) }
    val selectCategory: (String?) -> Unit = { selectedCategory = it; onCategorySelected(it) }

    Column(modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (tableName != null) {
            Text(tableName, color = AppColors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
        OutlinedTextField(
            value = query,
            onValueChange = { query = it; onSearchQueryChange(it) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = CatalogPanelComposables.searchPlaceholderLambda,
            leadingIcon = CatalogPanelComposables.searchIconLambda,
            trailingIcon = if (query.isEmpty()) null else {
                { IconButton(onClick = { query = ""; onSearchQueryChange("") }, content = CatalogPanelComposables.clearButtonLambda) }
            },
            singleLine = true,
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            item { FilterChip(selected = selectedCategory == null, onClick = { selectCategory(null) }, label = { Text("Todos") }) }
            items(categories, key = { it.id }) { category ->
                FilterChip(selected = selectedCategory == category.id, onClick = { selectCategory(category.id) }, label = { Text(category.name) })
            }
        }
        if (products.itemCount == 0 && products.loadState.refresh !is LoadState.Loading) {
            EmptyState(icon = Icons.Filled.SearchOff, title = "Sin productos", modifier = Modifier.weight(1f))
        } else {
            val minCell = when (productCardSize) {
                ProductCardSize.COMPACT -> 110.dp
                ProductCardSize.MEDIUM -> 140.dp
                ProductCardSize.EXPANDED -> 170.dp
            }
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minCell),
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(products.itemCount, key = products.itemKey { it.id }) { index ->
                    products[index]?.let { product ->
                        ProductCard(product, onClick = { onProductSelected(product) }, size = productCardSize)
                    }
                }
            }
        }
    }
}

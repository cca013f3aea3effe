/*
 * Categories and paged products are observed as flows and refreshed by separate suspending sync
 * calls. Modifier groups are fetched per product with no Result wrapper.
 */
package repository

import androidx.paging.PagingData
import app.pos.model.Category
import app.pos.model.ModifierGroup
import app.pos.model.Product
import kotlinx.coroutines.flow.Flow

interface ProductRepository {
    fun observeCategories(): Flow<List<Category>>
    suspend fun syncCategories(): Result<Int>
    fun observeProductsPaged(query: String, categoryId: String?): Flow<PagingData<Product>>
    suspend fun syncProducts(): Result<Int>
    suspend fun getModifierGroups(productId: String): List<ModifierGroup>
}

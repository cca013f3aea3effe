/*
 * Serves tenant categories and products from local DAOs as flows of model objects, and refreshes
 * those local tables from a remote API. Read methods fall back to unscoped queries when no tenant
 * is set. Sync methods fail in that case, before any network call. Each sync fetches a
 * tenant-filtered list, writes it locally and returns the row count. Modifier groups are fetched
 * live on each call and never stored.
 */
package app.tenant.data

import android.util.Log
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import app.pos.model.Category
import app.pos.model.ModifierGroup
import app.pos.model.Product
import app.fenvelor.pos.data.local.dao.CategoryDao
import app.fenvelor.pos.data.local.dao.ProductDao
import mapper.CategoryEntityMapper
import mapper.ProductEntityMapper
import javax.inject.Inject
import javax.inject.Singleton
import auth.AuthRepository
import repository.ProductRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import network.service.ProductApi
import network.service.toCategoryEntity
import network.service.toModifierGroup
import network.service.toProductEntity

@Singleton
class ProductRepositoryImpl @Inject constructor(
    private val productDao:    ProductDao,
    private val categoryDao:   CategoryDao,
    private val productApi:    ProductApi,
    private val authRepository: AuthRepository
) : ProductRepository {

    companion object {
        /**
         * Shared by every pager built below: pages of 30 rows with no placeholders.
         */
        private val pagingConfig = PagingConfig(pageSize = 30, enablePlaceholders = false)
    }

    override fun observeCategories(): Flow<List<Category>> {
        // The tenant is read once, when the flow is built, so a later tenant change needs a fresh
        // call.
        val tenantId = authRepository.currentTenantId
        val flow = if (tenantId != null) categoryDao.observeByTenant(tenantId) else categoryDao.observeAll()
        return flow.map { list -> list.map { CategoryEntityMapper.toCategory(it) } }
    }

    override suspend fun syncCategories(): Result<Int> {
        return try {
            val tenantId = authRepository.currentTenantId
                ?: return Result.failure(Exception("No tenant ID"))
            // The filter value is prefixed with "eq.", so tenant 7 is sent as "eq.7".
            val response = productApi.getCategories("eq.$tenantId")
            if (!response.isSuccessful || response.body() == null) {
                return Result.failure(Exception("HTTP ${response.code()}"))
            }
            val categories = response.body()!!.map { it.toCategoryEntity(tenantId) }
            // An empty body still reaches here and returns success with count 0.
            categoryDao.replaceAll(tenantId, categories)
            Result.success(categories.size)
        } catch (e: Exception) { Result.failure(e) }
    }

    override fun observeProductsPaged(query: String, categoryId: String?): Flow<PagingData<Product>> {
        val tenantId = authRepository.currentTenantId
        // Branches are checked in order, so a non-blank query wins over categoryId: with a tenant,
        // query "tea" and category "c1", the search runs and the category is ignored.
        val pager = when {
            // Pager calls this factory for each new PagingSource it needs.
            tenantId != null && query.isNotBlank()     -> Pager(pagingConfig) { productDao.searchPagedForTenant(tenantId, query) }
            tenantId != null && categoryId != null      -> Pager(pagingConfig) { productDao.pagedByTenantAndCategory(tenantId, categoryId) }
            tenantId != null                            -> Pager(pagingConfig) { productDao.pagedByTenant(tenantId) }
            query.isNotBlank()                          -> Pager(pagingConfig) { productDao.searchPaged(query) }
            categoryId != null                          -> Pager(pagingConfig) { productDao.pagedByCategory(categoryId) }
            else                                        -> Pager(pagingConfig) { productDao.getAllPaged() }
        }
        return pager.flow.map { paging -> paging.map { ProductEntityMapper.toProduct(it) } }
    }

    override suspend fun syncProducts(): Result<Int> {
        return try {
            val tenantId = authRepository.currentTenantId
                ?: return Result.failure(Exception("No tenant ID"))
            val response = productApi.getProducts("eq.$tenantId")
            if (!response.isSuccessful || response.body() == null) {
                return Result.failure(Exception("HTTP ${response.code()}"))
            }
            val entities = response.body()!!.map { it.toProductEntity(tenantId) }
            // Fetched rows are inserted first; deleteNotIn then removes this tenant's rows whose
            // ids are absent from the response.
            productDao.insertAll(entities)
            // Eliminar productos que ya no existen en venue
            val ids = entities.map { it.id }
            // Skipped for an empty response, so an empty server list leaves existing local
            // products in place.
            if (ids.isNotEmpty()) productDao.deleteNotIn(tenantId, ids)
            Result.success(entities.size)
        } catch (e: Exception) { Result.failure(e) }
    }

    override suspend fun getModifierGroups(productId: String): List<app.pos.model.ModifierGroup> {
        return try {
            val response = productApi.getModifierGroups("eq.$productId")
            // mapNotNull drops groups whose conversion yields null. A null body, an HTTP error and
            // an exception all give an empty list, the same result as a product with no modifiers.
            if (response.isSuccessful) response.body()?.mapNotNull { it.toModifierGroup() } ?: emptyList()
            else { Log.w("ProductRepository", "getModifierGroups HTTP ${response.code()}"); emptyList() }
        } catch (e: Exception) { Log.e("ProductRepository", "getModifierGroups error: ${e.message}"); emptyList() }
    }
}

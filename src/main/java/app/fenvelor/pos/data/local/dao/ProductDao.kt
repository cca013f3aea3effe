/*
 * Provides paged Room queries over active products sorted by name, filtered by tenant, category or
 * a name substring. It also has a bulk upsert and a prune that deletes a tenant's products whose
 * ids are not in a kept list. Calling insertAll and then deleteNotIn with the same ids leaves that
 * tenant holding just those products.
 */
package app.fenvelor.pos.data.local.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.fenvelor.pos.data.local.entity.ProductEntity

@Dao
interface ProductDao {

    // ── Paged ────────────────────────────────────────────────────────────────

    @Query("SELECT * FROM products WHERE is_active = 1 ORDER BY name ASC")
    fun getAllPaged(): PagingSource<Int, ProductEntity>

    /**
     * There is no tenant filter here, so matching rows from every tenant in the table are
     * returned.
     */
    @Query("SELECT * FROM products WHERE is_active = 1 AND category_id = :categoryId ORDER BY name ASC")
    fun pagedByCategory(categoryId: String): PagingSource<Int, ProductEntity>

    @Query("SELECT * FROM products WHERE tenant_id = :tenantId AND is_active = 1 ORDER BY name ASC")
    fun pagedByTenant(tenantId: String): PagingSource<Int, ProductEntity>

    @Query("SELECT * FROM products WHERE tenant_id = :tenantId AND category_id = :categoryId AND is_active = 1 ORDER BY name ASC")
    fun pagedByTenantAndCategory(tenantId: String, categoryId: String): PagingSource<Int, ProductEntity>

    /**
     * The query is wrapped in % on both sides. Callers must escape %, _ and backslash with a
     * backslash themselves, so "50%" becomes "50\%"; otherwise these characters act as wildcards.
     */
    @Query("SELECT * FROM products WHERE is_active = 1 AND name LIKE '%' || :query || '%' ESCAPE '\\' ORDER BY name ASC")
    fun searchPaged(query: String): PagingSource<Int, ProductEntity>

    @Query("SELECT * FROM products WHERE tenant_id = :tenantId AND is_active = 1 AND name LIKE '%' || :query || '%' ESCAPE '\\' ORDER BY name ASC")
    fun searchPagedForTenant(tenantId: String, query: String): PagingSource<Int, ProductEntity>

    // ── Write ────────────────────────────────────────────────────────────────
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(products: List<ProductEntity>)

    /**
     * Elimina productos del tenant cuyo id NO está en [keepIds].
     */
    @Transaction
    @Query("DELETE FROM products WHERE tenant_id = :tenantId AND id NOT IN (:keepIds)")
    suspend fun deleteNotIn(tenantId: String, keepIds: List<String>)
}

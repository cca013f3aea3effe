/*
 * Reads one tenant's categories, or all tenants' categories, as a Room Flow sorted by sort_order
 * and then by name. It also swaps a tenant's whole category set in one transaction: it deletes the
 * old rows, then inserts the new ones with REPLACE.
 */
package app.fenvelor.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.fenvelor.pos.data.local.entity.CategoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {

    @Query("SELECT * FROM categories WHERE tenant_id = :tenantId ORDER BY sort_order ASC, name ASC")
    fun observeByTenant(tenantId: String): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM categories ORDER BY sort_order ASC, name ASC")
    fun observeAll(): Flow<List<CategoryEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(categories: List<CategoryEntity>)

    @Query("DELETE FROM categories WHERE tenant_id = :tenantId")
    suspend fun deleteByTenant(tenantId: String)

    @Transaction
    suspend fun replaceAll(tenantId: String, categories: List<CategoryEntity>) {
        // Deleting first removes categories that are missing from the new list. Both steps run in
        // one transaction, so a failed insert also rolls back the delete.
        deleteByTenant(tenantId)
        insertAll(categories)
    }
}

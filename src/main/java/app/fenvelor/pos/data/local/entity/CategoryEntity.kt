/*
 * Stores one category per id, owned by a tenant. tenant_id is indexed for per-tenant reads and
 * deletes, and sortOrder orders lists ahead of name.
 */
package app.fenvelor.pos.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "categories",
    indices = [Index("tenant_id", name = "idx_categories_tenant_id")]
)
data class CategoryEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "tenant_id") val tenantId: String,
    val name: String,
    @ColumnInfo(name = "sort_order") val sortOrder: Int
)

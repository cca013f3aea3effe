/*
 * Stores one product row per id, and besides the id only category_id has an index. Rows with
 * isActive false stay stored but are left out of every paged query. stock and categoryId may be
 * null, while updatedAt defaults to the current time and trackInventory to true.
 */
package app.fenvelor.pos.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "products",
    indices = [Index("category_id", name = "idx_products_category_id")]
)
data class ProductEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "tenant_id") val tenantId: String,
    val name: String,
    val price: Double,
    @ColumnInfo(name = "image_url") val imageUrl: String?,
    val stock: Int?,
    @ColumnInfo(name = "category_id") val categoryId: String?,
    @ColumnInfo(name = "has_modifiers") val hasModifiers: Boolean = false,
    @ColumnInfo(name = "is_active") val isActive: Boolean = true,
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    /** false = producto sin control de stock. */
    @ColumnInfo(name = "track_inventory") val trackInventory: Boolean = true
)

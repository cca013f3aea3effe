package app.fenvelor.pos.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import app.fenvelor.pos.data.local.dao.CategoryDao
import app.fenvelor.pos.data.local.dao.PendingSaleDao
import app.fenvelor.pos.data.local.dao.ProductDao
import app.fenvelor.pos.data.local.entity.CategoryEntity
import app.fenvelor.pos.data.local.entity.PendingSaleEntity
import app.fenvelor.pos.data.local.entity.ProductEntity

/**
 * Base local de la app: catálogo (productos, categorías) y ventas pendientes de subir.
 * Su implementación es AppDatabase_Impl, junto a esta clase.
 */
@Database(
    entities = [ProductEntity::class, CategoryEntity::class, PendingSaleEntity::class],
    version = 2,
    exportSchema = false
)
/**
 * Any change to the entities or the version here must also be made in AppDatabase_Impl, which
 * spells out the tables, the version 2 and the identity hash itself.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * Each DAO is built once and then cached by AppDatabase_Impl.
     */
    abstract fun productDao(): ProductDao
    abstract fun categoryDao(): CategoryDao
    abstract fun pendingSaleDao(): PendingSaleDao
}

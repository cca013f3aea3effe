package providers

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.fenvelor.pos.data.local.AppDatabase

/**
 * Una sola base por proceso (el grafo la guarda como singleton). Sin migración destructiva:
 * pending_sales guarda ventas aún no enviadas.
 */
object DatabaseProvider {
    /** Version 2 adds the shift and the payment split of a sale stored offline. */
    private val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Both columns are nullable TEXT with no default, so rows stored before version 2 read
            // as null.
            db.execSQL("ALTER TABLE `pending_sales` ADD COLUMN `shift_id` TEXT")
            db.execSQL("ALTER TABLE `pending_sales` ADD COLUMN `payment_details` TEXT")
        }
    }

    /**
     * Only the 1-to-2 step is registered. A schema jump without a matching migration fails on open
     * instead of wiping pending sales.
     */
    @JvmStatic
    fun provide(context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "fenvelor_pos.db").addMigrations(MIGRATION_1_2).build()
}

package providers

import android.content.Context
import androidx.room.Room
import app.fenvelor.pos.data.local.AppDatabase

/**
 * Una sola base por proceso (el grafo la guarda como singleton). Sin migración destructiva:
 * pending_sales guarda ventas aún no enviadas.
 */
object DatabaseProvider {
    @JvmStatic
    fun provide(context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "fenvelor_pos.db").build()
}

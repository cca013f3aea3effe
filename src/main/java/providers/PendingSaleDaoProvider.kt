/*
 * Gets the pending-sale DAO from whichever database instance is passed in.
 */
package providers

import app.fenvelor.pos.data.local.AppDatabase
import app.fenvelor.pos.data.local.dao.PendingSaleDao

object PendingSaleDaoProvider {
    @JvmStatic
    fun provide(db: AppDatabase): PendingSaleDao = db.pendingSaleDao()
}

/*
 * Gets the product DAO from whichever database instance is passed in.
 */
package providers

import app.fenvelor.pos.data.local.AppDatabase
import app.fenvelor.pos.data.local.dao.ProductDao

object ProductDaoProvider {
    @JvmStatic
    fun provide(db: AppDatabase): ProductDao = db.productDao()
}

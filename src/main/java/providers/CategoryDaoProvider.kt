/*
 * Gets the category DAO from whichever database instance is passed in.
 */
package providers

import app.fenvelor.pos.data.local.AppDatabase
import app.fenvelor.pos.data.local.dao.CategoryDao

object CategoryDaoProvider {
    @JvmStatic
    fun provide(db: AppDatabase): CategoryDao = db.categoryDao()
}

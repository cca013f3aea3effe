/*
 * Checks on an in-memory database that CategoryDao.replaceAll swaps one tenant's categories and
 * leaves other tenants' categories alone, and checks the order both observe queries return.
 */
package app.fenvelor.pos.data.local.dao

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.fenvelor.pos.data.local.AppDatabase
import app.fenvelor.pos.data.local.entity.CategoryEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val dao = db.categoryDao()

    @After
    fun close() = db.close()

    @Test
    fun replaceAllSwapsOnlyTheTenantsCategories() = runBlocking {
        // Before the swap, t1 has Bebidas and t2 has Otra. Afterwards t1 holds only Café and
        // Postres, and Otra is still there.
        dao.insertAll(listOf(CategoryEntity("a", "t1", "Bebidas", 1), CategoryEntity("x", "t2", "Otra", 1)))
        dao.replaceAll("t1", listOf(CategoryEntity("c", "t1", "Postres", 2), CategoryEntity("b", "t1", "Café", 1)))
        // Café comes first although it was inserted after Postres, so the order comes from the
        // query and not from insertion.
        assertEquals(listOf("Café", "Postres"), dao.observeByTenant("t1").first().map { it.name })
        assertEquals(listOf("Café", "Otra", "Postres"), dao.observeAll().first().map { it.name })
    }
}

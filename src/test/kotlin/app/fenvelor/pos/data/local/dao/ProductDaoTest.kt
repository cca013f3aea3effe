/*
 * Tests ProductDao on an in-memory database. Paged queries are read by loading one refresh page of
 * up to 20 rows and keeping only the names.
 */
package app.fenvelor.pos.data.local.dao

import androidx.paging.PagingSource
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.fenvelor.pos.data.local.AppDatabase
import app.fenvelor.pos.data.local.entity.ProductEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val dao = db.productDao()

    @After
    fun close() = db.close()

    private fun product(id: String, name: String, tenant: String = "t1", price: Double = 10.0, active: Boolean = true) =
        ProductEntity(id, tenant, name, price, null, null, "c1", isActive = active)

    /**
     * A null key loads the first page. Any result other than a Page fails the cast.
     */
    private fun names(source: PagingSource<Int, ProductEntity>) = runBlocking {
        (source.load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page).data.map { it.name }
    }

    @Test
    fun pagedByTenantReturnsActiveProductsByName() = runBlocking {
        dao.insertAll(listOf(product("1", "Té"), product("2", "Agua"), product("3", "Baja", active = false), product("4", "Otro", tenant = "t2")))
        // The inactive Baja and t2's Otro are left out, and the rest come sorted by name, Agua
        // before Té.
        assertEquals(listOf("Agua", "Té"), names(dao.pagedByTenant("t1")))
    }

    @Test
    fun deleteNotInKeepsOnlyTheGivenIdsOfTheTenant() = runBlocking {
        dao.insertAll(listOf(product("1", "A"), product("2", "B"), product("3", "C"), product("4", "D", tenant = "t2")))
        // For t1 only id 2 is kept, so A and C are removed. D belongs to t2 and stays, which gives
        // B and D.
        dao.deleteNotIn("t1", listOf("2"))
        assertEquals(listOf("B", "D"), names(dao.getAllPaged()))
    }

    @Test
    fun insertAllReplacesByPrimaryKey() = runBlocking {
        dao.insertAll(listOf(product("1", "Café")))
        // Inserting the same id "1" again replaces the row instead of adding a second one.
        dao.insertAll(listOf(product("1", "Café grande", price = 20.0)))
        assertEquals(listOf("Café grande"), names(dao.getAllPaged()))
    }
}

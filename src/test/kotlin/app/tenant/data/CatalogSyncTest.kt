/*
 * Checks that syncing products into Room deletes the products the server stops listing. The
 * repository writes into its own in-memory database, and the server's copy is changed between two
 * syncs by a direct REST call.
 */
package app.tenant.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.fenvelor.pos.core.network.ServerConfig
import app.fenvelor.pos.data.local.AppDatabase
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import providers.ProductApiProvider

/** Catalog sync from the stand-in into Room, as the DI graph builds ProductRepositoryImpl. */
@RunWith(RobolectricTestRunner::class)
class CatalogSyncTest {
    @Test
    fun syncDropsWhatTheServerNoLongerLists() = runBlocking {
        StandInGraph.reset()
        val g = StandInGraph(ApplicationProvider.getApplicationContext())
        g.authRepository.login("demo@tienda.mx", "demo1234").getOrThrow()
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
        val repository = ProductRepositoryImpl(db.productDao(), db.categoryDao(), ProductApiProvider.provide(g.rest), g.authRepository)
        // Reads the ids straight from the products table, bypassing the DAOs.
        fun localIds() = db.query("SELECT id FROM products", null).use { c -> buildList { while (c.moveToNext()) add(c.getString(0)) } }

        // The first sync stores ten products.
        assertEquals(10, repository.syncProducts().getOrThrow())
        // Marks p-chai inactive on the server, using the logged-in token, so the next product list
        // leaves it out.
        OkHttpClient().newCall(Request.Builder().url("${ServerConfig.baseUrl}rest/v1/products?id=eq.p-chai")
            .header("Authorization", "Bearer ${g.tokenManager.accessToken}")
            .patch("""{"is_active":false}""".toRequestBody("application/json".toMediaType())).build()).execute().close()
        repository.syncProducts().getOrThrow()

        // The local row is deleted rather than kept, so ten minus one leaves nine.
        assertEquals(9, localIds().size)
        assertFalse("p-chai" in localIds())
        db.close()
    }
}

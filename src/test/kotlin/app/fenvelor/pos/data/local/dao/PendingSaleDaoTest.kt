/*
 * Checks PendingSaleDao's status rules on an in-memory database: which rows getAllPending returns
 * and which rows observeCount counts.
 */
package app.fenvelor.pos.data.local.dao

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.fenvelor.pos.data.local.AppDatabase
import app.fenvelor.pos.data.local.entity.PendingSaleEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PendingSaleDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val dao = db.pendingSaleDao()

    @After
    fun close() = db.close()

    private fun sale(id: String, createdAt: Long, total: Double = 50.0) =
        PendingSaleEntity(id, "t1", "e1", "Laura", "{}", total, "efectivo", createdAt = createdAt)

    @Test
    fun pendingExcludesFailedAndSyncedWhileCountKeepsFailed() = runBlocking {
        listOf(sale("a", 1), sale("b", 2), sale("c", 3), sale("d", 4)).forEach { dao.insert(it) }
        // Inserting "d" again replaces the first row, leaving a single "d" with total 80.0.
        dao.insert(sale("d", 4, total = 80.0))
        dao.markFailed("a")
        dao.markSynced("b")
        dao.deleteById("c")
        // a is failed, b is synced and c is deleted, so only d is still pending.
        assertEquals(listOf("d" to 80.0), dao.getAllPending().map { it.clientId to it.total })
        // The count of 2 is the failed a plus the pending d. The synced b and the deleted c are
        // not counted.
        assertEquals(2, dao.observeCount().first())
    }
}

/*
 * Holds sales stored on the device until they are sent. Rows are inserted, then read back oldest
 * first while they are neither sent nor failed. Each row is then flagged sent or failed by
 * client_id, and its attempts are counted.
 */
package app.fenvelor.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.fenvelor.pos.data.local.entity.PendingSaleEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingSaleDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(sale: PendingSaleEntity)

    /** Sales that are neither synced nor failed, oldest first. */
    @Query("SELECT * FROM pending_sales WHERE sent = 0 AND failed = 0 ORDER BY created_at")
    suspend fun getAllPending(): List<PendingSaleEntity>

    /**
     * The sent column backs PendingSaleEntity.synced. Rows are flagged rather than deleted, and
     * the flag drops them from the pending list.
     */
    @Query("UPDATE pending_sales SET sent = 1 WHERE client_id = :clientId")
    suspend fun markSynced(clientId: String)

    @Query("UPDATE pending_sales SET failed = 1 WHERE client_id = :clientId")
    suspend fun markFailed(clientId: String)

    @Query("UPDATE pending_sales SET attempts = attempts + 1 WHERE client_id = :clientId")
    suspend fun incrementAttempts(clientId: String)

    @Query("DELETE FROM pending_sales WHERE client_id = :clientId")
    suspend fun deleteById(clientId: String)

    /**
     * This counts every unsent row, failed ones included, so the count can be higher than the
     * number getAllPending returns.
     */
    @Query("SELECT COUNT(*) FROM pending_sales WHERE sent = 0")
    fun observeCount(): Flow<Int>
}

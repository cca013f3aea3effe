// Stand-in for androidx.room.paging.LimitOffsetPagingSource (room-paging 2.6.1, not served here): a PagingSource<Int, T>
// over a RoomSQLiteQuery read page by page with LIMIT/OFFSET, invalidated through the database's InvalidationTracker
// when one of the given tables changes. Subclasses turn each page's cursor into rows with convertRows.
package androidx.room.paging

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Unlike room-paging's LimitOffsetPagingSource, this stub leaves jumpingSupported false. It also
 * reruns the COUNT query on every load, where the library counts only on the first load and reuses
 * that count for appends and prepends.
 */
abstract class LimitOffsetPagingSource<Value : Any>(
    private val sourceQuery: RoomSQLiteQuery,
    private val db: RoomDatabase,
    vararg tables: String,
) : PagingSource<Int, Value>() {

    private val observer = object : InvalidationTracker.Observer(arrayOf(*tables)) {
        override fun onInvalidated(tables: Set<String>) = invalidate()
    }
    private val registered = AtomicBoolean(false)

    init {
        registerInvalidatedCallback { db.invalidationTracker.removeObserver(observer) }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Value> =
        withContext(db.queryExecutor.asCoroutineDispatcher()) {
            if (registered.compareAndSet(false, true)) db.invalidationTracker.addWeakObserver(observer)
            val page = db.runInTransaction<LoadResult<Int, Value>> { loadPage(params) }
            if (invalid) LoadResult.Invalid() else page
        }

    private fun loadPage(params: LoadParams<Int>): LoadResult<Int, Value> {
        val count = query("SELECT COUNT(*) FROM ( ${sourceQuery.sql} )") { if (it.moveToFirst()) it.getInt(0) else 0 }
        val key = params.key ?: 0
        val limit = if (params is LoadParams.Prepend) minOf(key, params.loadSize) else params.loadSize
        val offset = when (params) {
            is LoadParams.Prepend -> maxOf(0, key - params.loadSize)
            is LoadParams.Append -> key
            is LoadParams.Refresh -> if (key >= count) maxOf(0, count - params.loadSize) else key
        }
        val rows = query("SELECT * FROM ( ${sourceQuery.sql} ) LIMIT ? OFFSET ?", limit, offset) { convertRows(it) }
        val next = offset + rows.size
        return LoadResult.Page(
            data = rows,
            prevKey = if (offset <= 0 || rows.isEmpty()) null else offset,
            nextKey = if (rows.isEmpty() || rows.size < limit || next >= count) null else next,
            itemsBefore = offset,
            itemsAfter = maxOf(0, count - next),
        )
    }

    /** Runs [sql] with the source query's arguments, then [extra] ones bound after them. */
    private fun <R> query(sql: String, vararg extra: Int, read: (Cursor) -> R): R {
        val q = RoomSQLiteQuery.acquire(sql, sourceQuery.argCount + extra.size)
        q.copyArgumentsFrom(sourceQuery)
        extra.forEachIndexed { i, v -> q.bindLong(sourceQuery.argCount + i + 1, v.toLong()) }
        val cursor = db.query(q)
        try {
            return read(cursor)
        } finally {
            cursor.close()
            q.release()
        }
    }

    override fun getRefreshKey(state: PagingState<Int, Value>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }

    protected abstract fun convertRows(cursor: Cursor): List<Value>
}

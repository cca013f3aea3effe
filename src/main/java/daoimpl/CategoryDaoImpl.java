/*
 * Stores and reads category rows for tenants through a RoomDatabase. Each write runs through
 * CoroutinesRoom.execute inside a transaction: insertAll upserts a batch and deleteByTenant
 * removes one tenant's rows. replaceAll runs the interface's default body inside withTransaction,
 * so its delete and insert commit or roll back together. Each observe method binds its query and
 * wraps it in a flow. The flow reruns CategoriesCallable whenever the categories table is
 * invalidated, mapping every cursor row to a CategoryEntity.
 */
package daoimpl;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.fenvelor.pos.data.local.dao.CategoryDao;
import app.fenvelor.pos.data.local.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room-style DAO for the `categories` table. Reads are flows that re-run whenever the table
 * changes.
 */
public final class CategoryDaoImpl implements CategoryDao {
  public final RoomDatabase __db;

  /**
   * This adapter is built once in the constructor and reused for every insertAll call; its bind
   * step fills the four placeholders from each entity.
   */
  public final EntityInsertionAdapter<CategoryEntity> __insertionAdapterOfCategoryEntity;

  /**
   * Acquired and released around each deleteByTenant call, so the compiled DELETE is reused rather
   * than prepared each time.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteByTenant;

  public CategoryDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategoryEntity = new EntityInsertionAdapter<CategoryEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts with an existing unique key overwrite it instead
        // of failing, so inserting the same list twice leaves one copy of each row.
        return "INSERT OR REPLACE INTO `categories` (`id`,`tenant_id`,`name`,`sort_order`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final CategoryEntity entity) {
        // Bind indexes are 1-based and follow the column order in the INSERT above.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getTenantId());
        statement.bindString(3, entity.getName());
        statement.bindLong(4, entity.getSortOrder());
      }
    };
    this.__preparedStmtOfDeleteByTenant = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM categories WHERE tenant_id = ?";
      }
    };
  }

  @Override
  public Object insertAll(final List<CategoryEntity> categories,
      final Continuation<? super Unit> $completion) {
    // The true argument marks this as a transactional write for Room's coroutine dispatch.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If any row fails, setTransactionSuccessful is skipped and endTransaction rolls back
          // the whole batch, so no part of the list is written.
          __insertionAdapterOfCategoryEntity.insert(categories);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByTenant(final String tenantId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired outside the transaction and released in the outer finally, so
        // it goes back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTenant.acquire();
        _stmt.bindString(1, tenantId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByTenant.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * The interface's body (delete, then insert) runs inside one suspending transaction.
   */
  @Override
  public Object replaceAll(final String tenantId, final List<CategoryEntity> categories,
      final Continuation<? super Unit> $completion) {
    // The default body is called with this DAO, so its own DAO calls run inside this outer
    // transaction. If the insert fails, the delete is rolled back and the old categories stay.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> CategoryDao.DefaultImpls.replaceAll(CategoryDaoImpl.this, tenantId, categories, __cont), $completion);
  }

  @Override
  public Flow<List<CategoryEntity>> observeByTenant(final String tenantId) {
    // The name sorts rows that share a sort_order: rows (1,"Bebidas"), (1,"Antojos") and (0,"Zz")
    // come out as Zz, Antojos, Bebidas.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM categories WHERE tenant_id = ? ORDER BY sort_order ASC, name ASC", 1);
    _statement.bindString(1, tenantId);
    // Only invalidations of the categories table re-run the query; the bound statement is reused
    // for every emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"categories"}, new CategoriesCallable(_statement));
  }

  @Override
  public Flow<List<CategoryEntity>> observeAll() {
    // This query has no arguments, so it is acquired with a count of 0 and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM categories ORDER BY sort_order ASC, name ASC", 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"categories"}, new CategoriesCallable(_statement));
  }

  /** Both observe queries select the same columns, so one reader serves them. */
  private final class CategoriesCallable implements Callable<List<CategoryEntity>> {
    private final RoomSQLiteQuery _statement;

    CategoriesCallable(final RoomSQLiteQuery _statement) {
      this._statement = _statement;
    }

    @Override
    public List<CategoryEntity> call() throws Exception {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Each lookup throws if a column is missing, rather than reading the wrong column
        // silently.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenant_id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
        // An empty result yields an empty list, never null.
        final List<CategoryEntity> _result = new ArrayList<CategoryEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(new CategoryEntity(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfTenantId), _cursor.getString(_cursorIndexOfName), _cursor.getInt(_cursorIndexOfSortOrder)));
        }
        return _result;
      } finally {
        // The cursor is closed even when mapping a row throws.
        _cursor.close();
      }
    }

    @Override
    protected void finalize() {
      // The query is returned to Room's pool only when this reader is finalized. It cannot be
      // released after call(), because the flow calls call() again on every table change.
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, since every column is a string or an integer.
    return Collections.emptyList();
  }
}

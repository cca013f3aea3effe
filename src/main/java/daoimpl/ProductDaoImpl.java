/*
 * Reads and writes rows of the `products` table through a single RoomDatabase held for the
 * object's lifetime. Batches are written through an upsert adapter built once in the constructor,
 * and a tenant's rows can be pruned down to a given id list, with each write run inside its own
 * transaction on the database. Six read methods bind their filter values once and return a
 * LimitOffsetPagingSource, which runs the query a page at a time and hands each page's cursor to a
 * convertRows mapper that builds ProductEntity objects by column name. The paging sources watch
 * the same table that the write methods change, so a write reloads any open source.
 */
package daoimpl;

import android.database.Cursor;

import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.fenvelor.pos.data.local.dao.ProductDao;
import app.fenvelor.pos.data.local.entity.ProductEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-style DAO for the `products` table. Every read query returns only rows with is_active = 1,
 * ordered by name ascending, and is exposed as a paging source keyed by Integer.
 */
public final class ProductDaoImpl implements ProductDao {
  /**
   * Shared by every method: writes open their transactions on it, statements are compiled against
   * it, and each paging source uses it to run its query and to watch the products table for
   * changes.
   */
  public final RoomDatabase __db;

  /**
   * Pairs the INSERT adapter with the UPDATE adapter defined below. For each entity, upsert first
   * tries the INSERT, and if that fails on a unique-key conflict it runs the UPDATE keyed on id
   * instead. It is built once and reused by every insertAll call.
   */
  public final EntityUpsertionAdapter<ProductEntity> __upsertionAdapterOfProductEntity;

  /**
   * Only stores the database and builds the upsert adapter; no SQL runs until one of the methods
   * is called.
   */
  public ProductDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // The first argument is the insert attempt and the second is the update fallback. Both bind
    // the same eleven columns in the same order, so any change to the columns has to be made in
    // both places.
    this.__upsertionAdapterOfProductEntity = new EntityUpsertionAdapter<ProductEntity>(new EntityInsertionAdapter<ProductEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions 1 to 11 in bind(). Adding, removing or
        // reordering a column means changing the SQL and both bind methods together.
        return "INSERT INTO `products` (`id`,`tenant_id`,`name`,`price`,`image_url`,`stock`,`category_id`,`has_modifiers`,`is_active`,`updated_at`,`track_inventory`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Maps one entity onto the eleven placeholders. The nullable fields (image URL, stock,
      // category) go through bindNull, so a missing value is stored as SQL NULL rather than as an
      // empty text or a number.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ProductEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getTenantId());
        statement.bindString(3, entity.getName());
        statement.bindDouble(4, entity.getPrice());
        if (entity.getImageUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImageUrl());
        }
        // Stock is a boxed Integer. Testing it for null before bindLong keeps an unknown stock
        // distinct from a stock of 0 and avoids unboxing a null.
        if (entity.getStock() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getStock());
        }
        if (entity.getCategoryId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCategoryId());
        }
        // SQLite has no boolean type, so flags are stored as 1 or 0. The read side turns any
        // nonzero value back into true.
        final int _tmp = entity.getHasModifiers() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isActive() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        // The timestamp is bound unchanged as a 64-bit integer and read back with getLong, so no
        // precision is lost in the round trip.
        statement.bindLong(10, entity.getUpdatedAt());
        final int _tmp_2 = entity.getTrackInventory() ? 1 : 0;
        statement.bindLong(11, _tmp_2);
      }
    }, new EntityDeletionOrUpdateAdapter<ProductEntity>(__db) {
      // Rewrites every column of the row whose id matches, id included, which receives the value
      // it already has. That gives twelve placeholders: the eleven columns plus the WHERE key.
      @Override
      public String createQuery() {
        return "UPDATE `products` SET `id` = ?,`tenant_id` = ?,`name` = ?,`price` = ?,`image_url` = ?,`stock` = ?,`category_id` = ?,`has_modifiers` = ?,`is_active` = ?,`updated_at` = ?,`track_inventory` = ? WHERE `id` = ?";
      }

      // Binds positions 1 to 11 exactly as the insert adapter does, then binds the id a second
      // time for the WHERE clause.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ProductEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getTenantId());
        statement.bindString(3, entity.getName());
        statement.bindDouble(4, entity.getPrice());
        if (entity.getImageUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImageUrl());
        }
        if (entity.getStock() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getStock());
        }
        if (entity.getCategoryId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCategoryId());
        }
        final int _tmp = entity.getHasModifiers() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isActive() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        statement.bindLong(10, entity.getUpdatedAt());
        final int _tmp_2 = entity.getTrackInventory() ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        // Placeholder 12 is the WHERE key. It takes the same id as placeholder 1, so the update
        // finds the row by the id that caused the insert conflict.
        statement.bindString(12, entity.getId());
      }
    });
  }

  /**
   * The true flag makes CoroutinesRoom run the block as a transaction off the caller's thread and
   * resume the caller's coroutine once it finishes. An empty list upserts nothing and commits a
   * transaction that changes no rows.
   */
  @Override
  public Object insertAll(final List<ProductEntity> products,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Begin, mark successful, end. If upsert() throws part way through the list,
        // setTransactionSuccessful() is never reached and endTransaction() rolls back the whole
        // batch, so either all rows are upserted or none are.
        __db.beginTransaction();
        try {
          // The list is processed in order, so when two entities share an id the later one wins.
          // For example, two entries with id "p1" priced 2.0 and then 3.0 leave the row at 3.0,
          // because the first is inserted and the second conflicts and becomes an update.
          __upsertionAdapterOfProductEntity.upsert(products);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes the given tenant's rows whose id is not in keepIds. Rows of other tenants stay,
   * because tenant_id = ? is part of the WHERE clause whatever the list holds. For example, if
   * tenant "t1" has rows a, b and c and keepIds is [a, c], only b is deleted.
   */
  @Override
  public Object deleteNotIn(final String tenantId, final List<String> keepIds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The IN list is built at run time because its size depends on keepIds.
        // StringUtil.appendPlaceholders appends one "?" per element, separated by commas, so three
        // ids give "?,?,?".
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The tenant placeholder comes before the IN list, which is why tenantId binds at position
        // 1 and the list starts at 2.
        _stringBuilder.append("DELETE FROM products WHERE tenant_id = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND id NOT IN (");
        // If keepIds is empty the clause becomes "NOT IN ()". In SQLite that matches every row, so all
        // of the tenant's products are deleted. Callers that pass an empty list after a failed
        // fetch will wipe the tenant.
        final int _inputSize = keepIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled on every call because its text changes with the length of the
        // list. The statement has keepIds.size() + 1 parameters, and SQLite limits how many one
        // statement may have, so a very long list can fail here before any row is touched.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        // tenantId takes placeholder 1, and the keepIds follow from 2 upward in list order. With ids
        // ["a","b"], "a" binds at 2 and "b" at 3.
        int _argIndex = 1;
        _stmt.bindString(_argIndex, tenantId);
        _argIndex = 2;
        // A repeated id in keepIds only repeats a value inside the IN list and does not change
        // which rows are deleted.
        for (String _item : keepIds) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        // The statement is compiled and bound outside the transaction. Only its execution is
        // wrapped, so a failure in executeUpdateDelete() rolls back a partial delete.
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of rows deleted; that count is discarded here,
          // and the caller learns only that the delete finished.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * The query has no tenant filter, so it pages the active rows of every tenant. Its only input is
   * the table, so the source needs no arguments.
   */
  @Override
  public PagingSource<Integer, ProductEntity> getAllPaged() {
    final String _sql = "SELECT * FROM products WHERE is_active = 1 ORDER BY name ASC";
    // The second argument to acquire is the number of bind slots and must equal the number of ? in
    // the SQL; here there are none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // LimitOffsetPagingSource adds LIMIT and OFFSET to this query for each page, with the Integer
    // key used as the row offset. It invalidates itself when the "products" table changes, so an
    // insertAll or deleteNotIn prompts the pager to fetch a fresh source.
    return new LimitOffsetPagingSource<ProductEntity>(_statement, __db, "products") {
      @Override
      public List<ProductEntity> convertRows(final Cursor cursor) {
        // Column positions are looked up by name once for each page's cursor rather than assumed,
        // so the column order of SELECT * does not matter. A column that is missing from the
        // cursor throws here instead of being read from the wrong position.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(cursor, "tenant_id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(cursor, "price");
        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
        final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(cursor, "stock");
        final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
        final int _cursorIndexOfHasModifiers = CursorUtil.getColumnIndexOrThrow(cursor, "has_modifiers");
        final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
        final int _cursorIndexOfTrackInventory = CursorUtil.getColumnIndexOrThrow(cursor, "track_inventory");
        // The list is sized from the cursor's row count because each row becomes exactly one
        // entity.
        final List<ProductEntity> _result = new ArrayList<ProductEntity>(cursor.getCount());
        while (cursor.moveToNext()) {
          final ProductEntity _item;
          final String _tmpId;
          _tmpId = cursor.getString(_cursorIndexOfId);
          final String _tmpTenantId;
          _tmpTenantId = cursor.getString(_cursorIndexOfTenantId);
          final String _tmpName;
          _tmpName = cursor.getString(_cursorIndexOfName);
          final double _tmpPrice;
          _tmpPrice = cursor.getDouble(_cursorIndexOfPrice);
          final String _tmpImageUrl;
          // Checking isNull before reading keeps a NULL image URL as null in the entity.
          if (cursor.isNull(_cursorIndexOfImageUrl)) {
            _tmpImageUrl = null;
          } else {
            _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
          }
          final Integer _tmpStock;
          // Stock is read into a boxed Integer only when the column is not NULL, so an unknown
          // stock stays null and is never read as a number.
          if (cursor.isNull(_cursorIndexOfStock)) {
            _tmpStock = null;
          } else {
            _tmpStock = cursor.getInt(_cursorIndexOfStock);
          }
          final String _tmpCategoryId;
          if (cursor.isNull(_cursorIndexOfCategoryId)) {
            _tmpCategoryId = null;
          } else {
            _tmpCategoryId = cursor.getString(_cursorIndexOfCategoryId);
          }
          final boolean _tmpHasModifiers;
          final int _tmp;
          _tmp = cursor.getInt(_cursorIndexOfHasModifiers);
          // Any nonzero integer reads as true: a stored 1 or 2 gives true, and 0 gives false.
          _tmpHasModifiers = _tmp != 0;
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = cursor.getInt(_cursorIndexOfIsActive);
          _tmpIsActive = _tmp_1 != 0;
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
          final boolean _tmpTrackInventory;
          final int _tmp_2;
          _tmp_2 = cursor.getInt(_cursorIndexOfTrackInventory);
          _tmpTrackInventory = _tmp_2 != 0;
          // The arguments are positional and follow the table's column order. Swapping two String
          // arguments, such as id and tenantId, would still compile but would put the values in
          // the wrong fields.
          _item = new ProductEntity(_tmpId,_tmpTenantId,_tmpName,_tmpPrice,_tmpImageUrl,_tmpStock,_tmpCategoryId,_tmpHasModifiers,_tmpIsActive,_tmpUpdatedAt,_tmpTrackInventory);
          _result.add(_item);
        }
        // The list holds only the rows of the page this cursor covers, not the whole result set.
        return _result;
      }
    };
  }

  /**
   * Filters by category across all tenants. A row whose category_id is NULL never matches, because
   * = is never true against NULL in SQL.
   */
  @Override
  public PagingSource<Integer, ProductEntity> pagedByCategory(final String categoryId) {
    final String _sql = "SELECT * FROM products WHERE is_active = 1 AND category_id = ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The category value is bound once, when the source is built. Showing a different category
    // needs a new source from this method, not a rebind of this one.
    _statement.bindString(_argIndex, categoryId);
    return new LimitOffsetPagingSource<ProductEntity>(_statement, __db, "products") {
      @Override
      public List<ProductEntity> convertRows(final Cursor cursor) {
        // Uses the same by-name mapping as getAllPaged. A column added to the table has to be
        // added to every convertRows in this class.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(cursor, "tenant_id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(cursor, "price");
        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
        final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(cursor, "stock");
        final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
        final int _cursorIndexOfHasModifiers = CursorUtil.getColumnIndexOrThrow(cursor, "has_modifiers");
        final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
        final int _cursorIndexOfTrackInventory = CursorUtil.getColumnIndexOrThrow(cursor, "track_inventory");
        final List<ProductEntity> _result = new ArrayList<ProductEntity>(cursor.getCount());
        while (cursor.moveToNext()) {
          final ProductEntity _item;
          final String _tmpId;
          _tmpId = cursor.getString(_cursorIndexOfId);
          final String _tmpTenantId;
          _tmpTenantId = cursor.getString(_cursorIndexOfTenantId);
          final String _tmpName;
          _tmpName = cursor.getString(_cursorIndexOfName);
          final double _tmpPrice;
          _tmpPrice = cursor.getDouble(_cursorIndexOfPrice);
          final String _tmpImageUrl;
          if (cursor.isNull(_cursorIndexOfImageUrl)) {
            _tmpImageUrl = null;
          } else {
            _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
          }
          final Integer _tmpStock;
          if (cursor.isNull(_cursorIndexOfStock)) {
            _tmpStock = null;
          } else {
            // Here too, stock is read only when the column is not NULL, so an unknown stock stays
            // null.
            _tmpStock = cursor.getInt(_cursorIndexOfStock);
          }
          final String _tmpCategoryId;
          if (cursor.isNull(_cursorIndexOfCategoryId)) {
            _tmpCategoryId = null;
          } else {
            _tmpCategoryId = cursor.getString(_cursorIndexOfCategoryId);
          }
          final boolean _tmpHasModifiers;
          final int _tmp;
          _tmp = cursor.getInt(_cursorIndexOfHasModifiers);
          // The same nonzero-is-true rule applies, matching how the adapters bind flags as 1 or 0.
          _tmpHasModifiers = _tmp != 0;
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = cursor.getInt(_cursorIndexOfIsActive);
          _tmpIsActive = _tmp_1 != 0;
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
          final boolean _tmpTrackInventory;
          final int _tmp_2;
          _tmp_2 = cursor.getInt(_cursorIndexOfTrackInventory);
          _tmpTrackInventory = _tmp_2 != 0;
          // Positional constructor call; it must stay aligned with the other mappers and with the
          // column order.
          _item = new ProductEntity(_tmpId,_tmpTenantId,_tmpName,_tmpPrice,_tmpImageUrl,_tmpStock,_tmpCategoryId,_tmpHasModifiers,_tmpIsActive,_tmpUpdatedAt,_tmpTrackInventory);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public PagingSource<Integer, ProductEntity> searchPaged(final String query) {
    // The query is wrapped in % on both sides to match a substring. LIKE in SQLite is
    // case-insensitive for ASCII letters only, and any % or _ inside the query acts as a wildcard
    // unless escaped with a backslash.
    final String _sql = "SELECT * FROM products WHERE is_active = 1 AND name LIKE '%' || ? || '%' ESCAPE '\\' ORDER BY name ASC";
    // One bind slot, for the raw query text placed between the two % signs. For example, "cof"
    // becomes the pattern '%cof%', which matches "Iced Coffee", and "a_c" matches both "abc" and
    // "a_c" unless the underscore is escaped.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The query is bound unchanged. Any escaping of %, _ or backslash has to be done by the caller
    // before this call.
    _statement.bindString(_argIndex, query);
    return new LimitOffsetPagingSource<ProductEntity>(_statement, __db, "products") {
      @Override
      public List<ProductEntity> convertRows(final Cursor cursor) {
        // Uses the same mapping as the other paging sources; the search only narrows which rows
        // reach the cursor.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(cursor, "tenant_id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(cursor, "price");
        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
        final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(cursor, "stock");
        final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
        final int _cursorIndexOfHasModifiers = CursorUtil.getColumnIndexOrThrow(cursor, "has_modifiers");
        final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
        final int _cursorIndexOfTrackInventory = CursorUtil.getColumnIndexOrThrow(cursor, "track_inventory");
        final List<ProductEntity> _result = new ArrayList<ProductEntity>(cursor.getCount());
        while (cursor.moveToNext()) {
          final ProductEntity _item;
          final String _tmpId;
          _tmpId = cursor.getString(_cursorIndexOfId);
          final String _tmpTenantId;
          _tmpTenantId = cursor.getString(_cursorIndexOfTenantId);
          final String _tmpName;
          _tmpName = cursor.getString(_cursorIndexOfName);
          final double _tmpPrice;
          _tmpPrice = cursor.getDouble(_cursorIndexOfPrice);
          final String _tmpImageUrl;
          if (cursor.isNull(_cursorIndexOfImageUrl)) {
            _tmpImageUrl = null;
          } else {
            _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
          }
          final Integer _tmpStock;
          if (cursor.isNull(_cursorIndexOfStock)) {
            _tmpStock = null;
          } else {
            _tmpStock = cursor.getInt(_cursorIndexOfStock);
          }
          final String _tmpCategoryId;
          if (cursor.isNull(_cursorIndexOfCategoryId)) {
            _tmpCategoryId = null;
          } else {
            _tmpCategoryId = cursor.getString(_cursorIndexOfCategoryId);
          }
          final boolean _tmpHasModifiers;
          final int _tmp;
          _tmp = cursor.getInt(_cursorIndexOfHasModifiers);
          // Flags follow the nonzero-is-true rule here as well.
          _tmpHasModifiers = _tmp != 0;
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = cursor.getInt(_cursorIndexOfIsActive);
          _tmpIsActive = _tmp_1 != 0;
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
          final boolean _tmpTrackInventory;
          final int _tmp_2;
          _tmp_2 = cursor.getInt(_cursorIndexOfTrackInventory);
          _tmpTrackInventory = _tmp_2 != 0;
          // Builds one entity per matching row, in the name order set by the SQL.
          _item = new ProductEntity(_tmpId,_tmpTenantId,_tmpName,_tmpPrice,_tmpImageUrl,_tmpStock,_tmpCategoryId,_tmpHasModifiers,_tmpIsActive,_tmpUpdatedAt,_tmpTrackInventory);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  /**
   * Scopes the category filter to a single tenant, so two tenants that share a category id see
   * only their own rows.
   */
  @Override
  public PagingSource<Integer, ProductEntity> pagedByTenantAndCategory(final String tenantId,
      final String categoryId) {
    final String _sql = "SELECT * FROM products WHERE tenant_id = ? AND is_active = 1 AND category_id = ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Placeholders are numbered in the order they appear in the SQL text: tenant_id = ? comes
    // first, so it takes position 1.
    _statement.bindString(_argIndex, tenantId);
    _argIndex = 2;
    // The category binds at position 2. Swapping the two binds would compare tenant_id against the
    // category id.
    _statement.bindString(_argIndex, categoryId);
    return new LimitOffsetPagingSource<ProductEntity>(_statement, __db, "products") {
      @Override
      public List<ProductEntity> convertRows(final Cursor cursor) {
        // Uses the same by-name column lookup as the other mappers.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(cursor, "tenant_id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(cursor, "price");
        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
        final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(cursor, "stock");
        final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
        final int _cursorIndexOfHasModifiers = CursorUtil.getColumnIndexOrThrow(cursor, "has_modifiers");
        final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
        final int _cursorIndexOfTrackInventory = CursorUtil.getColumnIndexOrThrow(cursor, "track_inventory");
        final List<ProductEntity> _result = new ArrayList<ProductEntity>(cursor.getCount());
        while (cursor.moveToNext()) {
          final ProductEntity _item;
          final String _tmpId;
          _tmpId = cursor.getString(_cursorIndexOfId);
          final String _tmpTenantId;
          _tmpTenantId = cursor.getString(_cursorIndexOfTenantId);
          final String _tmpName;
          _tmpName = cursor.getString(_cursorIndexOfName);
          final double _tmpPrice;
          _tmpPrice = cursor.getDouble(_cursorIndexOfPrice);
          final String _tmpImageUrl;
          if (cursor.isNull(_cursorIndexOfImageUrl)) {
            _tmpImageUrl = null;
          } else {
            _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
          }
          final Integer _tmpStock;
          if (cursor.isNull(_cursorIndexOfStock)) {
            _tmpStock = null;
          } else {
            _tmpStock = cursor.getInt(_cursorIndexOfStock);
          }
          final String _tmpCategoryId;
          if (cursor.isNull(_cursorIndexOfCategoryId)) {
            _tmpCategoryId = null;
          } else {
            _tmpCategoryId = cursor.getString(_cursorIndexOfCategoryId);
          }
          // Stored 1 or 0 flags become booleans through != 0.
          final boolean _tmpHasModifiers;
          final int _tmp;
          _tmp = cursor.getInt(_cursorIndexOfHasModifiers);
          _tmpHasModifiers = _tmp != 0;
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = cursor.getInt(_cursorIndexOfIsActive);
          _tmpIsActive = _tmp_1 != 0;
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
          final boolean _tmpTrackInventory;
          final int _tmp_2;
          _tmp_2 = cursor.getInt(_cursorIndexOfTrackInventory);
          _tmpTrackInventory = _tmp_2 != 0;
          // Positional construction in column order, the same as in the other mappers.
          _item = new ProductEntity(_tmpId,_tmpTenantId,_tmpName,_tmpPrice,_tmpImageUrl,_tmpStock,_tmpCategoryId,_tmpHasModifiers,_tmpIsActive,_tmpUpdatedAt,_tmpTrackInventory);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  /**
   * Tenant-scoped version of getAllPaged: only that tenant's active rows, sorted by name.
   */
  @Override
  public PagingSource<Integer, ProductEntity> pagedByTenant(final String tenantId) {
    final String _sql = "SELECT * FROM products WHERE tenant_id = ? AND is_active = 1 ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The tenant is fixed for the lifetime of this source; switching tenants needs a new source.
    _statement.bindString(_argIndex, tenantId);
    return new LimitOffsetPagingSource<ProductEntity>(_statement, __db, "products") {
      @Override
      public List<ProductEntity> convertRows(final Cursor cursor) {
        // Uses the same mapping as the other paging sources.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(cursor, "tenant_id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(cursor, "price");
        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
        final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(cursor, "stock");
        final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
        final int _cursorIndexOfHasModifiers = CursorUtil.getColumnIndexOrThrow(cursor, "has_modifiers");
        final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
        final int _cursorIndexOfTrackInventory = CursorUtil.getColumnIndexOrThrow(cursor, "track_inventory");
        final List<ProductEntity> _result = new ArrayList<ProductEntity>(cursor.getCount());
        while (cursor.moveToNext()) {
          final ProductEntity _item;
          final String _tmpId;
          _tmpId = cursor.getString(_cursorIndexOfId);
          final String _tmpTenantId;
          _tmpTenantId = cursor.getString(_cursorIndexOfTenantId);
          final String _tmpName;
          _tmpName = cursor.getString(_cursorIndexOfName);
          final double _tmpPrice;
          _tmpPrice = cursor.getDouble(_cursorIndexOfPrice);
          final String _tmpImageUrl;
          if (cursor.isNull(_cursorIndexOfImageUrl)) {
            _tmpImageUrl = null;
          } else {
            _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
          }
          final Integer _tmpStock;
          if (cursor.isNull(_cursorIndexOfStock)) {
            _tmpStock = null;
          } else {
            // Stock is read only when the column is not NULL, so a null stock stays null.
            _tmpStock = cursor.getInt(_cursorIndexOfStock);
          }
          final String _tmpCategoryId;
          if (cursor.isNull(_cursorIndexOfCategoryId)) {
            _tmpCategoryId = null;
          } else {
            _tmpCategoryId = cursor.getString(_cursorIndexOfCategoryId);
          }
          final boolean _tmpHasModifiers;
          final int _tmp;
          _tmp = cursor.getInt(_cursorIndexOfHasModifiers);
          _tmpHasModifiers = _tmp != 0;
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = cursor.getInt(_cursorIndexOfIsActive);
          _tmpIsActive = _tmp_1 != 0;
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
          final boolean _tmpTrackInventory;
          final int _tmp_2;
          _tmp_2 = cursor.getInt(_cursorIndexOfTrackInventory);
          _tmpTrackInventory = _tmp_2 != 0;
          // Positional construction in column order, the same as in the other mappers.
          _item = new ProductEntity(_tmpId,_tmpTenantId,_tmpName,_tmpPrice,_tmpImageUrl,_tmpStock,_tmpCategoryId,_tmpHasModifiers,_tmpIsActive,_tmpUpdatedAt,_tmpTrackInventory);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  /**
   * Tenant-scoped version of searchPaged: the tenant filter is applied before the name pattern,
   * and both values are fixed when the source is built.
   */
  @Override
  public PagingSource<Integer, ProductEntity> searchPagedForTenant(final String tenantId,
      final String query) {
    // In the Java literal, '\\' reaches SQLite as a single backslash, which is the escape
    // character that the caller's query can use.
    final String _sql = "SELECT * FROM products WHERE tenant_id = ? AND is_active = 1 AND name LIKE '%' || ? || '%' ESCAPE '\\' ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The tenant takes position 1 and the search text position 2, following their order in the
    // SQL.
    _statement.bindString(_argIndex, tenantId);
    _argIndex = 2;
    _statement.bindString(_argIndex, query);
    return new LimitOffsetPagingSource<ProductEntity>(_statement, __db, "products") {
      @Override
      public List<ProductEntity> convertRows(final Cursor cursor) {
        // Uses the same mapping as the other paging sources.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(cursor, "tenant_id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(cursor, "price");
        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
        final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(cursor, "stock");
        final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
        final int _cursorIndexOfHasModifiers = CursorUtil.getColumnIndexOrThrow(cursor, "has_modifiers");
        final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
        final int _cursorIndexOfTrackInventory = CursorUtil.getColumnIndexOrThrow(cursor, "track_inventory");
        final List<ProductEntity> _result = new ArrayList<ProductEntity>(cursor.getCount());
        while (cursor.moveToNext()) {
          final ProductEntity _item;
          final String _tmpId;
          _tmpId = cursor.getString(_cursorIndexOfId);
          final String _tmpTenantId;
          _tmpTenantId = cursor.getString(_cursorIndexOfTenantId);
          final String _tmpName;
          _tmpName = cursor.getString(_cursorIndexOfName);
          final double _tmpPrice;
          _tmpPrice = cursor.getDouble(_cursorIndexOfPrice);
          final String _tmpImageUrl;
          if (cursor.isNull(_cursorIndexOfImageUrl)) {
            _tmpImageUrl = null;
          } else {
            _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
          }
          final Integer _tmpStock;
          if (cursor.isNull(_cursorIndexOfStock)) {
            _tmpStock = null;
          } else {
            _tmpStock = cursor.getInt(_cursorIndexOfStock);
          }
          final String _tmpCategoryId;
          if (cursor.isNull(_cursorIndexOfCategoryId)) {
            _tmpCategoryId = null;
          } else {
            _tmpCategoryId = cursor.getString(_cursorIndexOfCategoryId);
          }
          final boolean _tmpHasModifiers;
          final int _tmp;
          _tmp = cursor.getInt(_cursorIndexOfHasModifiers);
          // Flags follow the nonzero-is-true rule here as well.
          _tmpHasModifiers = _tmp != 0;
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = cursor.getInt(_cursorIndexOfIsActive);
          _tmpIsActive = _tmp_1 != 0;
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
          final boolean _tmpTrackInventory;
          final int _tmp_2;
          _tmp_2 = cursor.getInt(_cursorIndexOfTrackInventory);
          _tmpTrackInventory = _tmp_2 != 0;
          // Positional construction in column order, the same as in the other mappers.
          _item = new ProductEntity(_tmpId,_tmpTenantId,_tmpName,_tmpPrice,_tmpImageUrl,_tmpStock,_tmpCategoryId,_tmpHasModifiers,_tmpIsActive,_tmpUpdatedAt,_tmpTrackInventory);
          _result.add(_item);
        }
        // Returns only the rows of the current page that match both the tenant and the name
        // pattern.
        return _result;
      }
    };
  }

  /**
   * Returns an empty list because every column is read and bound through built-in cursor and
   * statement calls for text, double, long, int and flags, with no custom type conversion.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

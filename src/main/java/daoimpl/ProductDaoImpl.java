package daoimpl;

import G4.L_2;

import android.database.Cursor;

import app.fenvelor.pos.data.local.dao.ProductDao;
import app.fenvelor.pos.data.local.entity.ProductEntity;

import j2.M_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import L4.d_2;
import n2.i_2;
import n2.j_2;
import n2.k_2;
import n2.s_2;
import n2.v_2;

/**
 * Room-style DAO for the `products` table. Every read query returns only rows with isActive = 1,
 * ordered by name ascending, and is exposed as a paging source keyed by Integer.
 */
public final class ProductDaoImpl implements ProductDao {
  public final s_2 __db;

  public final k_2<ProductEntity> __upsertionAdapterOfProductEntity;

  public ProductDaoImpl(final s_2 __db) {
    this.__db = __db;
    // The upsertion adapter pairs an INSERT with an UPDATE on the same eleven columns. The two
    // bind methods must keep the same column order and null handling, or an upsert will write
    // different values depending on which path it takes.
    this.__upsertionAdapterOfProductEntity = new k_2<ProductEntity>(new j_2<ProductEntity>(__db) {
      @Override
      public String e() {
        // The column order here fixes the bind positions 1 to 11 in i(). Adding, removing or
        // reordering a column means changing the SQL and both bind methods together.
        return "INSERT INTO `products` (`id`,`tenantId`,`name`,`price`,`imageUrl`,`stock`,`categoryId`,`hasModifiers`,`isActive`,`updatedAt`,`trackInventory`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void i(final u2.k_2 statement,
          final ProductEntity entity) {
        statement.B(1, entity.getId());
        statement.B(2, entity.getTenantId());
        statement.B(3, entity.getName());
        statement.L(4, entity.getPrice());
        // imageUrl, stock and categoryId are the only nullable fields. A null is bound as SQL NULL
        // rather than skipped, so an upsert clears any stored value.
        if (entity.getImageUrl() == null) {
          statement.u0(5);
        } else {
          statement.B(5, entity.getImageUrl());
        }
        if (entity.getStock() == null) {
          statement.u0(6);
        } else {
          statement.Z(6, entity.getStock());
        }
        if (entity.getCategoryId() == null) {
          statement.u0(7);
        } else {
          statement.B(7, entity.getCategoryId());
        }
        // Booleans are stored as 0 or 1 integers. The readers turn any non-zero value back into
        // true, so a stored 2 would read as true.
        final int _tmp = entity.getHasModifiers() ? 1 : 0;
        statement.Z(8, _tmp);
        final int _tmp_1 = entity.isActive() ? 1 : 0;
        statement.Z(9, _tmp_1);
        // updatedAt is written as a plain long, and no conversion is applied on the way in or out.
        statement.Z(10, entity.getUpdatedAt());
        final int _tmp_2 = entity.getTrackInventory() ? 1 : 0;
        statement.Z(11, _tmp_2);
      }
    }, new i_2<ProductEntity>(__db) {
      @Override
      public String e() {
        // The UPDATE also sets `id` to the same value it matches on, so the row key does not
        // change. Placeholder 12 is the WHERE id, which makes this statement bind twelve arguments
        // against the INSERT's eleven.
        return "UPDATE `products` SET `id` = ?,`tenantId` = ?,`name` = ?,`price` = ?,`imageUrl` = ?,`stock` = ?,`categoryId` = ?,`hasModifiers` = ?,`isActive` = ?,`updatedAt` = ?,`trackInventory` = ? WHERE `id` = ?";
      }

      @Override
      public void i(final u2.k_2 statement,
          final ProductEntity entity) {
        statement.B(1, entity.getId());
        statement.B(2, entity.getTenantId());
        statement.B(3, entity.getName());
        statement.L(4, entity.getPrice());
        if (entity.getImageUrl() == null) {
          statement.u0(5);
        } else {
          statement.B(5, entity.getImageUrl());
        }
        if (entity.getStock() == null) {
          statement.u0(6);
        } else {
          statement.Z(6, entity.getStock());
        }
        if (entity.getCategoryId() == null) {
          statement.u0(7);
        } else {
          statement.B(7, entity.getCategoryId());
        }
        final int _tmp = entity.getHasModifiers() ? 1 : 0;
        statement.Z(8, _tmp);
        final int _tmp_1 = entity.isActive() ? 1 : 0;
        statement.Z(9, _tmp_1);
        statement.Z(10, entity.getUpdatedAt());
        final int _tmp_2 = entity.getTrackInventory() ? 1 : 0;
        statement.Z(11, _tmp_2);
        // Position 12 must be the same id that was bound at 1, so the UPDATE matches the row it is
        // meant to replace.
        statement.B(12, entity.getId());
      }
    });
  }

  @Override
  public Object insertAll(final List<ProductEntity> products,
      final d_2<? super L_2> $completion) {
    // The true flag asks for the work to run as a write, inside the database's own write context.
    // The Callable result is the unit value, returned to the caller after the transaction commits.
    return androidx.room.a_2.c(__db, true, new Callable<L_2>() {
      @Override
      public L_2 call() throws Exception {
        // Begin, mark successful, end. If b() throws part way through the list, E() is never
        // reached and i() rolls back the whole batch, so either all rows are upserted or none are.
        __db.e();
        try {
          // For each entity the upsertion adapter uses the INSERT and the UPDATE bound above. An
          // empty list writes nothing but still opens and closes a transaction.
          __upsertionAdapterOfProductEntity.b(products);
          __db.E();
          return L_2.a;
        } finally {
          __db.i();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteNotIn(final String tenantId, final List<String> ids,
      final d_2<? super L_2> $completion) {
    // Removes every product of the tenant whose id is not in the given list, for example to drop
    // rows a fresh sync no longer contains. Rows of other tenants are never touched.
    return androidx.room.a_2.c(__db, true, new Callable<L_2>() {
      @Override
      public L_2 call() throws Exception {
        // The IN list is built at run time because its size depends on ids. The helper at 137
        // appends one "?" per element, separated by commas, so three ids give "?,?,?".
        final StringBuilder _stringBuilder = r2.d_2.b();
        _stringBuilder.append("DELETE FROM products WHERE tenantId = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND id NOT IN (");
        // If ids is empty the clause becomes "NOT IN ()". In SQLite that matches every row, so all
        // of the tenant's products are deleted. Callers that pass an empty list after a failed
        // fetch will wipe the tenant.
        final int _inputSize = ids.size();
        r2.d_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final u2.k_2 _stmt = __db.f(_sql);
        // tenantId takes placeholder 1, and the ids follow from 2 upward in list order. With ids
        // ["a","b"], "a" binds at 2 and "b" at 3.
        int _argIndex = 1;
        _stmt.B(_argIndex, tenantId);
        // Very large id lists can pass SQLite's limit on host parameters, and then compiling the
        // statement fails before any row is deleted.
        _argIndex = 2;
        for (String _item : ids) {
          _stmt.B(_argIndex, _item);
          _argIndex++;
        }
        // The statement is compiled and bound outside the transaction. Only its execution is
        // wrapped, so a failure in I() rolls back a partial delete.
        __db.e();
        try {
          _stmt.I();
          __db.E();
          return L_2.a;
        } finally {
          __db.i();
        }
      }
    }, $completion);
  }

  @Override
  public M_2<Integer, ProductEntity> getAllPaged() {
    // This query has no tenant filter and returns active products of every tenant stored locally.
    // The ForTenant and ByTenant variants add the tenantId condition.
    final String _sql = "SELECT * FROM products WHERE isActive = 1 ORDER BY name ASC";
    final v_2 _statement = v_2.d(_sql, 0);
    // The paging source is tied to the `products` table name. Writes to that table, including
    // insertAll and deleteNotIn, invalidate it so a fresh source can be loaded.
    return new p2.a_2<ProductEntity>(_statement, __db, "products") {
      @Override
      public List<ProductEntity> n(final Cursor cursor) {
        // Column positions are looked up by name once per page, not per row, so the read is
        // unaffected by the column order that SELECT * returns.
        final int _cursorIndexOfId = r2.a_2.d(cursor, "id");
        final int _cursorIndexOfTenantId = r2.a_2.d(cursor, "tenantId");
        final int _cursorIndexOfName = r2.a_2.d(cursor, "name");
        final int _cursorIndexOfPrice = r2.a_2.d(cursor, "price");
        final int _cursorIndexOfImageUrl = r2.a_2.d(cursor, "imageUrl");
        final int _cursorIndexOfStock = r2.a_2.d(cursor, "stock");
        final int _cursorIndexOfCategoryId = r2.a_2.d(cursor, "categoryId");
        final int _cursorIndexOfHasModifiers = r2.a_2.d(cursor, "hasModifiers");
        final int _cursorIndexOfIsActive = r2.a_2.d(cursor, "isActive");
        final int _cursorIndexOfUpdatedAt = r2.a_2.d(cursor, "updatedAt");
        final int _cursorIndexOfTrackInventory = r2.a_2.d(cursor, "trackInventory");
        // The list is presized to the cursor's row count, which is the size of this page and not
        // the whole table.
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
          // Nullable columns are checked with isNull before reading. getInt on a NULL stock would
          // return 0 and make a missing stock look like zero.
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
          // Constructor arguments follow the same eleven-column order as the INSERT. A
          // ProductEntity field change must be applied here and in every copy of this mapper
          // below.
          _item = new ProductEntity(_tmpId,_tmpTenantId,_tmpName,_tmpPrice,_tmpImageUrl,_tmpStock,_tmpCategoryId,_tmpHasModifiers,_tmpIsActive,_tmpUpdatedAt,_tmpTrackInventory);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public M_2<Integer, ProductEntity> pagedByCategory(final String categoryId) {
    // Binding a null categoryId makes "categoryId = NULL", which in SQL never matches, so products
    // with no category cannot be paged through this query.
    final String _sql = "SELECT * FROM products WHERE isActive = 1 AND categoryId = ? ORDER BY name ASC";
    final v_2 _statement = v_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.B(_argIndex, categoryId);
    return new p2.a_2<ProductEntity>(_statement, __db, "products") {
      @Override
      public List<ProductEntity> n(final Cursor cursor) {
        final int _cursorIndexOfId = r2.a_2.d(cursor, "id");
        final int _cursorIndexOfTenantId = r2.a_2.d(cursor, "tenantId");
        final int _cursorIndexOfName = r2.a_2.d(cursor, "name");
        final int _cursorIndexOfPrice = r2.a_2.d(cursor, "price");
        final int _cursorIndexOfImageUrl = r2.a_2.d(cursor, "imageUrl");
        final int _cursorIndexOfStock = r2.a_2.d(cursor, "stock");
        final int _cursorIndexOfCategoryId = r2.a_2.d(cursor, "categoryId");
        final int _cursorIndexOfHasModifiers = r2.a_2.d(cursor, "hasModifiers");
        final int _cursorIndexOfIsActive = r2.a_2.d(cursor, "isActive");
        final int _cursorIndexOfUpdatedAt = r2.a_2.d(cursor, "updatedAt");
        final int _cursorIndexOfTrackInventory = r2.a_2.d(cursor, "trackInventory");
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
          _item = new ProductEntity(_tmpId,_tmpTenantId,_tmpName,_tmpPrice,_tmpImageUrl,_tmpStock,_tmpCategoryId,_tmpHasModifiers,_tmpIsActive,_tmpUpdatedAt,_tmpTrackInventory);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public M_2<Integer, ProductEntity> searchPaged(final String query) {
    // The query is wrapped in % on both sides to match a substring. LIKE in SQLite is
    // case-insensitive for ASCII letters only, and any % or _ inside the query acts as a wildcard,
    // not a literal.
    final String _sql = "SELECT * FROM products WHERE isActive = 1 AND name LIKE '%' || ? || '%' ORDER BY name ASC";
    final v_2 _statement = v_2.d(_sql, 1);
    int _argIndex = 1;
    // An empty query gives the pattern "%%", which matches every active product with a non-null
    // name.
    _statement.B(_argIndex, query);
    return new p2.a_2<ProductEntity>(_statement, __db, "products") {
      @Override
      public List<ProductEntity> n(final Cursor cursor) {
        final int _cursorIndexOfId = r2.a_2.d(cursor, "id");
        final int _cursorIndexOfTenantId = r2.a_2.d(cursor, "tenantId");
        final int _cursorIndexOfName = r2.a_2.d(cursor, "name");
        final int _cursorIndexOfPrice = r2.a_2.d(cursor, "price");
        final int _cursorIndexOfImageUrl = r2.a_2.d(cursor, "imageUrl");
        final int _cursorIndexOfStock = r2.a_2.d(cursor, "stock");
        final int _cursorIndexOfCategoryId = r2.a_2.d(cursor, "categoryId");
        final int _cursorIndexOfHasModifiers = r2.a_2.d(cursor, "hasModifiers");
        final int _cursorIndexOfIsActive = r2.a_2.d(cursor, "isActive");
        final int _cursorIndexOfUpdatedAt = r2.a_2.d(cursor, "updatedAt");
        final int _cursorIndexOfTrackInventory = r2.a_2.d(cursor, "trackInventory");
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
          _item = new ProductEntity(_tmpId,_tmpTenantId,_tmpName,_tmpPrice,_tmpImageUrl,_tmpStock,_tmpCategoryId,_tmpHasModifiers,_tmpIsActive,_tmpUpdatedAt,_tmpTrackInventory);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public M_2<Integer, ProductEntity> pagedByTenantAndCategory(final String tenantId,
      final String categoryId) {
    // Placeholder order follows the SQL text: tenantId first, then categoryId. Swapping the binds
    // would silently return no rows instead of failing.
    final String _sql = "SELECT * FROM products WHERE tenantId = ? AND isActive = 1 AND categoryId = ? ORDER BY name ASC";
    final v_2 _statement = v_2.d(_sql, 2);
    int _argIndex = 1;
    _statement.B(_argIndex, tenantId);
    _argIndex = 2;
    _statement.B(_argIndex, categoryId);
    return new p2.a_2<ProductEntity>(_statement, __db, "products") {
      @Override
      public List<ProductEntity> n(final Cursor cursor) {
        final int _cursorIndexOfId = r2.a_2.d(cursor, "id");
        final int _cursorIndexOfTenantId = r2.a_2.d(cursor, "tenantId");
        final int _cursorIndexOfName = r2.a_2.d(cursor, "name");
        final int _cursorIndexOfPrice = r2.a_2.d(cursor, "price");
        final int _cursorIndexOfImageUrl = r2.a_2.d(cursor, "imageUrl");
        final int _cursorIndexOfStock = r2.a_2.d(cursor, "stock");
        final int _cursorIndexOfCategoryId = r2.a_2.d(cursor, "categoryId");
        final int _cursorIndexOfHasModifiers = r2.a_2.d(cursor, "hasModifiers");
        final int _cursorIndexOfIsActive = r2.a_2.d(cursor, "isActive");
        final int _cursorIndexOfUpdatedAt = r2.a_2.d(cursor, "updatedAt");
        final int _cursorIndexOfTrackInventory = r2.a_2.d(cursor, "trackInventory");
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
          _item = new ProductEntity(_tmpId,_tmpTenantId,_tmpName,_tmpPrice,_tmpImageUrl,_tmpStock,_tmpCategoryId,_tmpHasModifiers,_tmpIsActive,_tmpUpdatedAt,_tmpTrackInventory);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public M_2<Integer, ProductEntity> pagedByTenant(final String tenantId) {
    final String _sql = "SELECT * FROM products WHERE tenantId = ? AND isActive = 1 ORDER BY name ASC";
    final v_2 _statement = v_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.B(_argIndex, tenantId);
    return new p2.a_2<ProductEntity>(_statement, __db, "products") {
      @Override
      public List<ProductEntity> n(final Cursor cursor) {
        final int _cursorIndexOfId = r2.a_2.d(cursor, "id");
        final int _cursorIndexOfTenantId = r2.a_2.d(cursor, "tenantId");
        final int _cursorIndexOfName = r2.a_2.d(cursor, "name");
        final int _cursorIndexOfPrice = r2.a_2.d(cursor, "price");
        final int _cursorIndexOfImageUrl = r2.a_2.d(cursor, "imageUrl");
        final int _cursorIndexOfStock = r2.a_2.d(cursor, "stock");
        final int _cursorIndexOfCategoryId = r2.a_2.d(cursor, "categoryId");
        final int _cursorIndexOfHasModifiers = r2.a_2.d(cursor, "hasModifiers");
        final int _cursorIndexOfIsActive = r2.a_2.d(cursor, "isActive");
        final int _cursorIndexOfUpdatedAt = r2.a_2.d(cursor, "updatedAt");
        final int _cursorIndexOfTrackInventory = r2.a_2.d(cursor, "trackInventory");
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
          _item = new ProductEntity(_tmpId,_tmpTenantId,_tmpName,_tmpPrice,_tmpImageUrl,_tmpStock,_tmpCategoryId,_tmpHasModifiers,_tmpIsActive,_tmpUpdatedAt,_tmpTrackInventory);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public M_2<Integer, ProductEntity> searchPagedForTenant(final String tenantId,
      final String query) {
    // tenantId binds at 1 and the search text at 2, matching the order of the placeholders in the
    // WHERE clause.
    final String _sql = "SELECT * FROM products WHERE tenantId = ? AND isActive = 1 AND name LIKE '%' || ? || '%' ORDER BY name ASC";
    final v_2 _statement = v_2.d(_sql, 2);
    int _argIndex = 1;
    _statement.B(_argIndex, tenantId);
    _argIndex = 2;
    _statement.B(_argIndex, query);
    return new p2.a_2<ProductEntity>(_statement, __db, "products") {
      @Override
      public List<ProductEntity> n(final Cursor cursor) {
        final int _cursorIndexOfId = r2.a_2.d(cursor, "id");
        final int _cursorIndexOfTenantId = r2.a_2.d(cursor, "tenantId");
        final int _cursorIndexOfName = r2.a_2.d(cursor, "name");
        final int _cursorIndexOfPrice = r2.a_2.d(cursor, "price");
        final int _cursorIndexOfImageUrl = r2.a_2.d(cursor, "imageUrl");
        final int _cursorIndexOfStock = r2.a_2.d(cursor, "stock");
        final int _cursorIndexOfCategoryId = r2.a_2.d(cursor, "categoryId");
        final int _cursorIndexOfHasModifiers = r2.a_2.d(cursor, "hasModifiers");
        final int _cursorIndexOfIsActive = r2.a_2.d(cursor, "isActive");
        final int _cursorIndexOfUpdatedAt = r2.a_2.d(cursor, "updatedAt");
        final int _cursorIndexOfTrackInventory = r2.a_2.d(cursor, "trackInventory");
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
          _item = new ProductEntity(_tmpId,_tmpTenantId,_tmpName,_tmpPrice,_tmpImageUrl,_tmpStock,_tmpCategoryId,_tmpHasModifiers,_tmpIsActive,_tmpUpdatedAt,_tmpTrackInventory);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  /**
   * No type converters are used, because every column maps to a String, double, Integer, long or
   * an int-encoded boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Builds and opens the app's Room database. createOpenHelper wires in a delegate that creates the
 * three tables and their indices, and that hands the schema identity hash to RoomOpenHelper to
 * check on open. createInvalidationTracker registers the same three tables for change observation,
 * and clearAllTables empties them in one transaction. Each DAO accessor creates its implementation
 * on first use and reuses it. The fields are read from any thread, so creation is guarded by a
 * lock on the database instance.
 */
package app.fenvelor.pos.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.fenvelor.pos.data.local.dao.CategoryDao;
import app.fenvelor.pos.data.local.dao.PendingSaleDao;
import app.fenvelor.pos.data.local.dao.ProductDao;

import daoimpl.CategoryDaoImpl;
import daoimpl.PendingSaleDaoImpl;
import daoimpl.ProductDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of AppDatabase. Room.databaseBuilder finds it by name (AppDatabase + _Impl),
 * so it must stay in this package under this name. Schema version 2: products, categories and
 * pending_sales, with the columns and indices the entities declare; DatabaseProvider migrates 1.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile makes a DAO written under the lock visible to threads that read the field without
   * taking the lock.
   */
  private volatile ProductDao _productDao;

  private volatile CategoryDao _categoryDao;

  private volatile PendingSaleDao _pendingSaleDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Delegate(2) declares schema version 2. The hash given as identity and legacy hash matches
    // the one written to room_master_table, so an existing file with a different schema is
    // detected on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Boolean fields are stored as INTEGER. Only image_url, stock and category_id may be NULL,
        // and id is the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `products` (`id` TEXT NOT NULL, `tenant_id` TEXT NOT NULL, `name` TEXT NOT NULL, `price` REAL NOT NULL, `image_url` TEXT, `stock` INTEGER, `category_id` TEXT, `has_modifiers` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `track_inventory` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Indexes category_id so that filtering products by category does not scan the whole
        // table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_products_category_id` ON `products` (`category_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL, `tenant_id` TEXT NOT NULL, `name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_categories_tenant_id` ON `categories` (`tenant_id`)");
        // Rows are keyed by client_id, with no secondary index. customer_id, customer_name,
        // shift_id and payment_details are the only nullable columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pending_sales` (`client_id` TEXT NOT NULL, `tenant_id` TEXT NOT NULL, `employee_id` TEXT NOT NULL, `employee_name` TEXT NOT NULL, `payload` TEXT NOT NULL, `total` REAL NOT NULL, `payment_method` TEXT NOT NULL, `cash_received` REAL NOT NULL, `created_at` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, `sent` INTEGER NOT NULL, `failed` INTEGER NOT NULL, `customer_id` TEXT, `customer_name` TEXT, `shift_id` TEXT, `payment_details` TEXT, PRIMARY KEY(`client_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE lets this row be written again when the tables are recreated, without
        // a key conflict.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '50c436eee01488f479a2c39f5eec9783')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Room calls this when it rebuilds the schema destructively. It drops only the three app
        // tables and leaves room_master_table in place.
        db.execSQL("DROP TABLE IF EXISTS `products`");
        db.execSQL("DROP TABLE IF EXISTS `categories`");
        db.execSQL("DROP TABLE IF EXISTS `pending_sales`");
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The tracker needs the open database to install the triggers that flows and paging
        // sources observe.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Runs before any migration step, removing full-text-search sync triggers from the open
        // database.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }
    }, "50c436eee01488f479a2c39f5eec9783", "50c436eee01488f479a2c39f5eec9783");
    // The file name comes from config.name, and the open helper built here runs the callback above
    // on create, open and migrate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow or view tables exist, so both maps are empty. Flows observing any of the three
    // tables are invalidated when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "products", "categories", "pending_sales");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database was built to allow main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `products`");
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `pending_sales`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs. VACUUM runs only when no outer
      // transaction is still open, because SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO is mapped to the type converters it declares, so Room can check that they were
    // supplied.
    _typeConvertersMap.put(ProductDao.class, ProductDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CategoryDao.class, CategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PendingSaleDao.class, PendingSaleDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations exist; any version change relies on migrations
    // registered on the builder.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public ProductDao productDao() {
    // Fast path without the lock. The second null check inside synchronized stops two racing
    // threads from each creating a ProductDaoImpl.
    if (_productDao != null) {
      return _productDao;
    } else {
      synchronized(this) {
        if(_productDao == null) {
          _productDao = new ProductDaoImpl(this);
        }
        return _productDao;
      }
    }
  }

  @Override
  public CategoryDao categoryDao() {
    // Same double-checked creation as productDao, for the category DAO.
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDaoImpl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public PendingSaleDao pendingSaleDao() {
    // Same double-checked creation as productDao, for the pending-sale DAO.
    if (_pendingSaleDao != null) {
      return _pendingSaleDao;
    } else {
      synchronized(this) {
        if(_pendingSaleDao == null) {
          _pendingSaleDao = new PendingSaleDaoImpl(this);
        }
        return _pendingSaleDao;
      }
    }
  }
}

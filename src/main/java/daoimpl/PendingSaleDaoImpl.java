/*
 * Stores sales queued for upload in the pending_sales table and moves each one through its states
 * by client_id. A sale is written with insert, read back in creation order by getAllPending, then
 * flagged sent or failed, counted by retries, or deleted. The constructor prepares one insertion
 * adapter and reusable SQL statements on the shared RoomDatabase. Each write method acquires its
 * statement, binds client_id, runs it inside a transaction and releases it. observeCount exposes a
 * live count that Room recomputes whenever pending_sales changes.
 */
package daoimpl;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.fenvelor.pos.data.local.dao.PendingSaleDao;
import app.fenvelor.pos.data.local.entity.PendingSaleEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO over pending_sales; a row is pending only while sent = 0 and failed = 0.
 */
public final class PendingSaleDaoImpl implements PendingSaleDao {
   /**
    * Every adapter and statement below is built on this database, and every method's transaction
    * runs against it.
    */
   public final RoomDatabase __db;
   public final EntityInsertionAdapter<PendingSaleEntity> __insertionAdapterOfPendingSaleEntity;
   public final SharedSQLiteStatement __preparedStmtOfMarkSynced;
   public final SharedSQLiteStatement __preparedStmtOfMarkFailed;
   /**
    * Clears failed and zeroes attempts on every failed row at once, ignoring client_id, so those
    * sales become eligible for getAllPending again.
    */
   public final SharedSQLiteStatement __preparedStmtOfResetFailed;
   public final SharedSQLiteStatement __preparedStmtOfIncrementAttempts;
   /**
    * Deletes only rows already sent whose created_at is below the bound cutoff; unsent rows stay
    * whatever their age. With a cutoff of 1000, a sent row created at 999 goes and one created at
    * 1000 stays.
    */
   public final SharedSQLiteStatement __preparedStmtOfDeleteSynced;
   public final SharedSQLiteStatement __preparedStmtOfDeleteById;

   public PendingSaleDaoImpl(final RoomDatabase __db) {
      this.__db = __db;
      // Placeholder order must match the column list in the SQL exactly, index 1 through 16.
      this.__insertionAdapterOfPendingSaleEntity = new EntityInsertionAdapter<PendingSaleEntity>(__db) {
         public String createQuery() {
            // REPLACE means a duplicate client_id overwrites the queued sale instead of failing.
            return "INSERT OR REPLACE INTO `pending_sales` (`client_id`,`tenant_id`,`employee_id`,`employee_name`,`payload`,`total`,`payment_method`,`cash_received`,`created_at`,`attempts`,`sent`,`failed`,`customer_id`,`customer_name`,`shift_id`,`payment_details`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // Fills the placeholders in the same column order as createQuery; Booleans are stored as
         // 1 or 0.
         public void bind(SupportSQLiteStatement statement, PendingSaleEntity entity) {
            statement.bindString(1, entity.getClientId());
            statement.bindString(2, entity.getTenantId());
            statement.bindString(3, entity.getEmployeeId());
            statement.bindString(4, entity.getEmployeeName());
            statement.bindString(5, entity.getPayload());
            // total and cash_received are bound as doubles, so amounts are held as SQLite REAL
            // values.
            statement.bindDouble(6, entity.getTotal());
            statement.bindString(7, entity.getPaymentMethod());
            statement.bindDouble(8, entity.getCashReceived());
            statement.bindLong(9, entity.getCreatedAt());
            statement.bindLong(10, entity.getAttempts());
            // getSynced is written to the sent column; getAllPending reads sent back into the
            // synced constructor slot.
            statement.bindLong(11, entity.getSynced() ? 1L : 0L);
            statement.bindLong(12, entity.getFailed() ? 1L : 0L);
            // The nullable columns (customer, shift and payment details) get SQL NULL when absent.
            if (entity.getCustomerId() == null) {
               statement.bindNull(13);
            } else {
               statement.bindString(13, entity.getCustomerId());
            }

            if (entity.getCustomerName() == null) {
               statement.bindNull(14);
            } else {
               statement.bindString(14, entity.getCustomerName());
            }

            if (entity.getShiftId() == null) {
               statement.bindNull(15);
            } else {
               statement.bindString(15, entity.getShiftId());
            }

            if (entity.getPaymentDetails() == null) {
               statement.bindNull(16);
            } else {
               statement.bindString(16, entity.getPaymentDetails());
            }

         }
      };
      // After this the row drops out of both getAllPending and observeCount. An unknown client_id
      // updates zero rows and raises nothing.
      this.__preparedStmtOfMarkSynced = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "UPDATE pending_sales SET sent = 1 WHERE client_id = ?";
         }
      };
      // Only failed changes and sent stays 0, so the row leaves getAllPending but is still counted
      // by observeCount, which tests sent alone.
      this.__preparedStmtOfMarkFailed = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "UPDATE pending_sales SET failed = 1 WHERE client_id = ?";
         }
      };
      this.__preparedStmtOfResetFailed = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "UPDATE pending_sales SET failed = 0, attempts = 0 WHERE failed = 1";
         }
      };
      // Adds one per call with no upper bound here: a row at attempts = 2 is left at 3.
      // resetFailed is the statement that sets it back to 0.
      this.__preparedStmtOfIncrementAttempts = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "UPDATE pending_sales SET attempts = attempts + 1 WHERE client_id = ?";
         }
      };
      this.__preparedStmtOfDeleteSynced = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "DELETE FROM pending_sales WHERE sent = 1 AND created_at < ?";
         }
      };
      // Removes the row whatever its sent or failed state.
      this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "DELETE FROM pending_sales WHERE client_id = ?";
         }
      };
   }

   /**
    * Empty because every column maps to a String, double, long, int or boolean that Room binds
    * directly.
    */
   public static final List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   /**
    * Runs through CoroutinesRoom.execute with the transaction flag set and opens its own
    * transaction too, so the row is committed only when insert(entity) returns normally. An
    * exception rolls it back and reaches the calling coroutine.
    */
   public Object insert(final PendingSaleEntity entity, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         public Unit call() throws Exception {
            PendingSaleDaoImpl.this.__db.beginTransaction();

            Unit result;
            try {
               PendingSaleDaoImpl.this.__insertionAdapterOfPendingSaleEntity.insert(entity);
               PendingSaleDaoImpl.this.__db.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               PendingSaleDaoImpl.this.__db.endTransaction();
            }

            return result;
         }
      }, $completion);
   }

   /**
    * Rows come back ordered by created_at, so the list runs from the earliest queued sale to the
    * latest.
    */
   public Object getAllPending(Continuation<? super List<PendingSaleEntity>> $completion) {
      // Acquired per call and released in the finally below, because this query runs a single
      // time, unlike the one in observeCount.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pending_sales WHERE sent = 0 AND failed = 0 ORDER BY created_at", 0);
      // Lets Room stop the running query if the calling coroutine is cancelled.
      final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<PendingSaleEntity>>() {
         public List<PendingSaleEntity> call() throws Exception {
            Cursor _cursor = DBUtil.query(PendingSaleDaoImpl.this.__db, _statement, false, null);

            List<PendingSaleEntity> _result;
            try {
               // Indices are resolved by column name before the loop, so the SELECT * column order
               // does not matter. A missing column throws instead of reading the wrong field.
               int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
               int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenant_id");
               int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
               int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_name");
               int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
               int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
               int _cursorIndexOfPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method");
               int _cursorIndexOfCashReceived = CursorUtil.getColumnIndexOrThrow(_cursor, "cash_received");
               int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
               int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
               int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
               int _cursorIndexOfFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "failed");
               int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
               int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
               int _cursorIndexOfShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "shift_id");
               int _cursorIndexOfPaymentDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_details");
               // Sized to the row count, so the list does not grow while it is filled.
               _result = new ArrayList<>(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  String _clientId = _cursor.getString(_cursorIndexOfClientId);
                  String _tenantId = _cursor.getString(_cursorIndexOfTenantId);
                  String _employeeId = _cursor.getString(_cursorIndexOfEmployeeId);
                  String _employeeName = _cursor.getString(_cursorIndexOfEmployeeName);
                  String _payload = _cursor.getString(_cursorIndexOfPayload);
                  double _total = _cursor.getDouble(_cursorIndexOfTotal);
                  String _paymentMethod = _cursor.getString(_cursorIndexOfPaymentMethod);
                  double _cashReceived = _cursor.getDouble(_cursorIndexOfCashReceived);
                  long _createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                  int _attempts = _cursor.getInt(_cursorIndexOfAttempts);
                  // Any non-zero value reads as true, matching the 1 or 0 that bind writes.
                  boolean _synced = _cursor.getInt(_cursorIndexOfSynced) != 0;
                  boolean _failed = _cursor.getInt(_cursorIndexOfFailed) != 0;

                  String _customerId;
                  // Only the four columns that bind may set to NULL are tested with isNull, and a
                  // stored NULL comes back as a Java null.
                  if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                     _customerId = null;
                  } else {
                     _customerId = _cursor.getString(_cursorIndexOfCustomerId);
                  }

                  String _customerName;
                  if (_cursor.isNull(_cursorIndexOfCustomerName)) {
                     _customerName = null;
                  } else {
                     _customerName = _cursor.getString(_cursorIndexOfCustomerName);
                  }

                  String _shiftId = _cursor.isNull(_cursorIndexOfShiftId) ? null : _cursor.getString(_cursorIndexOfShiftId);
                  String _paymentDetails = _cursor.isNull(_cursorIndexOfPaymentDetails) ? null : _cursor.getString(_cursorIndexOfPaymentDetails);

                  // Arguments follow the insert column order, with the sent value passed in the
                  // synced position.
                  PendingSaleEntity _item = new PendingSaleEntity(_clientId, _tenantId, _employeeId, _employeeName, _payload, _total, _paymentMethod, _cashReceived, _createdAt, _attempts, _synced, _failed, _customerId, _customerName, _shiftId, _paymentDetails);
                  _result.add(_item);
               }
            } finally {
               _cursor.close();
               _statement.release();
            }

            return _result;
         }
      }, $completion);
   }

   /**
    * Flags one sale as sent inside its own transaction. markFailed, incrementAttempts and
    * deleteById repeat this acquire, bind, transact and release sequence with a different
    * statement.
    */
   public Object markSynced(final String clientId, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         public Unit call() throws Exception {
            // The shared statement is acquired here and must go back via release() in the finally, or
            // later calls cannot reuse it.
            SupportSQLiteStatement _stmt = PendingSaleDaoImpl.this.__preparedStmtOfMarkSynced.acquire();
            _stmt.bindString(1, clientId);

            Unit result;
            try {
               // The transaction opens after binding and ends before release, so the statement
               // goes back to the shared slot only once the write is committed or rolled back.
               PendingSaleDaoImpl.this.__db.beginTransaction();

               try {
                  _stmt.executeUpdateDelete();
                  // Marks success; an exception in executeUpdateDelete() skips this, so the update is rolled back.
                  PendingSaleDaoImpl.this.__db.setTransactionSuccessful();
                  result = Unit.INSTANCE;
               } finally {
                  PendingSaleDaoImpl.this.__db.endTransaction();
               }
            } finally {
               PendingSaleDaoImpl.this.__preparedStmtOfMarkSynced.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   /**
    * Differs from markSynced only in the statement used; __preparedStmtOfMarkFailed shows how the
    * flag then affects the two reads.
    */
   public Object markFailed(final String clientId, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = PendingSaleDaoImpl.this.__preparedStmtOfMarkFailed.acquire();
            _stmt.bindString(1, clientId);

            Unit result;
            try {
               PendingSaleDaoImpl.this.__db.beginTransaction();

               try {
                  _stmt.executeUpdateDelete();
                  PendingSaleDaoImpl.this.__db.setTransactionSuccessful();
                  result = Unit.INSTANCE;
               } finally {
                  PendingSaleDaoImpl.this.__db.endTransaction();
               }
            } finally {
               PendingSaleDaoImpl.this.__preparedStmtOfMarkFailed.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   /**
    * The increment happens inside the SQL, so reading and writing attempts both occur in SQLite
    * rather than in Java.
    */
   public Object incrementAttempts(final String clientId, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = PendingSaleDaoImpl.this.__preparedStmtOfIncrementAttempts.acquire();
            _stmt.bindString(1, clientId);

            Unit result;
            try {
               PendingSaleDaoImpl.this.__db.beginTransaction();

               try {
                  _stmt.executeUpdateDelete();
                  PendingSaleDaoImpl.this.__db.setTransactionSuccessful();
                  result = Unit.INSTANCE;
               } finally {
                  PendingSaleDaoImpl.this.__db.endTransaction();
               }
            } finally {
               PendingSaleDaoImpl.this.__preparedStmtOfIncrementAttempts.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   /**
    * Deletes the row for clientId in a transaction; if no row matches, nothing changes and no
    * error is raised.
    */
   public Object deleteById(final String clientId, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = PendingSaleDaoImpl.this.__preparedStmtOfDeleteById.acquire();
            _stmt.bindString(1, clientId);

            Unit result;
            try {
               PendingSaleDaoImpl.this.__db.beginTransaction();

               try {
                  _stmt.executeUpdateDelete();
                  PendingSaleDaoImpl.this.__db.setTransactionSuccessful();
                  result = Unit.INSTANCE;
               } finally {
                  PendingSaleDaoImpl.this.__db.endTransaction();
               }
            } finally {
               PendingSaleDaoImpl.this.__preparedStmtOfDeleteById.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   /**
    * Returns a Flow that Room re-queries whenever pending_sales is written. Each emission counts
    * rows with sent = 0, failed rows included.
    */
   public Flow<Integer> observeCount() {
      // Held for the life of the Flow because the callable re-runs it on each invalidation. It is
      // released in finalize, not after each query.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM pending_sales WHERE sent = 0", 0);
      return CoroutinesRoom.createFlow(this.__db, false, new String[]{"pending_sales"}, new Callable<Integer>() {
         public Integer call() throws Exception {
            Cursor _cursor = DBUtil.query(PendingSaleDaoImpl.this.__db, _statement, false, null);

            Integer _result;
            try {
               Integer _count;
               // COUNT(*) yields one row, so the 0 branch covers only an empty cursor.
               if (_cursor.moveToFirst()) {
                  _count = _cursor.getInt(0);
               } else {
                  _count = 0;
               }

               _result = _count;
            } finally {
               // Only the cursor is closed here; releasing _statement at this point would break
               // the next emission.
               _cursor.close();
            }

            return _result;
         }

         public void finalize() {
            _statement.release();
         }
      });
   }
}

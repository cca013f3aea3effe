package daoimpl;

import G4.L_2;

import L4.d_2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.a_2;

import app.fenvelor.pos.data.local.dao.PendingSaleDao;
import app.fenvelor.pos.data.local.entity.PendingSaleEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import n2.j_2;
import n2.s_2;
import n2.v_2;
import n2.y_2;

import u2.k_2;

import y6.f_2;

/**
 * Room DAO over pending_sales; a row is pending only while synced = 0 and failed = 0.
 */
public final class PendingSaleDaoImpl implements PendingSaleDao {
   public final s_2 __db;
   public final j_2<PendingSaleEntity> __insertionAdapterOfPendingSaleEntity;
   public final y_2 __preparedStmtOfSetSynced;
   public final y_2 __preparedStmtOfSetFailed;
   public final y_2 __preparedStmtOfResetFailed;
   public final y_2 __preparedStmtOfIncrementAttempts;
   public final y_2 __preparedStmtOfDeleteSynced;

   public PendingSaleDaoImpl(final s_2 __db) {
      super();
      this.__db = __db;
      // Placeholder order must match the column list in the SQL exactly, index 1 through 14.
      this.__insertionAdapterOfPendingSaleEntity = new j_2<PendingSaleEntity>(__db) {
         public String e() {
            // ABORT means a duplicate clientId fails the insert instead of replacing the queued
            // sale.
            return "INSERT OR ABORT INTO `pending_sales` (`clientId`,`tenantId`,`employeeId`,`employeeName`,`payload`,`total`,`paymentMethod`,`cashReceived`,`createdAt`,`attempts`,`synced`,`failed`,`customerId`,`customerName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         public void i(k_2 statement, PendingSaleEntity entity) {
            statement.B(1, entity.getClientId());
            statement.B(2, entity.getTenantId());
            statement.B(3, entity.getEmployeeId());
            statement.B(4, entity.getEmployeeName());
            statement.B(5, entity.getPayload());
            statement.L(6, entity.getTotal());
            statement.B(7, entity.getPaymentMethod());
            statement.L(8, entity.getCashReceived());
            statement.Z(9, entity.getCreatedAt());
            statement.Z(10, (long)entity.getAttempts());
            // Booleans are stored as 0 or 1, and reads treat any nonzero value as true.
            statement.Z(11, entity.getSynced() ? 1L : 0L);
            statement.Z(12, entity.getFailed() ? 1L : 0L);
            // customerId and customerName are the only nullable columns and get SQL NULL when
            // absent.
            if (entity.getCustomerId() == null) {
               statement.u0(13);
            } else {
               statement.B(13, entity.getCustomerId());
            }

            if (entity.getCustomerName() == null) {
               statement.u0(14);
            } else {
               statement.B(14, entity.getCustomerName());
            }

         }
      };
      this.__preparedStmtOfSetSynced = new y_2(__db) {
         public String e() {
            return "UPDATE pending_sales SET synced = 1 WHERE clientId = ?";
         }
      };
      this.__preparedStmtOfSetFailed = new y_2(__db) {
         public String e() {
            return "UPDATE pending_sales SET failed = 1 WHERE clientId = ?";
         }
      };
      // Puts every failed row back in the queue with its attempt count cleared, whatever its
      // clientId.
      this.__preparedStmtOfResetFailed = new y_2(__db) {
         public String e() {
            return "UPDATE pending_sales SET failed = 0, attempts = 0 WHERE failed = 1";
         }
      };
      this.__preparedStmtOfIncrementAttempts = new y_2(__db) {
         public String e() {
            // Incremented in SQL, so no read of the current count is needed and two calls add 2.
            return "UPDATE pending_sales SET attempts = attempts + 1 WHERE clientId = ?";
         }
      };
      this.__preparedStmtOfDeleteSynced = new y_2(__db) {
         public String e() {
            // Removes synced rows older than the cutoff; unsynced and failed rows are never
            // deleted here.
            return "DELETE FROM pending_sales WHERE synced = 1 AND createdAt < ?";
         }
      };
   }

   public static final List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   public Object insert(final PendingSaleEntity entity, d_2<? super L_2> $completion) {
      // Runs on Room's write path and suspends until the transaction ends.
      return a_2.c(this.__db, true, new Callable<L_2>() {
         public L_2 call() throws Exception {
            PendingSaleDaoImpl.this.__db.e();

            L_2 result;
            try {
               PendingSaleDaoImpl.this.__insertionAdapterOfPendingSaleEntity.j(entity);
               // Without this mark, the transaction rolls back in the finally block.
               PendingSaleDaoImpl.this.__db.E();
               result = L_2.a;
            } finally {
               PendingSaleDaoImpl.this.__db.i();
            }

            return result;
         }
      }, $completion);
   }

   public Object getAllPending(d_2<? super List<PendingSaleEntity>> $completion) {
      // Oldest first, so sales are replayed in the order they were made.
      final v_2 _statement = v_2.d("SELECT * FROM pending_sales WHERE synced = 0 AND failed = 0 ORDER BY createdAt ASC", 0);
      // Cancelling the calling coroutine cancels the query through this signal.
      final CancellationSignal _cancellationSignal = r2.b_2.a();
      return a_2.b(this.__db, false, _cancellationSignal, new Callable<List<PendingSaleEntity>>() {
         public List<PendingSaleEntity> call() throws Exception {
            Cursor _cursor = r2.b_2.c(PendingSaleDaoImpl.this.__db, _statement, false, (CancellationSignal)null);

            List<PendingSaleEntity> _result;
            try {
               int _cursorIndexOfClientId = r2.a_2.d(_cursor, "clientId");
               int _cursorIndexOfTenantId = r2.a_2.d(_cursor, "tenantId");
               int _cursorIndexOfEmployeeId = r2.a_2.d(_cursor, "employeeId");
               int _cursorIndexOfEmployeeName = r2.a_2.d(_cursor, "employeeName");
               int _cursorIndexOfPayload = r2.a_2.d(_cursor, "payload");
               int _cursorIndexOfTotal = r2.a_2.d(_cursor, "total");
               int _cursorIndexOfPaymentMethod = r2.a_2.d(_cursor, "paymentMethod");
               int _cursorIndexOfCashReceived = r2.a_2.d(_cursor, "cashReceived");
               int _cursorIndexOfCreatedAt = r2.a_2.d(_cursor, "createdAt");
               int _cursorIndexOfAttempts = r2.a_2.d(_cursor, "attempts");
               int _cursorIndexOfSynced = r2.a_2.d(_cursor, "synced");
               int _cursorIndexOfFailed = r2.a_2.d(_cursor, "failed");
               int _cursorIndexOfCustomerId = r2.a_2.d(_cursor, "customerId");
               int _cursorIndexOfCustomerName = r2.a_2.d(_cursor, "customerName");
               // Sized from the row count, so an empty queue gives an empty list, not null.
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
                  boolean _synced = _cursor.getInt(_cursorIndexOfSynced) != 0;
                  boolean _failed = _cursor.getInt(_cursorIndexOfFailed) != 0;

                  String _customerId;
                  // isNull checks keep a NULL customer as Java null, not an empty string.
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

                  PendingSaleEntity _item = new PendingSaleEntity(_clientId, _tenantId, _employeeId, _employeeName, _payload, _total, _paymentMethod, _cashReceived, _createdAt, _attempts, _synced, _failed, _customerId, _customerName);
                  _result.add(_item);
               }
            } finally {
               // Cursor and statement are released even if a column read throws.
               _cursor.close();
               _statement.i();
            }

            return _result;
         }
      }, $completion);
   }

   public Object markSynced(final String clientId, d_2<? super L_2> $completion) {
      return a_2.c(this.__db, true, new Callable<L_2>() {
         public L_2 call() throws Exception {
            // The shared statement is acquired here and must go back via h() in the finally, or
            // later calls cannot reuse it.
            k_2 _stmt = PendingSaleDaoImpl.this.__preparedStmtOfSetSynced.b();
            _stmt.B(1, clientId);

            L_2 result;
            try {
               PendingSaleDaoImpl.this.__db.e();

               try {
                  _stmt.I();
                  // Marks success; an exception in I() skips this, so the update is rolled back.
                  PendingSaleDaoImpl.this.__db.E();
                  result = L_2.a;
               } finally {
                  PendingSaleDaoImpl.this.__db.i();
               }
            } finally {
               // Release happens after the transaction ends, whether it committed or not.
               PendingSaleDaoImpl.this.__preparedStmtOfSetSynced.h(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   /**
    * An unmatched clientId updates no rows and raises no error.
    */
   public Object markFailed(final String clientId, d_2<? super L_2> $completion) {
      return a_2.c(this.__db, true, new Callable<L_2>() {
         public L_2 call() throws Exception {
            k_2 _stmt = PendingSaleDaoImpl.this.__preparedStmtOfSetFailed.b();
            _stmt.B(1, clientId);

            L_2 result;
            try {
               PendingSaleDaoImpl.this.__db.e();

               try {
                  _stmt.I();
                  PendingSaleDaoImpl.this.__db.E();
                  result = L_2.a;
               } finally {
                  PendingSaleDaoImpl.this.__db.i();
               }
            } finally {
               PendingSaleDaoImpl.this.__preparedStmtOfSetFailed.h(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   /**
    * Same pattern as markSynced: bind, run in a transaction, then release the statement.
    */
   public Object incrementAttempts(final String clientId, d_2<? super L_2> $completion) {
      return a_2.c(this.__db, true, new Callable<L_2>() {
         public L_2 call() throws Exception {
            k_2 _stmt = PendingSaleDaoImpl.this.__preparedStmtOfIncrementAttempts.b();
            _stmt.B(1, clientId);

            L_2 result;
            try {
               PendingSaleDaoImpl.this.__db.e();

               try {
                  _stmt.I();
                  PendingSaleDaoImpl.this.__db.E();
                  result = L_2.a;
               } finally {
                  PendingSaleDaoImpl.this.__db.i();
               }
            } finally {
               PendingSaleDaoImpl.this.__preparedStmtOfIncrementAttempts.h(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   /**
    * Re-runs the count each time pending_sales changes and emits the new value.
    */
   public f_2<Integer> observeCount() {
      final v_2 _statement = v_2.d("SELECT COUNT(*) FROM pending_sales WHERE synced = 0 AND failed = 0", 0);
      // The table name list is what triggers re-querying; a query on other tables would need them
      // listed.
      return a_2.a(this.__db, false, new String[]{"pending_sales"}, new Callable<Integer>() {
         public Integer call() throws Exception {
            Cursor _cursor = r2.b_2.c(PendingSaleDaoImpl.this.__db, _statement, false, (CancellationSignal)null);

            Integer _result;
            try {
               Integer _count;
               // A COUNT query returns one row; the 0 fallback covers an empty cursor anyway.
               if (_cursor.moveToFirst()) {
                  _count = _cursor.getInt(0);
               } else {
                  _count = 0;
               }

               _result = _count;
            } finally {
               _cursor.close();
            }

            return _result;
         }

         // The statement is reused across re-runs, so it is released only when the callable is
         // finalized, not after each query.
         public void finalize() {
            _statement.i();
         }
      });
   }
}

/*
 * Stores purchase records in the PurchaseModel table through Room, keyed by the text orderId:
 * acknowledgement flag, package name, state, time, product id and token. The constructor prepares
 * an insert-or-replace adapter, a delete-by-orderId adapter and a reused delete-all statement on
 * one RoomDatabase, and each write runs in its own transaction. getAll and loadAllByIds read rows
 * into fresh PurchaseModel objects with the same column mapping. NULL stays null, the acknowledged
 * integer becomes a Boolean, and purchaseTime is read as a long. loadAllByIds builds its SQL at
 * call time because the number of IN placeholders depends on the array length.
 */
package com.daltetia.greece.interfaces;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.daltetia.greece.model.PurchaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-backed PurchaseModelDao over the PurchaseModel table (primary key orderId).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseModelDao_Impl implements PurchaseModelDao {
  // Database shared by every adapter, statement and transaction below.
  private final RoomDatabase __db;

  // Full-row writer; OR REPLACE makes a second insert with the same orderId overwrite the first
  // row.
  private final EntityInsertionAdapter<PurchaseModel> __insertionAdapterOfPurchaseModel;

  // Removes the row whose orderId equals the model's orderId.
  private final EntityDeletionOrUpdateAdapter<PurchaseModel> __deletionAdapterOfPurchaseModel;

  // Compiled once and reused by each deleteAll; every acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PurchaseModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchaseModel = new EntityInsertionAdapter<PurchaseModel>(__db) {
      @Override
      public String createQuery() {
        // Bind positions follow this column list: 1 acknowledged, 2 packageName, 3 purchaseState,
        // 4 purchaseTime, 5 productId, 6 orderId, 7 purchaseToken.
        return "INSERT OR REPLACE INTO `PurchaseModel` (`acknowledged`,`packageName`,`purchaseState`,`purchaseTime`,`productId`,`orderId`,`purchaseToken`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseModel value) {
        // acknowledged is stored as an integer: true binds 1, false binds 0 and null binds NULL.
        final Integer _tmp;
        if (value.getAcknowledged() == null) {
          _tmp = null;
        } else {
          _tmp = value.getAcknowledged() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        if (value.getPurchaseState() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getPurchaseState());
        }
        // purchaseTime is bound as a long and read back with getLong, so values beyond int range,
        // such as 5,000,000,000, survive the round trip.
        if (value.getPurchaseTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getPurchaseTime());
        }
        if (value.getProductId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProductId());
        }
        // orderId is the key that deletes match on; a null one is stored as NULL.
        if (value.getOrderId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrderId());
        }
        if (value.getPurchaseToken() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPurchaseToken());
        }
      }
    };
    this.__deletionAdapterOfPurchaseModel = new EntityDeletionOrUpdateAdapter<PurchaseModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PurchaseModel` WHERE `orderId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseModel value) {
        // A null orderId binds NULL, which equals nothing in SQL, so such a model deletes no row.
        if (value.getOrderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOrderId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PurchaseModel";
        return _query;
      }
    };
  }

  @Override
  public List<PurchaseModel> getAll() {
    final String _sql = "SELECT * FROM PurchaseModel";
    // Pooled query with no arguments, returned to the pool by release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name before the loop; a missing column throws.
      final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "acknowledged");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfPurchaseState = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseState");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
      // Capacity comes from the row count; an empty table gives an empty, non-null list.
      final List<PurchaseModel> _result = new ArrayList<PurchaseModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PurchaseModel _item;
        _item = new PurchaseModel();
        final Integer _tmpAcknowledged;
        if (_cursor.isNull(_cursorIndexOfAcknowledged)) {
          _tmpAcknowledged = null;
        } else {
          _tmpAcknowledged = _cursor.getInt(_cursorIndexOfAcknowledged);
        }
        final Boolean _tmpAcknowledged_1;
        if (_tmpAcknowledged == null) {
          _tmpAcknowledged_1 = null;
        } else {
          // Any nonzero integer, such as 1 or 2, reads as true and 0 reads as false; NULL was
          // already kept as null above.
          _tmpAcknowledged_1 = _tmpAcknowledged != 0;
        }
        _item.setAcknowledged(_tmpAcknowledged_1);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        // Read with getInt only after an isNull check, so a NULL state stays null.
        final Integer _tmpPurchaseState;
        if (_cursor.isNull(_cursorIndexOfPurchaseState)) {
          _tmpPurchaseState = null;
        } else {
          _tmpPurchaseState = _cursor.getInt(_cursorIndexOfPurchaseState);
        }
        _item.setPurchaseState(_tmpPurchaseState);
        final Long _tmpPurchaseTime;
        if (_cursor.isNull(_cursorIndexOfPurchaseTime)) {
          _tmpPurchaseTime = null;
        } else {
          // getLong keeps the full 64-bit time, matching the bindLong on insert.
          _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        }
        _item.setPurchaseTime(_tmpPurchaseTime);
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        _item.setProductId(_tmpProductId);
        final String _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        }
        _item.setOrderId(_tmpOrderId);
        final String _tmpPurchaseToken;
        if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
          _tmpPurchaseToken = null;
        } else {
          _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        }
        _item.setPurchaseToken(_tmpPurchaseToken);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PurchaseModel> loadAllByIds(final int[] orderId) {
    // The SQL is assembled per call because the IN list needs one placeholder per array element.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM PurchaseModel WHERE orderId IN (");
    // Reading length throws on a null array. An empty array leaves the IN list empty, so the query
    // matches no rows and an empty list is returned.
    final int _inputSize = orderId.length;
    // Appends n comma-separated question marks, so an array of 3 ids gives IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the array length, since no other parameters come before the list.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the ids in array order at positions 1 to n, so position k holds orderId[k-1].
    for (int _item : orderId) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "acknowledged");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfPurchaseState = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseState");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
      // The mapping below repeats getAll column for column, so a change to one must be made in
      // both.
      final List<PurchaseModel> _result = new ArrayList<PurchaseModel>(_cursor.getCount());
      // Rows come back in the order SQLite returns them, not in the order of the id array. Ids
      // that match nothing are simply absent.
      while (_cursor.moveToNext()) {
        final PurchaseModel _item_1;
        _item_1 = new PurchaseModel();
        final Integer _tmpAcknowledged;
        if (_cursor.isNull(_cursorIndexOfAcknowledged)) {
          _tmpAcknowledged = null;
        } else {
          _tmpAcknowledged = _cursor.getInt(_cursorIndexOfAcknowledged);
        }
        final Boolean _tmpAcknowledged_1;
        if (_tmpAcknowledged == null) {
          _tmpAcknowledged_1 = null;
        } else {
          _tmpAcknowledged_1 = _tmpAcknowledged != 0;
        }
        _item_1.setAcknowledged(_tmpAcknowledged_1);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item_1.setPackageName(_tmpPackageName);
        final Integer _tmpPurchaseState;
        if (_cursor.isNull(_cursorIndexOfPurchaseState)) {
          _tmpPurchaseState = null;
        } else {
          _tmpPurchaseState = _cursor.getInt(_cursorIndexOfPurchaseState);
        }
        _item_1.setPurchaseState(_tmpPurchaseState);
        final Long _tmpPurchaseTime;
        if (_cursor.isNull(_cursorIndexOfPurchaseTime)) {
          _tmpPurchaseTime = null;
        } else {
          _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        }
        _item_1.setPurchaseTime(_tmpPurchaseTime);
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        _item_1.setProductId(_tmpProductId);
        final String _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        }
        _item_1.setOrderId(_tmpOrderId);
        final String _tmpPurchaseToken;
        if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
          _tmpPurchaseToken = null;
        } else {
          _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        }
        _item_1.setPurchaseToken(_tmpPurchaseToken);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final PurchaseModel featuredModel) {
    // Room check that throws if this blocking write comes from a coroutine context belonging to a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchaseModel.insert(featuredModel);
      // Skipped if the insert throws, in which case endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PurchaseModel manageCards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row matching the model's orderId; finding no match is not an error.
      __deletionAdapterOfPurchaseModel.handle(manageCards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction, so the shared statement
    // is returned even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // No converters are needed, because every column maps to a Boolean, Integer, Long or String
  // field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

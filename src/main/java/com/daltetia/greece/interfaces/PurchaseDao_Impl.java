/*
 * Caches billing library Purchase objects in the CachedPurchase table through Room. On write, one
 * PurchaseTypeConverter instance turns each Purchase into text, and on read it parses that text
 * back. Inserts use INSERT OR REPLACE with an id of 0 turned into NULL, deletes match on id, and
 * deleteAll empties the table through a reused statement. Every write runs in its own transaction,
 * and insert(Purchase...) wraps the interface's default insert logic in one transaction.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.Purchase;
import com.daltetia.greece.model.CachedPurchase;
import com.daltetia.greece.model.PurchaseTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-backed PurchaseDao over the CachedPurchase table. The billing Purchase is stored
 * as text through PurchaseTypeConverter; id is generated on insert.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseDao_Impl implements PurchaseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CachedPurchase> __insertionAdapterOfCachedPurchase;

  // One converter instance, used both to serialise data in bind and to rebuild Purchase objects in
  // getPurchases.
  private final PurchaseTypeConverter __purchaseTypeConverter = new PurchaseTypeConverter();

  private final EntityDeletionOrUpdateAdapter<CachedPurchase> __deletionAdapterOfCachedPurchase;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachedPurchase = new EntityInsertionAdapter<CachedPurchase>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so a new id is generated. Any other id, such as
        // 7, overwrites the row with id 7 through OR REPLACE.
        return "INSERT OR REPLACE INTO `CachedPurchase` (`data`,`id`) VALUES (?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedPurchase value) {
        // Stores the converter's text for the Purchase; a null result is stored as NULL.
        final String _tmp = __purchaseTypeConverter.toString(value.getData());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // id is bound with no null check; a value of 0 is the one the SQL turns into NULL.
        stmt.bindLong(2, value.getId());
      }
    };
    this.__deletionAdapterOfCachedPurchase = new EntityDeletionOrUpdateAdapter<CachedPurchase>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CachedPurchase` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedPurchase value) {
        // Matches the row by id alone; the data column plays no part in the delete.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CachedPurchase";
        return _query;
      }
    };
  }

  @Override
  public List<CachedPurchase> getPurchases() {
    final String _sql = "SELECT * FROM CachedPurchase";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<CachedPurchase> _result = new ArrayList<CachedPurchase>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CachedPurchase _item;
        final Purchase _tmpData;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfData);
        }
        // The converter receives null when the column is NULL, and its result becomes the
        // constructor argument.
        _tmpData = __purchaseTypeConverter.toPurchase(_tmp);
        _item = new CachedPurchase(_tmpData);
        final int _tmpId;
        // id is read with getInt and no isNull check, then set after construction.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final CachedPurchase purchase) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Single-row write inside its own transaction; a throw skips setTransactionSuccessful, and
      // endTransaction rolls back.
      __insertionAdapterOfCachedPurchase.insert(purchase);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final Purchase... purchases) {
    __db.beginTransaction();
    try {
      // The interface's default insert body runs inside this one transaction, so the writes it
      // makes through this DAO commit together or are all rolled back if it throws.
      PurchaseDao.DefaultImpls.insert(PurchaseDao_Impl.this, purchases);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CachedPurchase... purchases) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All given purchases are deleted in one transaction; an empty array deletes nothing.
      __deletionAdapterOfCachedPurchase.handleMultiple(purchases);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and returned in finally after it ends.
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

  // Returns no converters; the PurchaseTypeConverter used here is constructed by this class
  // itself.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

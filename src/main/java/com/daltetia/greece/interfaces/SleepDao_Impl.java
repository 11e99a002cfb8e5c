/*
 * Maps SleepModel objects to rows of the SleepModel table and back, using Room's statement helpers
 * on one RoomDatabase. The constructor builds three reusable statements (insert-or-replace, delete
 * by sleepId, delete everything), and the write methods run them inside a transaction. The read
 * methods build a pooled query, run it through DBUtil and copy each cursor row into a new
 * SleepModel by column name. The thirteen columns are listed once in the insert SQL and again in
 * each read loop, so a schema change has to touch all three places.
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

import com.daltetia.greece.model.SleepModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no mutable state of its own: every call goes through the shared database and the three
 * statement helpers built once in the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SleepDao_Impl implements SleepDao {
  // All transactions, queries and statement helpers in this class run against this one database.
  private final RoomDatabase __db;

  // Writes a whole SleepModel and replaces any clashing row; used only by insertAll.
  private final EntityInsertionAdapter<SleepModel> __insertionAdapterOfSleepModel;

  // Deletes the row whose sleepId matches the given model; used only by delete.
  private final EntityDeletionOrUpdateAdapter<SleepModel> __deletionAdapterOfSleepModel;

  // Compiled once and then reused: each deleteAll call must acquire it and release it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only stores the database and builds the helpers here; no SQL runs until a DAO method is
  // called.
  public SleepDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSleepModel = new EntityInsertionAdapter<SleepModel>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, SQLite first removes any existing row that clashes with the new one on
        // a unique or primary key column, then inserts. Saving a model whose key already exists
        // therefore overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `SleepModel` (`sleepId`,`title`,`subTitle`,`audioType`,`paidFree`,`audioFile`,`minute`,`second`,`imageFile`,`fetured`,`home`,`timer`,`displayOnHome`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepModel value) {
        if (value.getSleepId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getSleepId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getSubTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubTitle());
        }
        if (value.getAudioType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAudioType());
        }
        if (value.getPaidFree() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPaidFree());
        }
        if (value.getAudioFile() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAudioFile());
        }
        if (value.getMinute() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMinute());
        }
        if (value.getSecond() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSecond());
        }
        if (value.getImageFile() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImageFile());
        }
        if (value.getFetured() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getFetured());
        }
        if (value.getHome() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getHome());
        }
        // Timer is a nullable Boolean stored as an integer with three states: true becomes 1,
        // false becomes 0 and null stays NULL.
        final Integer _tmp;
        if (value.getTimer() == null) {
          _tmp = null;
        } else {
          _tmp = value.getTimer() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp);
        }
        // displayOnHome is treated as a primitive boolean and always bound, as 1 or 0, so it is
        // never written as NULL.
        final int _tmp_1 = value.getDisplayOnHome() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
      }
    };
    this.__deletionAdapterOfSleepModel = new EntityDeletionOrUpdateAdapter<SleepModel>(__db) {
      @Override
      public String createQuery() {
        // In SQL a comparison with NULL is never true, so a model whose sleepId is null matches no
        // row and nothing is deleted.
        return "DELETE FROM `SleepModel` WHERE `sleepId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepModel value) {
        if (value.getSleepId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getSleepId());
        }
      }
    };
    // The SQL names the table in lower case; SQLite table names are case-insensitive, so this is
    // the same table the insert writes to.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sleepmodel";
        return _query;
      }
    };
  }

  // Inserts one model. If the insert throws, setTransactionSuccessful is skipped and
  // endTransaction in the finally block rolls the write back.
  @Override
  public void insertAll(final SleepModel sleepModel) {
    // Room throws here if the call runs inside a suspending (coroutine) transaction, where this
    // blocking path must not be used.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSleepModel.insert(sleepModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Matches the row by the model's sleepId only; the other fields of the argument play no part in
  // the delete.
  @Override
  public void delete(final SleepModel sleepModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSleepModel.handle(sleepModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the table in one statement, inside a transaction so a failure leaves the table
  // unchanged.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the finally block
    // after endTransaction. The shared statement is therefore handed back even when the delete
    // throws.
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

  // Returns every row in table order and never returns null; an empty table gives an empty list.
  @Override
  public List<SleepModel> getAll() {
    final String _sql = "SELECT * FROM sleepModel";
    // Takes a pooled query object with zero arguments; it must go back to the pool through release
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument tells Room the results need no sorting step, and null means the query has
    // no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. If any column is missing
      // this throws, before any row is read.
      final int _cursorIndexOfSleepId = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfAudioType = CursorUtil.getColumnIndexOrThrow(_cursor, "audioType");
      final int _cursorIndexOfPaidFree = CursorUtil.getColumnIndexOrThrow(_cursor, "paidFree");
      final int _cursorIndexOfAudioFile = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFile");
      final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
      final int _cursorIndexOfSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "second");
      final int _cursorIndexOfImageFile = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFile");
      final int _cursorIndexOfFetured = CursorUtil.getColumnIndexOrThrow(_cursor, "fetured");
      final int _cursorIndexOfHome = CursorUtil.getColumnIndexOrThrow(_cursor, "home");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfDisplayOnHome = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOnHome");
      // The row count presizes the list, so adding the rows never has to grow the array.
      final List<SleepModel> _result = new ArrayList<SleepModel>(_cursor.getCount());
      // Each row yields a fresh SleepModel filled field by field through its setters, so the
      // returned objects share no state.
      while (_cursor.moveToNext()) {
        final SleepModel _item;
        _item = new SleepModel();
        final Integer _tmpSleepId;
        // The isNull check comes first because getInt on a NULL column cannot express null;
        // without it a NULL id would come back as a number instead of null.
        if (_cursor.isNull(_cursorIndexOfSleepId)) {
          _tmpSleepId = null;
        } else {
          _tmpSleepId = _cursor.getInt(_cursorIndexOfSleepId);
        }
        _item.setSleepId(_tmpSleepId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpSubTitle;
        if (_cursor.isNull(_cursorIndexOfSubTitle)) {
          _tmpSubTitle = null;
        } else {
          _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        }
        _item.setSubTitle(_tmpSubTitle);
        final String _tmpAudioType;
        if (_cursor.isNull(_cursorIndexOfAudioType)) {
          _tmpAudioType = null;
        } else {
          _tmpAudioType = _cursor.getString(_cursorIndexOfAudioType);
        }
        _item.setAudioType(_tmpAudioType);
        final String _tmpPaidFree;
        if (_cursor.isNull(_cursorIndexOfPaidFree)) {
          _tmpPaidFree = null;
        } else {
          _tmpPaidFree = _cursor.getString(_cursorIndexOfPaidFree);
        }
        _item.setPaidFree(_tmpPaidFree);
        final String _tmpAudioFile;
        if (_cursor.isNull(_cursorIndexOfAudioFile)) {
          _tmpAudioFile = null;
        } else {
          _tmpAudioFile = _cursor.getString(_cursorIndexOfAudioFile);
        }
        _item.setAudioFile(_tmpAudioFile);
        final String _tmpMinute;
        if (_cursor.isNull(_cursorIndexOfMinute)) {
          _tmpMinute = null;
        } else {
          _tmpMinute = _cursor.getString(_cursorIndexOfMinute);
        }
        _item.setMinute(_tmpMinute);
        final String _tmpSecond;
        if (_cursor.isNull(_cursorIndexOfSecond)) {
          _tmpSecond = null;
        } else {
          _tmpSecond = _cursor.getString(_cursorIndexOfSecond);
        }
        _item.setSecond(_tmpSecond);
        final String _tmpImageFile;
        if (_cursor.isNull(_cursorIndexOfImageFile)) {
          _tmpImageFile = null;
        } else {
          _tmpImageFile = _cursor.getString(_cursorIndexOfImageFile);
        }
        _item.setImageFile(_tmpImageFile);
        final Integer _tmpFetured;
        if (_cursor.isNull(_cursorIndexOfFetured)) {
          _tmpFetured = null;
        } else {
          _tmpFetured = _cursor.getInt(_cursorIndexOfFetured);
        }
        _item.setFetured(_tmpFetured);
        final Integer _tmpHome;
        if (_cursor.isNull(_cursorIndexOfHome)) {
          _tmpHome = null;
        } else {
          _tmpHome = _cursor.getInt(_cursorIndexOfHome);
        }
        _item.setHome(_tmpHome);
        // Reverses the three-state encoding used in bind: NULL gives null, 0 gives false, and any
        // other integer gives true (2, for example, reads as true).
        final Integer _tmpTimer;
        if (_cursor.isNull(_cursorIndexOfTimer)) {
          _tmpTimer = null;
        } else {
          _tmpTimer = _cursor.getInt(_cursorIndexOfTimer);
        }
        final Boolean _tmpTimer_1;
        if (_tmpTimer == null) {
          _tmpTimer_1 = null;
        } else {
          _tmpTimer_1 = _tmpTimer != 0;
        }
        _item.setTimer(_tmpTimer_1);
        // No isNull check here: the stored value is read straight as an int, and only 0 becomes
        // false.
        final boolean _tmpDisplayOnHome;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisplayOnHome);
        _tmpDisplayOnHome = _tmp != 0;
        _item.setDisplayOnHome(_tmpDisplayOnHome);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, and both happen on
      // every path, including a mapping exception.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the rows whose sleepId is one of the given ids, in whatever order the database yields
  // them. A null array throws a NullPointerException when its length is read. An id that appears
  // twice still returns its row only once, because IN matches each row once.
  @Override
  public List<SleepModel> loadAllByIds(final int[] sleepId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM sleepModel WHERE sleepId IN (");
    final int _inputSize = sleepId.length;
    // Appends one placeholder per id, separated by commas. For ids {3, 7} the SQL becomes "SELECT
    // * FROM sleepModel WHERE sleepId IN (?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The query has no fixed arguments, so the argument count is just the number of ids.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Arguments are bound from index 1 in array order: for {3, 7}, 3 goes to index 1 and 7 to
    // index 2, matching the placeholders left to right.
    int _argIndex = 1;
    for (int _item : sleepId) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // The ids are bound before the transaction check and the query; the mapping below then works
    // the same way as in getAll.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSleepId = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfAudioType = CursorUtil.getColumnIndexOrThrow(_cursor, "audioType");
      final int _cursorIndexOfPaidFree = CursorUtil.getColumnIndexOrThrow(_cursor, "paidFree");
      final int _cursorIndexOfAudioFile = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFile");
      final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
      final int _cursorIndexOfSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "second");
      final int _cursorIndexOfImageFile = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFile");
      final int _cursorIndexOfFetured = CursorUtil.getColumnIndexOrThrow(_cursor, "fetured");
      final int _cursorIndexOfHome = CursorUtil.getColumnIndexOrThrow(_cursor, "home");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfDisplayOnHome = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOnHome");
      final List<SleepModel> _result = new ArrayList<SleepModel>(_cursor.getCount());
      // Builds each row with the same null checks and Boolean conversions as getAll, so both
      // methods return models in the same form.
      while (_cursor.moveToNext()) {
        final SleepModel _item_1;
        _item_1 = new SleepModel();
        final Integer _tmpSleepId;
        if (_cursor.isNull(_cursorIndexOfSleepId)) {
          _tmpSleepId = null;
        } else {
          _tmpSleepId = _cursor.getInt(_cursorIndexOfSleepId);
        }
        _item_1.setSleepId(_tmpSleepId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item_1.setTitle(_tmpTitle);
        final String _tmpSubTitle;
        if (_cursor.isNull(_cursorIndexOfSubTitle)) {
          _tmpSubTitle = null;
        } else {
          _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        }
        _item_1.setSubTitle(_tmpSubTitle);
        final String _tmpAudioType;
        if (_cursor.isNull(_cursorIndexOfAudioType)) {
          _tmpAudioType = null;
        } else {
          _tmpAudioType = _cursor.getString(_cursorIndexOfAudioType);
        }
        _item_1.setAudioType(_tmpAudioType);
        final String _tmpPaidFree;
        if (_cursor.isNull(_cursorIndexOfPaidFree)) {
          _tmpPaidFree = null;
        } else {
          _tmpPaidFree = _cursor.getString(_cursorIndexOfPaidFree);
        }
        _item_1.setPaidFree(_tmpPaidFree);
        final String _tmpAudioFile;
        if (_cursor.isNull(_cursorIndexOfAudioFile)) {
          _tmpAudioFile = null;
        } else {
          _tmpAudioFile = _cursor.getString(_cursorIndexOfAudioFile);
        }
        _item_1.setAudioFile(_tmpAudioFile);
        final String _tmpMinute;
        if (_cursor.isNull(_cursorIndexOfMinute)) {
          _tmpMinute = null;
        } else {
          _tmpMinute = _cursor.getString(_cursorIndexOfMinute);
        }
        _item_1.setMinute(_tmpMinute);
        final String _tmpSecond;
        if (_cursor.isNull(_cursorIndexOfSecond)) {
          _tmpSecond = null;
        } else {
          _tmpSecond = _cursor.getString(_cursorIndexOfSecond);
        }
        _item_1.setSecond(_tmpSecond);
        final String _tmpImageFile;
        if (_cursor.isNull(_cursorIndexOfImageFile)) {
          _tmpImageFile = null;
        } else {
          _tmpImageFile = _cursor.getString(_cursorIndexOfImageFile);
        }
        _item_1.setImageFile(_tmpImageFile);
        final Integer _tmpFetured;
        if (_cursor.isNull(_cursorIndexOfFetured)) {
          _tmpFetured = null;
        } else {
          _tmpFetured = _cursor.getInt(_cursorIndexOfFetured);
        }
        _item_1.setFetured(_tmpFetured);
        final Integer _tmpHome;
        if (_cursor.isNull(_cursorIndexOfHome)) {
          _tmpHome = null;
        } else {
          _tmpHome = _cursor.getInt(_cursorIndexOfHome);
        }
        _item_1.setHome(_tmpHome);
        final Integer _tmpTimer;
        if (_cursor.isNull(_cursorIndexOfTimer)) {
          _tmpTimer = null;
        } else {
          _tmpTimer = _cursor.getInt(_cursorIndexOfTimer);
        }
        final Boolean _tmpTimer_1;
        if (_tmpTimer == null) {
          _tmpTimer_1 = null;
        } else {
          _tmpTimer_1 = _tmpTimer != 0;
        }
        _item_1.setTimer(_tmpTimer_1);
        final boolean _tmpDisplayOnHome;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDisplayOnHome);
        _tmpDisplayOnHome = _tmp_1 != 0;
        _item_1.setDisplayOnHome(_tmpDisplayOnHome);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, meaning this class needs no type-converter classes: its only non-native
  // type, Boolean, is converted inline in bind and in the read loops.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

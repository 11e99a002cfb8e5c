/*
 * Persists and reads LessonHomeModel rows in one SQLite table through androidx.room's
 * RoomDatabase, implementing LessionHomeDao. The constructor builds three reusable write
 * statements bound to the same database: an insert-or-replace adapter, a delete-by-lessonId
 * adapter and a shared delete-all statement. Each write method runs its statement inside its own
 * transaction. The three read methods build a SELECT, run it with DBUtil.query, turn each cursor
 * row into a new LessonHomeModel by looking up columns by name, and close the cursor and release
 * the query in a finally block. Every public method first asserts that no suspending transaction
 * is active.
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

import com.daltetia.greece.model.LessonHomeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every DAO call maps to exactly one SQL statement on the LessonHomeModel table, so callers get
 * one transaction or one read per call.
 */
@SuppressWarnings("unchecked")
public final class LessionHomeDao_Impl implements LessionHomeDao {
  /**
   * The single database that all adapters, statements and transactions in this class share; it
   * must be open and valid for as long as this object is used.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT once and reuses it for every insertAll call, rebinding all eleven
   * parameters each time.
   */
  private final EntityInsertionAdapter<LessonHomeModel> __insertionAdapterOfLessonHomeModel;

  /**
   * Removes one row matched only by lessonId, so the other fields of the passed model do not
   * affect which row is deleted.
   */
  private final EntityDeletionOrUpdateAdapter<LessonHomeModel> __deletionAdapterOfLessonHomeModel;

  /**
   * Pooled statement that deleteAll must acquire before use and release afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LessionHomeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLessonHomeModel = new EntityInsertionAdapter<LessonHomeModel>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique or primary key overwrites the existing
        // row instead of failing. The column order here fixes the bind indexes 1 to 11 used in
        // bind below.
        return "INSERT OR REPLACE INTO `LessonHomeModel` (`lessonId`,`lessonNo`,`lessonName`,`paidFree`,`audioFile`,`minute`,`second`,`imageFile`,`fetured`,`home`,`downloadId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LessonHomeModel value) {
        // Each getter returns a nullable wrapper, so it is checked before binding. A null value
        // binds SQL NULL, and checking first also avoids a NullPointerException from unboxing. For
        // example, lessonId 7 binds long 7 at index 1.
        if (value.getLessonId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getLessonId());
        }
        if (value.getLessonNo() == null) {
          stmt.bindNull(2);
        } else {
          // Text fields, at indexes 2 to 8, are bound with bindString. lessonNo, minute and second
          // are stored as text, not numbers.
          stmt.bindString(2, value.getLessonNo());
        }
        if (value.getLessonName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLessonName());
        }
        if (value.getPaidFree() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPaidFree());
        }
        if (value.getAudioFile() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAudioFile());
        }
        if (value.getMinute() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMinute());
        }
        if (value.getSecond() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSecond());
        }
        if (value.getImageFile() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageFile());
        }
        if (value.getFetured() == null) {
          stmt.bindNull(9);
        } else {
          // fetured, home and downloadId are numeric and are bound as longs at indexes 9, 10 and
          // 11.
          stmt.bindLong(9, value.getFetured());
        }
        if (value.getHome() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getHome());
        }
        if (value.getDownloadId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getDownloadId());
        }
      }
    };
    this.__deletionAdapterOfLessonHomeModel = new EntityDeletionOrUpdateAdapter<LessonHomeModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LessonHomeModel` WHERE `lessonId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LessonHomeModel value) {
        // A null lessonId binds NULL. In SQL, `lessonId = NULL` is never true, so such a model
        // deletes nothing.
        if (value.getLessonId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getLessonId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is removed. SQLite table names are
        // case-insensitive, so lessonHomeModel names the same table as `LessonHomeModel` above.
        final String _query = "DELETE FROM lessonHomeModel";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final LessonHomeModel lessonModel) {
    // Fails fast if called while a suspending transaction is open on this database, before any
    // work starts.
    __db.assertNotSuspendingTransaction();
    // The insert is committed only if setTransactionSuccessful is reached. If insert throws,
    // endTransaction in finally rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLessonHomeModel.insert(lessonModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LessonHomeModel lessonModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted. It is ignored here, so deleting a missing
      // lessonId finishes silently.
      __deletionAdapterOfLessonHomeModel.handle(lessonModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of rows deleted is discarded. An empty table simply commits with zero changes.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<LessonHomeModel> getAll() {
    final String _sql = "SELECT * FROM lessonHomeModel";
    // The query takes no bind arguments, so it is acquired with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name once, before the loop, so the mapping does not depend on the
      // column order of SELECT *. getColumnIndexOrThrow throws if any expected column is missing
      // from the table.
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
      final int _cursorIndexOfLessonNo = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonNo");
      final int _cursorIndexOfLessonName = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonName");
      final int _cursorIndexOfPaidFree = CursorUtil.getColumnIndexOrThrow(_cursor, "paidFree");
      final int _cursorIndexOfAudioFile = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFile");
      final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
      final int _cursorIndexOfSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "second");
      final int _cursorIndexOfImageFile = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFile");
      final int _cursorIndexOfFetured = CursorUtil.getColumnIndexOrThrow(_cursor, "fetured");
      final int _cursorIndexOfHome = CursorUtil.getColumnIndexOrThrow(_cursor, "home");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      // The list is sized to the cursor's row count so that adding every row needs no regrowth.
      final List<LessonHomeModel> _result = new ArrayList<LessonHomeModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LessonHomeModel _item;
        _item = new LessonHomeModel();
        final Integer _tmpLessonId;
        // isNull is checked first so that a stored NULL comes back as a null Integer rather than a
        // number. This keeps null distinct from 0 for lessonId, fetured, home and downloadId.
        if (_cursor.isNull(_cursorIndexOfLessonId)) {
          _tmpLessonId = null;
        } else {
          _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        }
        _item.setLessonId(_tmpLessonId);
        final String _tmpLessonNo;
        if (_cursor.isNull(_cursorIndexOfLessonNo)) {
          _tmpLessonNo = null;
        } else {
          _tmpLessonNo = _cursor.getString(_cursorIndexOfLessonNo);
        }
        _item.setLessonNo(_tmpLessonNo);
        final String _tmpLessonName;
        if (_cursor.isNull(_cursorIndexOfLessonName)) {
          _tmpLessonName = null;
        } else {
          _tmpLessonName = _cursor.getString(_cursorIndexOfLessonName);
        }
        _item.setLessonName(_tmpLessonName);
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
        final Integer _tmpDownloadId;
        if (_cursor.isNull(_cursorIndexOfDownloadId)) {
          _tmpDownloadId = null;
        } else {
          _tmpDownloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        }
        _item.setDownloadId(_tmpDownloadId);
        // Each cursor row yields a fresh model, so entries in the returned list never share state.
        _result.add(_item);
      }
      // An empty table gives an empty list, never null.
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws, so neither
      // leaks.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LessonHomeModel> getAllHome(final int displayOnHome) {
    // `IN (?)` with a single placeholder matches exactly like `home = ?`. Rows whose home is NULL
    // never match any value.
    final String _sql = "SELECT * FROM lessonHomeModel WHERE home IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int is widened to long for binding. For example, displayOnHome 1 returns only rows whose
    // home column holds 1.
    _statement.bindLong(_argIndex, displayOnHome);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The mapping matches getAll column for column. A change to the model's columns has to be
      // made in all three read methods.
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
      final int _cursorIndexOfLessonNo = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonNo");
      final int _cursorIndexOfLessonName = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonName");
      final int _cursorIndexOfPaidFree = CursorUtil.getColumnIndexOrThrow(_cursor, "paidFree");
      final int _cursorIndexOfAudioFile = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFile");
      final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
      final int _cursorIndexOfSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "second");
      final int _cursorIndexOfImageFile = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFile");
      final int _cursorIndexOfFetured = CursorUtil.getColumnIndexOrThrow(_cursor, "fetured");
      final int _cursorIndexOfHome = CursorUtil.getColumnIndexOrThrow(_cursor, "home");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      // The result holds only the filtered rows. When no row matches, the list is empty.
      final List<LessonHomeModel> _result = new ArrayList<LessonHomeModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LessonHomeModel _item;
        _item = new LessonHomeModel();
        final Integer _tmpLessonId;
        if (_cursor.isNull(_cursorIndexOfLessonId)) {
          _tmpLessonId = null;
        } else {
          _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        }
        _item.setLessonId(_tmpLessonId);
        final String _tmpLessonNo;
        if (_cursor.isNull(_cursorIndexOfLessonNo)) {
          _tmpLessonNo = null;
        } else {
          _tmpLessonNo = _cursor.getString(_cursorIndexOfLessonNo);
        }
        _item.setLessonNo(_tmpLessonNo);
        final String _tmpLessonName;
        if (_cursor.isNull(_cursorIndexOfLessonName)) {
          _tmpLessonName = null;
        } else {
          _tmpLessonName = _cursor.getString(_cursorIndexOfLessonName);
        }
        _item.setLessonName(_tmpLessonName);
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
        final Integer _tmpDownloadId;
        if (_cursor.isNull(_cursorIndexOfDownloadId)) {
          _tmpDownloadId = null;
        } else {
          _tmpDownloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        }
        _item.setDownloadId(_tmpDownloadId);
        _result.add(_item);
      }
      // Rows come back in whatever order SQLite returns them, because there is no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LessonHomeModel> loadAllByIds(final int[] lessionIds) {
    // The IN list is built to the array's length because SQL cannot bind an array to a single
    // parameter. A null array throws NullPointerException at lessionIds.length.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM lessonHomeModel WHERE lessonId IN (");
    final int _inputSize = lessionIds.length;
    // One placeholder is written per id. For ids {3, 5, 9} the SQL becomes `lessonId IN (?,?,?)`,
    // and _argCount is 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The acquired query must have at least as many argument slots as there are placeholders, so
    // the same computed count is passed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in array order to indexes 1, 2, 3 and so on. In the example, 3 goes to 1, 5 to
    // 2 and 9 to 3.
    for (int _item : lessionIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // An empty array produces `IN ()`, which SQLite accepts and which matches no rows, so the
    // result is an empty list. Duplicate ids do not repeat rows, because IN tests membership once
    // per row.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The mapping is the same as in getAll: a NULL column becomes null on the model, and any
      // other value is read as int or String.
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
      final int _cursorIndexOfLessonNo = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonNo");
      final int _cursorIndexOfLessonName = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonName");
      final int _cursorIndexOfPaidFree = CursorUtil.getColumnIndexOrThrow(_cursor, "paidFree");
      final int _cursorIndexOfAudioFile = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFile");
      final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
      final int _cursorIndexOfSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "second");
      final int _cursorIndexOfImageFile = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFile");
      final int _cursorIndexOfFetured = CursorUtil.getColumnIndexOrThrow(_cursor, "fetured");
      final int _cursorIndexOfHome = CursorUtil.getColumnIndexOrThrow(_cursor, "home");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final List<LessonHomeModel> _result = new ArrayList<LessonHomeModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LessonHomeModel _item_1;
        _item_1 = new LessonHomeModel();
        final Integer _tmpLessonId;
        if (_cursor.isNull(_cursorIndexOfLessonId)) {
          _tmpLessonId = null;
        } else {
          _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        }
        _item_1.setLessonId(_tmpLessonId);
        final String _tmpLessonNo;
        if (_cursor.isNull(_cursorIndexOfLessonNo)) {
          _tmpLessonNo = null;
        } else {
          _tmpLessonNo = _cursor.getString(_cursorIndexOfLessonNo);
        }
        _item_1.setLessonNo(_tmpLessonNo);
        final String _tmpLessonName;
        if (_cursor.isNull(_cursorIndexOfLessonName)) {
          _tmpLessonName = null;
        } else {
          _tmpLessonName = _cursor.getString(_cursorIndexOfLessonName);
        }
        _item_1.setLessonName(_tmpLessonName);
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
        final Integer _tmpDownloadId;
        if (_cursor.isNull(_cursorIndexOfDownloadId)) {
          _tmpDownloadId = null;
        } else {
          _tmpDownloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        }
        _item_1.setDownloadId(_tmpDownloadId);
        _result.add(_item_1);
      }
      // The order of the list is not tied to the order of lessionIds, and ids with no stored row
      // are simply absent.
      return _result;
    } finally {
      // Cleanup runs whether or not mapping succeeds, returning the cursor and the query to the
      // library.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports that this DAO needs no type converters. Every column is read and written directly as
   * an Integer or a String, so the returned list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

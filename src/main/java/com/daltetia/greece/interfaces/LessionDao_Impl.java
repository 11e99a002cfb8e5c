/*
 * Stores and loads LessonModel rows in one SQLite table through Room. The constructor prepares
 * three reusable statement helpers: an upsert, a delete by lessonId, and a delete of every row.
 * The write methods run those helpers inside a transaction that commits only when the statement
 * returns without throwing. The three read methods each build a query, run it through DBUtil, and
 * copy every cursor row into a new LessonModel, keeping SQL NULL as a null field. Each read hands
 * its cursor and pooled query object back in a finally block, so they are released even when
 * mapping throws.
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

import com.daltetia.greece.model.LessonModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements LessionDao on top of one RoomDatabase. All fields are final and set once in the
 * constructor, so the instance carries no per-call state beyond what its statement helpers hold
 * between uses.
 */
@SuppressWarnings("unchecked")
public final class LessionDao_Impl implements LessionDao {
  /**
   * Database that supplies the connection and transactions for every helper and query below.
   */
  private final RoomDatabase __db;

  /**
   * Helper that binds a LessonModel to the eleven-column upsert; insertAll uses it.
   */
  private final EntityInsertionAdapter<LessonModel> __insertionAdapterOfLessonModel;

  /**
   * Helper that binds only the lessonId of a LessonModel to the delete statement; delete uses it.
   */
  private final EntityDeletionOrUpdateAdapter<LessonModel> __deletionAdapterOfLessonModel;

  /**
   * Reusable statement for deleteAll. It is acquired before each call and released after it, so
   * one compiled statement can be shared across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only wires the helpers to the database and supplies their SQL text; no statement runs here.
   */
  public LessionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLessonModel = new EntityInsertionAdapter<LessonModel>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that collides with an existing row on a unique or primary key
        // replaces that row instead of failing. The column order here fixes the bind positions 1
        // to 11 used in bind below.
        return "INSERT OR REPLACE INTO `LessonModel` (`lessonId`,`lessonNo`,`lessonName`,`paidFree`,`audioFile`,`minute`,`second`,`imageFile`,`fetured`,`home`,`downloadId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LessonModel value) {
        if (value.getLessonId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getLessonId());
        }
        if (value.getLessonNo() == null) {
          stmt.bindNull(2);
        } else {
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
    this.__deletionAdapterOfLessonModel = new EntityDeletionOrUpdateAdapter<LessonModel>(__db) {
      @Override
      public String createQuery() {
        // Removes the row whose lessonId equals the bound value. A null lessonId binds NULL, and
        // because `= NULL` never matches in SQL, nothing is deleted.
        return "DELETE FROM `LessonModel` WHERE `lessonId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LessonModel value) {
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
        // There is no WHERE clause, so every row goes. SQLite table names are case-insensitive, so
        // lessonmodel names the same table as `LessonModel` above.
        final String _query = "DELETE FROM lessonmodel";
        return _query;
      }
    };
  }

  /**
   * Writes one model through the upsert adapter. If insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls the write back.
   */
  @Override
  public void insertAll(final LessonModel lessonModel) {
    // Refuses to run this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLessonModel.insert(lessonModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row matching the model's lessonId. The affected-row count from handle is
   * discarded, so a missing row is not reported.
   */
  @Override
  public void delete(final LessonModel lessonModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLessonModel.handle(lessonModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table inside a transaction and returns the shared statement in all cases.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction. That order returns it to the helper for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, which is ignored; on an empty table it simply removes
      // 0 rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns every row as a new list; an empty table gives an empty list, never null.
   */
  @Override
  public List<LessonModel> getAll() {
    final String _sql = "SELECT * FROM lessonmodel";
    // The query takes 0 arguments. acquire takes a query object from Room's pool, and release in
    // finally gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false and null ask for no copied cursor and no cancellation signal, so the cursor reads
    // straight from the database.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order of
      // SELECT * does not matter. getColumnIndexOrThrow throws if a column is absent, so a schema
      // mismatch fails at once instead of yielding silent nulls.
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
      // The list is presized to the row count so adding rows does not regrow it.
      final List<LessonModel> _result = new ArrayList<LessonModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LessonModel _item;
        _item = new LessonModel();
        final Integer _tmpLessonId;
        // NULL is tested first so that a NULL column stays null in the model instead of being read
        // as a number.
        if (_cursor.isNull(_cursorIndexOfLessonId)) {
          _tmpLessonId = null;
        } else {
          _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        }
        // Each value is set on the model right after it is read. Every column follows this same
        // isNull-then-get pattern, strings through getString and the Integer fields through
        // getInt.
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
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool. Both happen even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose home column equals displayOnHome. For example, 1 returns only rows with
   * home = 1, and rows with a NULL home never match.
   */
  @Override
  public List<LessonModel> getAllHome(final int displayOnHome) {
    final String _sql = "SELECT * FROM lessonmodel WHERE home IN (?)";
    // One placeholder, filled at index 1 because SQLite bind positions start at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, displayOnHome);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-based column lookup and row-to-model mapping as getAll.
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
      // An argument with no matching rows yields an empty list.
      final List<LessonModel> _result = new ArrayList<LessonModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LessonModel _item;
        _item = new LessonModel();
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
      return _result;
    } finally {
      // Releases the cursor and the pooled query even when a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows whose lessonId appears in lessionIds. There is no ORDER BY, so the result
   * order is not tied to the array order, and a duplicated id still matches its row only once. A
   * null array throws when its length is read.
   */
  @Override
  public List<LessonModel> loadAllByIds(final int[] lessionIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM lessonmodel WHERE lessonId IN (");
    final int _inputSize = lessionIds.length;
    // Writes one comma-separated placeholder per id. For example, {3, 5, 9} gives "IN (?,?,?)". An
    // empty array gives "IN ()", which SQLite accepts and which matches no rows.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, so the query object is acquired with exactly as
    // many bind slots as placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds ids in array order to positions 1, 2, 3 and so on. For {3, 5, 9}, position 1 gets 3,
    // position 2 gets 5 and position 3 gets 9.
    for (int _item : lessionIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // The query runs only after every placeholder is bound.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      // Presized from the cursor count, as in the other reads.
      final List<LessonModel> _result = new ArrayList<LessonModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Named _item_1 to stay distinct from the int loop variable _item used for binding above.
        final LessonModel _item_1;
        _item_1 = new LessonModel();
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
      return _result;
    } finally {
      // Cursor first, then the pooled query, on both normal and exceptional exit.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps straight to a String or an Integer, so no type
   * converter is involved.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

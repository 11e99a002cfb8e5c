/*
 * Stores and loads StoryModel rows in a SQLite table through a RoomDatabase, implementing the
 * StoryDao interface. The constructor prepares three reusable write statements: insert-or-replace
 * of a whole row, delete by sleepId, and delete of every row. Each write method runs its statement
 * inside its own transaction, and each method first asserts that it is not inside a suspending
 * transaction. Both read methods run a SELECT, look up column positions by name, then copy every
 * row into a new StoryModel, turning SQL NULL into Java null and stored integers into
 * Booolean-free booleans where the model needs them. The column list in the insert SQL, the bind
 * indexes and the two read loops must be kept in step.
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

import com.daltetia.greece.model.StoryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StoryDao_Impl implements StoryDao {
  // Database shared by every statement and query below; all writes and reads go through its
  // connection and transaction methods.
  private final RoomDatabase __db;

  // Prepared once and reused for each insertAll call; it binds a StoryModel to the fifteen
  // placeholders of the INSERT OR REPLACE statement.
  private final EntityInsertionAdapter<StoryModel> __insertionAdapterOfStoryModel;

  // Prepared once and reused by delete; it matches rows only on sleepId, so the model's other
  // fields play no part in which row is removed.
  private final EntityDeletionOrUpdateAdapter<StoryModel> __deletionAdapterOfStoryModel;

  // Single shared statement for deleteAll; it is acquired and released around each use rather than
  // built per call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public StoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStoryModel = new EntityInsertionAdapter<StoryModel>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used in bind, from sleepId at 1 to
        // fav at 15. Because of OR REPLACE, a new row that clashes with an existing row on a
        // unique or primary key column replaces that row instead of raising a constraint error.
        return "INSERT OR REPLACE INTO `StoryModel` (`sleepId`,`title`,`subTitle`,`audioType`,`paidFree`,`audioFile`,`minute`,`second`,`imageFile`,`fetured`,`home`,`timer`,`downloadId`,`displayOnHome`,`fav`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoryModel value) {
        // Nullable numeric fields are written as SQL NULL when null, otherwise as a long; string
        // fields below follow the same null-or-value rule with bindString.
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
        // timer is a nullable Boolean kept as an integer column with three states: true is written
        // as 1, false as 0, and null as SQL NULL.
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
        if (value.getDownloadId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getDownloadId());
        }
        // displayOnHome and fav are written with no null branch, so each is always stored as 1 or
        // 0; the read loops rely on this and read them without an isNull check.
        final int _tmp_1;
        _tmp_1 = value.getDisplayOnHome() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getFav() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
      }
    };
    this.__deletionAdapterOfStoryModel = new EntityDeletionOrUpdateAdapter<StoryModel>(__db) {
      @Override
      public String createQuery() {
        // Only sleepId is bound. If the model's sleepId is null, SQL NULL is bound, and since NULL
        // = NULL is never true in SQL, no row is deleted.
        return "DELETE FROM `StoryModel` WHERE `sleepId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoryModel value) {
        if (value.getSleepId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getSleepId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The table is named in lower case here and in the SELECTs, while the insert uses
        // StoryModel; SQLite compares table names without regard to case, so both refer to the
        // same table.
        final String _query = "DELETE FROM storymodel";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final StoryModel storyModel) {
    // The transaction makes the insert commit as one unit; setTransactionSuccessful must run
    // before endTransaction, otherwise endTransaction rolls the work back, as happens when insert
    // throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStoryModel.insert(storyModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final StoryModel storyModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the sleepId delete for this one model; if no row matches, nothing changes and
      // no error is raised.
      __deletionAdapterOfStoryModel.handle(storyModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so it goes back to the shared statement even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is returned by executeUpdateDelete but not used, so an already
      // empty table is not reported in any way.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<StoryModel> getAll() {
    final String _sql = "SELECT * FROM storyModel";
    // The query has no placeholders, so it is acquired with an argument count of zero.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found once by name before the loop; getColumnIndexOrThrow throws at
      // once if the table lacks one of these columns, rather than failing partway through the
      // rows.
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
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDisplayOnHome = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOnHome");
      final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
      // The row count is only the starting capacity; an empty table gives an empty list, never
      // null.
      final List<StoryModel> _result = new ArrayList<StoryModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StoryModel _item;
        _item = new StoryModel();
        // Each nullable column is checked with isNull before reading, so a NULL cell gives null in
        // the model rather than a default value from getInt or getString.
        final Integer _tmpSleepId;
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
        // timer is decoded back to three states: NULL gives null, 0 gives false, and any other
        // value, for example 1 or 2, gives true.
        final Boolean _tmpTimer;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfTimer)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfTimer);
        }
        if (_tmp == null) {
          _tmpTimer = null;
        } else {
          _tmpTimer = _tmp != 0;
        }
        _item.setTimer(_tmpTimer);
        final Integer _tmpDownloadId;
        if (_cursor.isNull(_cursorIndexOfDownloadId)) {
          _tmpDownloadId = null;
        } else {
          _tmpDownloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        }
        _item.setDownloadId(_tmpDownloadId);
        // Read without an isNull check because the insert always writes 1 or 0 here; the value is
        // true for any non-zero integer.
        final boolean _tmpDisplayOnHome;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDisplayOnHome);
        _tmpDisplayOnHome = _tmp_1 != 0;
        _item.setDisplayOnHome(_tmpDisplayOnHome);
        final boolean _tmpFav;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp_2 != 0;
        _item.setFav(_tmpFav);
        _result.add(_item);
      }
      // A new list and new model objects are built on every call, so callers may change them
      // without touching the database.
      return _result;
    } finally {
      // The cursor is closed and the query object released in finally, even when mapping a row
      // throws; _statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StoryModel> loadAllByIds(final int[] storyId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM storyModel WHERE sleepId IN (");
    final int _inputSize = storyId.length;
    // With an empty array no placeholders are appended, so the query text ends in "IN ()".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the number of placeholders appended above, so the acquired
    // query has one slot per id.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding starts at 1 because SQL parameter positions are one-based. A repeated id is bound
    // twice, but IN still matches each row only once, so duplicates do not duplicate results. With
    // no ORDER BY, rows come back in no stated order, not in the order of storyId.
    for (int _item : storyId) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same name lookup as in getAll; a missing column throws here before any row is read.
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
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDisplayOnHome = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOnHome");
      final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
      final List<StoryModel> _result = new ArrayList<StoryModel>(_cursor.getCount());
      // The row mapping repeats getAll field for field; a column added to or removed from the
      // table must be changed in both loops and in the insert bind.
      while (_cursor.moveToNext()) {
        final StoryModel _item_1;
        _item_1 = new StoryModel();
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
        // Same three-state timer decode as in getAll: NULL gives null, 0 gives false, anything
        // else gives true.
        final Boolean _tmpTimer;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTimer)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfTimer);
        }
        if (_tmp_1 == null) {
          _tmpTimer = null;
        } else {
          _tmpTimer = _tmp_1 != 0;
        }
        _item_1.setTimer(_tmpTimer);
        final Integer _tmpDownloadId;
        if (_cursor.isNull(_cursorIndexOfDownloadId)) {
          _tmpDownloadId = null;
        } else {
          _tmpDownloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        }
        _item_1.setDownloadId(_tmpDownloadId);
        final boolean _tmpDisplayOnHome;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDisplayOnHome);
        _tmpDisplayOnHome = _tmp_2 != 0;
        _item_1.setDisplayOnHome(_tmpDisplayOnHome);
        final boolean _tmpFav;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp_3 != 0;
        _item_1.setFav(_tmpFav);
        _result.add(_item_1);
      }
      // An id with no matching row simply adds nothing, so the list may be shorter than storyId or
      // empty.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, meaning this DAO declares no type converter classes; every field is
  // mapped by hand with the integer and string conversions above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Stores, deletes and reads SoundModel rows in a SQLite table through a RoomDatabase. The
 * constructor builds three reusable statement holders over the shared database handle: an
 * insert-or-replace adapter, a delete-by-sleepId adapter and a delete-all statement. Each write
 * method runs one of them inside its own transaction. The two read methods build a
 * RoomSQLiteQuery, run it, and map each cursor row into a new SoundModel, turning nullable integer
 * columns back into Integer or Boolean values. Every method checks the transaction state first and
 * frees its cursor and statement in a finally block, so a thrown error does not leak them.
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

import com.daltetia.greece.model.SoundModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SoundDao_Impl implements SoundDao {
  // Database handle shared by all three statement holders and both queries; every method uses it
  // to check transaction state, open and close transactions, and run queries.
  private final RoomDatabase __db;
  // Holds a reusable prepared insert; bind fills its 15 placeholders from one SoundModel each time
  // insert is called.
  private final EntityInsertionAdapter<SoundModel> __insertionAdapterOfSoundModel;
  // Delete adapter that matches rows on sleepId alone, so every other field of the model passed in
  // is ignored.
  private final EntityDeletionOrUpdateAdapter<SoundModel> __deletionAdapterOfSoundModel;
  // Shared statement for clearing the table; deleteAll takes it with acquire and must hand it back
  // with release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds the statement holders over the given database; the methods below must run transactions
  // on that same database for the statements to take part in them.
  public SoundDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSoundModel = new EntityInsertionAdapter<SoundModel>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an existing row that conflicts on a key or unique constraint is removed
        // and this row takes its place instead of the insert failing. Placeholders are filled by
        // position in bind, so this column order and the indexes 1 to 15 used there must stay in
        // step.
        return "INSERT OR REPLACE INTO `SoundModel` (`sleepId`,`title`,`subTitle`,`audioType`,`paidFree`,`audioFile`,`minute`,`second`,`imageFile`,`fetured`,`home`,`timer`,`downloadId`,`displayOnHome`,`fav`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundModel value) {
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
        // The Boolean timer is stored as an integer: true becomes 1, false becomes 0, and null
        // stays NULL so the three states survive a round trip.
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
        // displayOnHome and fav are turned into 1 or 0 with no null branch, so these two columns
        // always receive an integer here.
        final int _tmp_1;
        _tmp_1 = value.getDisplayOnHome() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getFav() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
      }
    };
    this.__deletionAdapterOfSoundModel = new EntityDeletionOrUpdateAdapter<SoundModel>(__db) {
      @Override
      public String createQuery() {
        // If sleepId is null, NULL is bound and the comparison sleepId = NULL is never true in
        // SQL, so no row is deleted.
        return "DELETE FROM `SoundModel` WHERE `sleepId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundModel value) {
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
        // Removes every row. SQLite matches table names without regard to case, so soundmodel
        // names the same table as SoundModel in the insert.
        final String _query = "DELETE FROM soundmodel";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final SoundModel soundModel) {
    // Room check that fails when this thread is inside a suspending transaction, where this
    // blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSoundModel.insert(soundModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SoundModel soundModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is dropped here.
      __deletionAdapterOfSoundModel.handle(soundModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Taken before the transaction opens and handed back only after it ends, in finally, so the
    // shared statement returns to its holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned here is not used; an empty table simply deletes zero
      // rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<SoundModel> getAll() {
    // SELECT * with column indexes looked up by name below, so the physical column order does not
    // matter; getColumnIndexOrThrow throws if any expected column is missing.
    final String _sql = "SELECT * FROM soundModel";
    // No placeholders in this query, so zero arguments are reserved.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDisplayOnHome = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOnHome");
      final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<SoundModel> _result = new ArrayList<SoundModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SoundModel _item;
        final Integer _tmpSleepId;
        // Nullable integer columns are checked with isNull first, because getInt cannot express
        // NULL.
        if (_cursor.isNull(_cursorIndexOfSleepId)) {
          _tmpSleepId = null;
        } else {
          _tmpSleepId = _cursor.getInt(_cursorIndexOfSleepId);
        }
        // The model is built empty and filled one setter per column; each value is read into a
        // local before being set.
        _item = new com.daltetia.greece.model.SoundModel();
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
        // Reverse of the timer mapping in bind: NULL gives null, 0 gives false, and any nonzero
        // value, for example 2, gives true.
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
        final boolean _tmpDisplayOnHome;
        final int _tmp_1;
        // No null check for displayOnHome or fav: the stored integer is compared with zero, so 0
        // reads as false and any other value as true.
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
      return _result;
    } finally {
      // Cursor is closed before the statement is released so the pooled query object can be reused
      // by later calls.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SoundModel> loadAllByIds(final int[] soundId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM soundModel WHERE sleepId IN (");
    final int _inputSize = soundId.length;
    // With an empty array no placeholders are added, giving IN (), which SQLite accepts and which
    // matches no rows, so the result is an empty list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound argument per id and no fixed arguments, so the query object reserves exactly that
    // many slots.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite argument positions start at 1, not 0.
    int _argIndex = 1;
    for (int _item : soundId) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // The check runs after binding but before the query touches the database.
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
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDisplayOnHome = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOnHome");
      final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
      final List<SoundModel> _result = new ArrayList<SoundModel>(_cursor.getCount());
      // Same row mapping as getAll: nullable integers and strings via isNull, timer as a
      // three-state Boolean, displayOnHome and fav as plain 0 or nonzero.
      while(_cursor.moveToNext()) {
        final SoundModel _item_1;
        final Integer _tmpSleepId;
        if (_cursor.isNull(_cursorIndexOfSleepId)) {
          _tmpSleepId = null;
        } else {
          _tmpSleepId = _cursor.getInt(_cursorIndexOfSleepId);
        }
        _item_1 = new com.daltetia.greece.model.SoundModel();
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
        // NULL timer stays null rather than becoming false, keeping the three states written by
        // bind.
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
      // Returned only after every row is mapped; finally still closes the cursor and frees the
      // statement before the caller receives the list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list: no type converters are needed, because the Boolean fields are mapped to
  // and from integers inline in this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

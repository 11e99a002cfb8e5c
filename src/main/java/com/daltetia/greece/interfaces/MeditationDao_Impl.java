/*
 * Stores and reads MeditationModel rows in a Room database, keyed by the integer meditateId. One
 * RoomDatabase handle is shared by three statements built once in the constructor: an
 * insert-or-replace adapter that binds all twelve columns, a delete adapter matched on meditateId,
 * and a parameterless delete of the whole table. getAll and loadAllByIds build a pooled query per
 * call and map each cursor row into a new MeditationModel, converting fav and popUp between Java
 * booleans and SQLite integers. Each write runs in its own transaction. Every method first asserts
 * that the thread is not in a suspending transaction.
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

import com.daltetia.greece.model.MeditationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-backed MeditationDao over the MeditationModel table (primary key meditateId).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MeditationDao_Impl implements MeditationDao {
  // Used by every adapter and query here; transactions for the writes begin and end on it.
  private final RoomDatabase __db;

  // Reused by every insertAll call; a model whose meditateId already exists overwrites that row's
  // twelve columns.
  private final EntityInsertionAdapter<MeditationModel> __insertionAdapterOfMeditationModel;

  // Binds only meditateId, so every other field of the model passed to delete is ignored.
  private final EntityDeletionOrUpdateAdapter<MeditationModel> __deletionAdapterOfMeditationModel;

  // Statement that clears the table; each deleteAll call borrows it and gives it back.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MeditationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind indexes follow the column list in the SQL, with meditateId at 1, fav at 10, popUp at 11
    // and popupText at 12, so any column change must keep the SQL and the binds in step.
    this.__insertionAdapterOfMeditationModel = new EntityInsertionAdapter<MeditationModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MeditationModel` (`meditateId`,`title`,`subTitle`,`audioFile`,`type`,`color`,`minute`,`second`,`downloadId`,`fav`,`popUp`,`popupText`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeditationModel value) {
        // meditateId and downloadId are nullable Integers, bound as longs or as NULL when null.
        if (value.getMeditateId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getMeditateId());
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
        if (value.getAudioFile() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAudioFile());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        if (value.getColor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getColor());
        }
        // minute and second are bound as strings, and the queries read them back with getString;
        // nothing here parses them as numbers.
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
        if (value.getDownloadId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getDownloadId());
        }
        // fav is a primitive boolean, so it always binds as 1 or 0 and never as NULL.
        final int _tmp = value.getFav() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        // popUp is a nullable Boolean: null binds NULL, true binds 1 and false binds 0, so an
        // unset flag stays distinct from false.
        final Integer _tmp_1;
        if (value.getPopUp() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getPopUp() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        if (value.getPopupText() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPopupText());
        }
      }
    };
    // Binds meditateId alone at index 1. A null id binds NULL, and meditateId = NULL matches no
    // row, so nothing is deleted.
    this.__deletionAdapterOfMeditationModel = new EntityDeletionOrUpdateAdapter<MeditationModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MeditationModel` WHERE `meditateId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeditationModel value) {
        if (value.getMeditateId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getMeditateId());
        }
      }
    };
    // Has no parameters, so the one compiled statement can run repeatedly without binding.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MeditationModel";
        return _query;
      }
    };
  }

  // Loads every row; an empty table yields an empty list rather than null.
  @Override
  public List<MeditationModel> getAll() {
    final String _sql = "SELECT * FROM MeditationModel";
    // Pooled query with no arguments; the finally block releases it after closing the cursor so
    // the pool gets it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop, so the mapping does not depend
      // on the column order of SELECT *; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfMeditateId = CursorUtil.getColumnIndexOrThrow(_cursor, "meditateId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfAudioFile = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFile");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
      final int _cursorIndexOfSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "second");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
      final int _cursorIndexOfPopUp = CursorUtil.getColumnIndexOrThrow(_cursor, "popUp");
      final int _cursorIndexOfPopupText = CursorUtil.getColumnIndexOrThrow(_cursor, "popupText");
      final List<MeditationModel> _result = new ArrayList<MeditationModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MeditationModel _item;
        _item = new MeditationModel();
        final Integer _tmpMeditateId;
        // Checked with isNull so that a NULL id becomes a Java null instead of 0.
        if (_cursor.isNull(_cursorIndexOfMeditateId)) {
          _tmpMeditateId = null;
        } else {
          _tmpMeditateId = _cursor.getInt(_cursorIndexOfMeditateId);
        }
        _item.setMeditateId(_tmpMeditateId);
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
        final String _tmpAudioFile;
        if (_cursor.isNull(_cursorIndexOfAudioFile)) {
          _tmpAudioFile = null;
        } else {
          _tmpAudioFile = _cursor.getString(_cursorIndexOfAudioFile);
        }
        _item.setAudioFile(_tmpAudioFile);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpColor;
        if (_cursor.isNull(_cursorIndexOfColor)) {
          _tmpColor = null;
        } else {
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
        }
        _item.setColor(_tmpColor);
        // Read back as text, the same type the insert adapter binds.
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
        final Integer _tmpDownloadId;
        if (_cursor.isNull(_cursorIndexOfDownloadId)) {
          _tmpDownloadId = null;
        } else {
          _tmpDownloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        }
        _item.setDownloadId(_tmpDownloadId);
        // No null check because the setter takes a primitive; 0 reads as false and any other
        // value, 2 for example, reads as true.
        final boolean _tmpFav;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        // popUp is read in two steps: NULL stays null, 0 becomes false and any other int becomes
        // true, matching the three states the insert adapter writes.
        final Integer _tmpPopUp;
        if (_cursor.isNull(_cursorIndexOfPopUp)) {
          _tmpPopUp = null;
        } else {
          _tmpPopUp = _cursor.getInt(_cursorIndexOfPopUp);
        }
        final Boolean _tmpPopUp_1;
        if (_tmpPopUp == null) {
          _tmpPopUp_1 = null;
        } else {
          _tmpPopUp_1 = _tmpPopUp != 0;
        }
        _item.setPopUp(_tmpPopUp_1);
        final String _tmpPopupText;
        if (_cursor.isNull(_cursorIndexOfPopupText)) {
          _tmpPopupText = null;
        } else {
          _tmpPopupText = _cursor.getString(_cursorIndexOfPopupText);
        }
        _item.setPopupText(_tmpPopupText);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the rows whose meditateId is in the array. Ids with no row are skipped, a repeated id
  // still yields its row once, and the order follows SQLite, not the array.
  @Override
  public List<MeditationModel> loadAllByIds(final int[] meditateId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM MeditationModel WHERE meditateId IN (");
    final int _inputSize = meditateId.length;
    // One comma-separated placeholder per id, so {3, 7} becomes IN (?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Bind positions start at 1 and rise with the array, so meditateId[0] binds at 1.
    int _argIndex = 1;
    for (int _item : meditateId) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Throws if the calling thread is inside a transaction opened by a suspending call.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMeditateId = CursorUtil.getColumnIndexOrThrow(_cursor, "meditateId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfAudioFile = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFile");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
      final int _cursorIndexOfSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "second");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
      final int _cursorIndexOfPopUp = CursorUtil.getColumnIndexOrThrow(_cursor, "popUp");
      final int _cursorIndexOfPopupText = CursorUtil.getColumnIndexOrThrow(_cursor, "popupText");
      // Same per-column mapping as getAll; a change to how a column is read has to be made in both
      // loops.
      final List<MeditationModel> _result = new ArrayList<MeditationModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MeditationModel _item_1;
        _item_1 = new MeditationModel();
        final Integer _tmpMeditateId;
        if (_cursor.isNull(_cursorIndexOfMeditateId)) {
          _tmpMeditateId = null;
        } else {
          _tmpMeditateId = _cursor.getInt(_cursorIndexOfMeditateId);
        }
        _item_1.setMeditateId(_tmpMeditateId);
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
        final String _tmpAudioFile;
        if (_cursor.isNull(_cursorIndexOfAudioFile)) {
          _tmpAudioFile = null;
        } else {
          _tmpAudioFile = _cursor.getString(_cursorIndexOfAudioFile);
        }
        _item_1.setAudioFile(_tmpAudioFile);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item_1.setType(_tmpType);
        final String _tmpColor;
        if (_cursor.isNull(_cursorIndexOfColor)) {
          _tmpColor = null;
        } else {
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
        }
        _item_1.setColor(_tmpColor);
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
        final Integer _tmpDownloadId;
        if (_cursor.isNull(_cursorIndexOfDownloadId)) {
          _tmpDownloadId = null;
        } else {
          _tmpDownloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        }
        _item_1.setDownloadId(_tmpDownloadId);
        final boolean _tmpFav;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item_1.setFav(_tmpFav);
        final Integer _tmpPopUp;
        if (_cursor.isNull(_cursorIndexOfPopUp)) {
          _tmpPopUp = null;
        } else {
          _tmpPopUp = _cursor.getInt(_cursorIndexOfPopUp);
        }
        final Boolean _tmpPopUp_1;
        if (_tmpPopUp == null) {
          _tmpPopUp_1 = null;
        } else {
          _tmpPopUp_1 = _tmpPopUp != 0;
        }
        _item_1.setPopUp(_tmpPopUp_1);
        final String _tmpPopupText;
        if (_cursor.isNull(_cursorIndexOfPopupText)) {
          _tmpPopupText = null;
        } else {
          _tmpPopupText = _cursor.getString(_cursorIndexOfPopupText);
        }
        _item_1.setPopupText(_tmpPopupText);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Runs even when the mapping throws, so the cursor is closed and the pooled query returned
      // on every path.
      _cursor.close();
      _statement.release();
    }
  }

  // Writes one model despite the plural name. Its transaction commits only if the insert returns
  // normally; otherwise endTransaction in finally rolls it back.
  @Override
  public void insertAll(final MeditationModel meditationModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeditationModel.insert(meditationModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose meditateId matches; an absent id leaves the table unchanged without
  // error.
  @Override
  public void delete(final MeditationModel manageCards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMeditationModel.handle(manageCards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Taken before the transaction and released in finally after it ends, so no other caller gets
    // this statement while it runs.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Reached only when the delete does not throw; otherwise endTransaction rolls the delete
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Empty because fav and popUp are converted to and from integers inline rather than through type
  // converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

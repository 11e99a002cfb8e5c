/*
 * Stores and reads DownloadFileModel rows through a Room database. The constructor builds an
 * insert-or-replace adapter, an adapter that deletes by fileName and a reusable statement that
 * clears the table, and the write methods reuse them. getAll maps every row into a new
 * DownloadFileModel, while loadDownloadFile maps only the first row that matches a LIKE pattern.
 * Each query closes its cursor and releases its pooled statement in a finally block. Each write
 * runs inside a transaction that commits only when marked successful.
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

import com.daltetia.greece.model.DownloadFileModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-backed DownloadDao over the DownloadFileModel table (primary key fileName).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDao_Impl implements DownloadDao {
  // The database shared by every adapter, statement and query in this class.
  private final RoomDatabase __db;

  // Writes one DownloadFileModel with INSERT OR REPLACE, so a row that clashes on a key is
  // overwritten.
  private final EntityInsertionAdapter<DownloadFileModel> __insertionAdapterOfDownloadFileModel;

  // Deletes by fileName only; the other fields are ignored.
  private final EntityDeletionOrUpdateAdapter<DownloadFileModel> __deletionAdapterOfDownloadFileModel;

  // Clears the table; deleteAll acquires it and releases it around each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DownloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadFileModel = new EntityInsertionAdapter<DownloadFileModel>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions follow this column list: fileId 1, title 2, subTitle 3, fileName
        // 4, fileType 5, imageFile 6, modelName 7, audioFilePath 8. bind uses the same numbers, so
        // both must change together.
        return "INSERT OR REPLACE INTO `DownloadFileModel` (`fileId`,`title`,`subTitle`,`fileName`,`fileType`,`imageFile`,`modelName`,`audioFilePath`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // A null getter result binds SQL NULL. Only fileId is bound as a number, widened from
      // Integer to long; every other field binds as text.
      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadFileModel value) {
        if (value.getFileId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getFileId());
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
        if (value.getFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileName());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileType());
        }
        if (value.getImageFile() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageFile());
        }
        if (value.getModelName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getModelName());
        }
        if (value.getAudioFilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAudioFilePath());
        }
      }
    };
    this.__deletionAdapterOfDownloadFileModel = new EntityDeletionOrUpdateAdapter<DownloadFileModel>(__db) {
      @Override
      public String createQuery() {
        // An entity with a null fileName binds NULL, and = NULL matches no row, so nothing is
        // deleted.
        return "DELETE FROM `DownloadFileModel` WHERE `fileName` = ?";
      }

      // Binds the fileName at position 1, the delete query's only placeholder.
      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadFileModel value) {
        if (value.getFileName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileName());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed.
        final String _query = "DELETE FROM DownloadFileModel";
        return _query;
      }
    };
  }

  // Returns every row as a new DownloadFileModel. With no ORDER BY, the order is whatever the
  // database gives, and an empty table gives an empty list.
  @Override
  public List<DownloadFileModel> getAll() {
    final String _sql = "SELECT * FROM DownloadFileModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once; a missing column throws before any row is read.
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfImageFile = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFile");
      final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
      final int _cursorIndexOfAudioFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFilePath");
      // Sized from the row count so the list does not grow while filling.
      final List<DownloadFileModel> _result = new ArrayList<DownloadFileModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DownloadFileModel _item;
        _item = new DownloadFileModel();
        final Integer _tmpFileId;
        // isNull keeps a NULL fileId as null in the model instead of a number.
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        }
        _item.setFileId(_tmpFileId);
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
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _item.setFileType(_tmpFileType);
        final String _tmpImageFile;
        if (_cursor.isNull(_cursorIndexOfImageFile)) {
          _tmpImageFile = null;
        } else {
          _tmpImageFile = _cursor.getString(_cursorIndexOfImageFile);
        }
        _item.setImageFile(_tmpImageFile);
        final String _tmpModelName;
        if (_cursor.isNull(_cursorIndexOfModelName)) {
          _tmpModelName = null;
        } else {
          _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
        }
        _item.setModelName(_tmpModelName);
        final String _tmpAudioFilePath;
        if (_cursor.isNull(_cursorIndexOfAudioFilePath)) {
          _tmpAudioFilePath = null;
        } else {
          _tmpAudioFilePath = _cursor.getString(_cursorIndexOfAudioFilePath);
        }
        _item.setAudioFilePath(_tmpAudioFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success or failure, so the cursor is closed and the pooled query goes back;
      // neither may be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  // fileName acts as a LIKE pattern, not an exact name. % and _ are wildcards, and SQLite's LIKE
  // ignores ASCII case by default, so "a_b.mp3" also matches "AXB.mp3". A null fileName binds
  // NULL, which matches nothing, so the method returns null.
  @Override
  public DownloadFileModel loadDownloadFile(final String fileName) {
    // The first matching row, or null when none matches.
    final String _sql = "SELECT * FROM DownloadFileModel WHERE fileName LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfImageFile = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFile");
      final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
      final int _cursorIndexOfAudioFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFilePath");
      final DownloadFileModel _result;
      // Only the first row is mapped. Further matches, which wildcards make possible, are ignored,
      // and which one comes first is not fixed because the query has no ORDER BY.
      if (_cursor.moveToFirst()) {
        _result = new DownloadFileModel();
        final Integer _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        }
        _result.setFileId(_tmpFileId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpSubTitle;
        if (_cursor.isNull(_cursorIndexOfSubTitle)) {
          _tmpSubTitle = null;
        } else {
          _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        }
        _result.setSubTitle(_tmpSubTitle);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _result.setFileName(_tmpFileName);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _result.setFileType(_tmpFileType);
        final String _tmpImageFile;
        if (_cursor.isNull(_cursorIndexOfImageFile)) {
          _tmpImageFile = null;
        } else {
          _tmpImageFile = _cursor.getString(_cursorIndexOfImageFile);
        }
        _result.setImageFile(_tmpImageFile);
        final String _tmpModelName;
        if (_cursor.isNull(_cursorIndexOfModelName)) {
          _tmpModelName = null;
        } else {
          _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
        }
        _result.setModelName(_tmpModelName);
        final String _tmpAudioFilePath;
        if (_cursor.isNull(_cursorIndexOfAudioFilePath)) {
          _tmpAudioFilePath = null;
        } else {
          _tmpAudioFilePath = _cursor.getString(_cursorIndexOfAudioFilePath);
        }
        _result.setAudioFilePath(_tmpAudioFilePath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Writes the entity in its own transaction. A clashing row is replaced, and an exception leaves
  // the table unchanged.
  @Override
  public void insertDownloadFile(final DownloadFileModel downloadFileModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadFileModel.insert(downloadFileModel);
      // The insert commits only if this line is reached; without it, endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose fileName equals the entity's exactly, with none of the wildcard matching
  // that loadDownloadFile uses. The row count from handle is dropped, so a miss goes unnoticed.
  @Override
  public void delete(final DownloadFileModel downloadFileModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDownloadFileModel.handle(downloadFileModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Acquires the shared statement before beginning the transaction and releases it after ending
  // it, in the finally block, so it returns for reuse even if the delete throws.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is returned by this call and ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns an empty, immutable list: this DAO declares no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

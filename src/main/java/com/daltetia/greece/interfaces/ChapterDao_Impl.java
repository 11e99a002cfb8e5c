/*
 * Implements ChapterDao with Room for the ChapterModel table: an upsert, a delete by chapterId, a
 * delete-all, and two queries that map rows back into ChapterModel objects. Each query binds its
 * arguments into a pooled RoomSQLiteQuery and reads rows through column indexes found by name. It
 * closes the cursor and releases the statement in finally. Each write runs in its own transaction
 * through an adapter or a shared statement created once in the constructor. The DAO methods run
 * synchronously on the calling thread.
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

import com.daltetia.greece.model.ChapterModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-backed ChapterDao over the ChapterModel table (primary key chapterId).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChapterDao_Impl implements ChapterDao {
  // Database that every statement runs against and that owns the transactions.
  private final RoomDatabase __db;

  // Built once; the adapter compiles its INSERT OR REPLACE statement and reuses it for each
  // insert.
  private final EntityInsertionAdapter<ChapterModel> __insertionAdapterOfChapterModel;

  private final EntityDeletionOrUpdateAdapter<ChapterModel> __deletionAdapterOfChapterModel;

  // Shared statement for deleteAll, acquired and released on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChapterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChapterModel = new EntityInsertionAdapter<ChapterModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes this an upsert: a row with the same chapterId is replaced by the new
        // values, so inserting a chapter twice leaves one row.
        return "INSERT OR REPLACE INTO `ChapterModel` (`chapterId`,`courseId`,`title`,`subTitle`,`fileUrl`,`textChapter`,`fileType`,`minute`,`second`,`completed`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChapterModel value) {
        // Placeholders are 1-based and follow the column list order; each null field is bound as
        // SQL NULL rather than skipped.
        if (value.getChapterId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getChapterId());
        }
        if (value.getCourseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCourseId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getSubTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubTitle());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileUrl());
        }
        if (value.getTextChapter() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTextChapter());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileType());
        }
        // minute, second and completed are stored as text, exactly as the model holds them.
        if (value.getMinute() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMinute());
        }
        if (value.getSecond() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSecond());
        }
        if (value.getCompleted() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCompleted());
        }
      }
    };
    this.__deletionAdapterOfChapterModel = new EntityDeletionOrUpdateAdapter<ChapterModel>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key matters; the other fields of the passed model are ignored.
        return "DELETE FROM `ChapterModel` WHERE `chapterId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChapterModel value) {
        // A null chapterId binds NULL, and chapterId = NULL matches no row, so nothing is deleted.
        if (value.getChapterId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getChapterId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every chapter of every course.
        final String _query = "DELETE FROM ChapterModel";
        return _query;
      }
    };
  }

  @Override
  public List<ChapterModel> getAll(final int courseId) {
    // ChapterModel has no courseOrder column; chapterId gives the ascending order.
    final String _sql = "SELECT * FROM ChapterModel where courseId=? order by chapterId asc";
    // acquire takes a pooled query sized for one argument; it goes back to the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    // Room's guard against blocking database access inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileUrl");
      final int _cursorIndexOfTextChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "textChapter");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
      final int _cursorIndexOfSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "second");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      // getCount presizes the list; a course with no chapters gives an empty list, not null.
      final List<ChapterModel> _result = new ArrayList<ChapterModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChapterModel _item;
        _item = new ChapterModel();
        final Integer _tmpChapterId;
        // isNull is checked first because getInt returns 0 for NULL, which would turn an absent id
        // into 0.
        if (_cursor.isNull(_cursorIndexOfChapterId)) {
          _tmpChapterId = null;
        } else {
          _tmpChapterId = _cursor.getInt(_cursorIndexOfChapterId);
        }
        _item.setChapterId(_tmpChapterId);
        final Integer _tmpCourseId;
        if (_cursor.isNull(_cursorIndexOfCourseId)) {
          _tmpCourseId = null;
        } else {
          _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        }
        _item.setCourseId(_tmpCourseId);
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
        final String _tmpFileUrl;
        if (_cursor.isNull(_cursorIndexOfFileUrl)) {
          _tmpFileUrl = null;
        } else {
          _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        }
        _item.setFileUrl(_tmpFileUrl);
        final String _tmpTextChapter;
        if (_cursor.isNull(_cursorIndexOfTextChapter)) {
          _tmpTextChapter = null;
        } else {
          _tmpTextChapter = _cursor.getString(_cursorIndexOfTextChapter);
        }
        _item.setTextChapter(_tmpTextChapter);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _item.setFileType(_tmpFileType);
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
        final String _tmpCompleted;
        if (_cursor.isNull(_cursorIndexOfCompleted)) {
          _tmpCompleted = null;
        } else {
          _tmpCompleted = _cursor.getString(_cursorIndexOfCompleted);
        }
        _item.setCompleted(_tmpCompleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when reading a row throws, so the pooled query is returned in every case.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChapterModel> loadAllByIds(final int[] chapterId) {
    // Builds one placeholder per id: {3, 7} gives IN (?,?), with 3 bound at index 1 and 7 at index
    // 2.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ChapterModel WHERE chapterId IN (");
    final int _inputSize = chapterId.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, since the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : chapterId) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // With no ORDER BY, rows come back in the order SQLite chooses; a repeated id still yields its
    // row once.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileUrl");
      final int _cursorIndexOfTextChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "textChapter");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
      final int _cursorIndexOfSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "second");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final List<ChapterModel> _result = new ArrayList<ChapterModel>(_cursor.getCount());
      // Same row mapping as getAll, field by field, with the same NULL handling.
      while (_cursor.moveToNext()) {
        final ChapterModel _item_1;
        _item_1 = new ChapterModel();
        final Integer _tmpChapterId;
        if (_cursor.isNull(_cursorIndexOfChapterId)) {
          _tmpChapterId = null;
        } else {
          _tmpChapterId = _cursor.getInt(_cursorIndexOfChapterId);
        }
        _item_1.setChapterId(_tmpChapterId);
        final Integer _tmpCourseId;
        if (_cursor.isNull(_cursorIndexOfCourseId)) {
          _tmpCourseId = null;
        } else {
          _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        }
        _item_1.setCourseId(_tmpCourseId);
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
        final String _tmpFileUrl;
        if (_cursor.isNull(_cursorIndexOfFileUrl)) {
          _tmpFileUrl = null;
        } else {
          _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        }
        _item_1.setFileUrl(_tmpFileUrl);
        final String _tmpTextChapter;
        if (_cursor.isNull(_cursorIndexOfTextChapter)) {
          _tmpTextChapter = null;
        } else {
          _tmpTextChapter = _cursor.getString(_cursorIndexOfTextChapter);
        }
        _item_1.setTextChapter(_tmpTextChapter);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _item_1.setFileType(_tmpFileType);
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
        final String _tmpCompleted;
        if (_cursor.isNull(_cursorIndexOfCompleted)) {
          _tmpCompleted = null;
        } else {
          _tmpCompleted = _cursor.getString(_cursorIndexOfCompleted);
        }
        _item_1.setCompleted(_tmpCompleted);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final ChapterModel Chapter) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful before endTransaction commits the insert; if the insert throws it
    // is skipped, and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChapterModel.insert(Chapter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChapterModel manageCards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row whose chapterId the deletion adapter binds from the given model.
      __deletionAdapterOfChapterModel.handle(manageCards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends.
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

  // No type converters are needed, since every column maps to an Integer or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

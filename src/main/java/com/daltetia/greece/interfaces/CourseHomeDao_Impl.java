/*
 * Reads and writes CourseHomeModel rows through a Room database. The constructor builds three
 * write helpers, all tied to the same database: an insert-or-replace adapter, an adapter that
 * deletes by courseId, and a reusable statement that empties the table. The three query methods
 * each take a pooled RoomSQLiteQuery, bind any arguments, run it, and map each cursor row column
 * by column into a new CourseHomeModel. They close the cursor and release the query in a finally
 * block. The write methods open a transaction, run their statement, mark it successful and always
 * end it, so an exception rolls the change back.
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

import com.daltetia.greece.model.CourseHomeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-backed CourseHomeDao over the CourseHomeModel table (primary key courseId).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseHomeDao_Impl implements CourseHomeDao {
  // The database that every query, adapter and statement in this class runs against; it is the
  // only state the methods share besides the three helpers below.
  private final RoomDatabase __db;

  // Inserts one CourseHomeModel per call with INSERT OR REPLACE, so an insert whose key clashes
  // with an existing row overwrites that row instead of failing.
  private final EntityInsertionAdapter<CourseHomeModel> __insertionAdapterOfCourseHomeModel;

  // Deletes rows by matching the entity's courseId; no other field takes part in the match.
  private final EntityDeletionOrUpdateAdapter<CourseHomeModel> __deletionAdapterOfCourseHomeModel;

  // Reusable statement that empties the whole table; deleteAll acquires it and must hand it back
  // with release once done.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds the three write helpers once, each bound to the given database, so later calls reuse
  // them instead of building new ones.
  public CourseHomeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseHomeModel = new EntityInsertionAdapter<CourseHomeModel>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes the placeholder positions that bind fills: courseId is 1, home
        // is 2 and so on up to courseDescription at 10. Adding or moving a column means
        // renumbering bind to match.
        return "INSERT OR REPLACE INTO `CourseHomeModel` (`courseId`,`home`,`backgroundImage`,`title`,`subTitle`,`paidFree`,`fileType`,`previewFile`,`previewText`,`courseDescription`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the ten placeholders from the entity's getters, reading each getter twice: once for
      // the null test and once for the value. A null binds SQL NULL rather than a default such as
      // 0 or an empty string.
      @Override
      public void bind(SupportSQLiteStatement stmt, CourseHomeModel value) {
        if (value.getCourseId() == null) {
          stmt.bindNull(1);
        } else {
          // The Integer is unboxed and widened to long for binding; a courseId of 42, for example,
          // binds as 42L.
          stmt.bindLong(1, value.getCourseId());
        }
        if (value.getHome() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getHome());
        }
        if (value.getBackgroundImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBackgroundImage());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getSubTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSubTitle());
        }
        if (value.getPaidFree() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPaidFree());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileType());
        }
        if (value.getPreviewFile() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPreviewFile());
        }
        if (value.getPreviewText() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPreviewText());
        }
        if (value.getCourseDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCourseDescription());
        }
      }
    };
    this.__deletionAdapterOfCourseHomeModel = new EntityDeletionOrUpdateAdapter<CourseHomeModel>(__db) {
      @Override
      public String createQuery() {
        // SQL's = never matches NULL, so an entity whose courseId is null binds NULL here and
        // deletes nothing.
        return "DELETE FROM `CourseHomeModel` WHERE `courseId` = ?";
      }

      // Binds only courseId, at position 1, since the delete query has a single placeholder.
      @Override
      public void bind(SupportSQLiteStatement stmt, CourseHomeModel value) {
        if (value.getCourseId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCourseId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM CourseHomeModel";
        return _query;
      }
    };
  }

  // Returns all rows, highest courseId first: ids 3, 7 and 5 come back as 7, 5, 3. An empty table
  // yields an empty list, never null.
  @Override
  public List<CourseHomeModel> getAll() {
    final String _sql = "SELECT * FROM CourseHomeModel order by courseId desc";
    // Zero arguments because the SQL has no placeholders. The query object comes from a pool and
    // is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws before any database work if called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop and reused for every row; a missing
      // column throws here instead of yielding wrong data later.
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfHome = CursorUtil.getColumnIndexOrThrow(_cursor, "home");
      final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImage");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfPaidFree = CursorUtil.getColumnIndexOrThrow(_cursor, "paidFree");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfPreviewFile = CursorUtil.getColumnIndexOrThrow(_cursor, "previewFile");
      final int _cursorIndexOfPreviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "previewText");
      final int _cursorIndexOfCourseDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "courseDescription");
      // Sized from the row count so the list does not need to grow while filling.
      final List<CourseHomeModel> _result = new ArrayList<CourseHomeModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CourseHomeModel _item;
        _item = new CourseHomeModel();
        final Integer _tmpCourseId;
        // The isNull check keeps a NULL column as null in the model instead of relying on what
        // getInt returns for NULL.
        if (_cursor.isNull(_cursorIndexOfCourseId)) {
          _tmpCourseId = null;
        } else {
          // getInt reads the value as a 32-bit int to match the Integer field.
          _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        }
        _item.setCourseId(_tmpCourseId);
        final Integer _tmpHome;
        if (_cursor.isNull(_cursorIndexOfHome)) {
          _tmpHome = null;
        } else {
          _tmpHome = _cursor.getInt(_cursorIndexOfHome);
        }
        _item.setHome(_tmpHome);
        final String _tmpBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfBackgroundImage)) {
          _tmpBackgroundImage = null;
        } else {
          _tmpBackgroundImage = _cursor.getString(_cursorIndexOfBackgroundImage);
        }
        _item.setBackgroundImage(_tmpBackgroundImage);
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
        final String _tmpPaidFree;
        if (_cursor.isNull(_cursorIndexOfPaidFree)) {
          _tmpPaidFree = null;
        } else {
          _tmpPaidFree = _cursor.getString(_cursorIndexOfPaidFree);
        }
        _item.setPaidFree(_tmpPaidFree);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _item.setFileType(_tmpFileType);
        final String _tmpPreviewFile;
        if (_cursor.isNull(_cursorIndexOfPreviewFile)) {
          _tmpPreviewFile = null;
        } else {
          _tmpPreviewFile = _cursor.getString(_cursorIndexOfPreviewFile);
        }
        _item.setPreviewFile(_tmpPreviewFile);
        final String _tmpPreviewText;
        if (_cursor.isNull(_cursorIndexOfPreviewText)) {
          _tmpPreviewText = null;
        } else {
          _tmpPreviewText = _cursor.getString(_cursorIndexOfPreviewText);
        }
        _item.setPreviewText(_tmpPreviewText);
        final String _tmpCourseDescription;
        if (_cursor.isNull(_cursorIndexOfCourseDescription)) {
          _tmpCourseDescription = null;
        } else {
          _tmpCourseDescription = _cursor.getString(_cursorIndexOfCourseDescription);
        }
        _item.setCourseDescription(_tmpCourseDescription);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run whether mapping succeeded or threw,
      // so neither leaks. The query must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  // Uses the same row mapping as getAll, but keeps only rows whose home column equals
  // displayOnHome, highest courseId first. For example, displayOnHome 1 returns the rows with home
  // 1; rows with NULL in home never match any argument.
  @Override
  public List<CourseHomeModel> getAllHome(final int displayOnHome) {
    // CourseHomeModel has no isHomepage column; its home column holds that flag.
    final String _sql = "SELECT * FROM CourseHomeModel where home=? order by courseId desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder sits at index 1, and the int is widened to long for binding.
    _statement.bindLong(_argIndex, displayOnHome);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfHome = CursorUtil.getColumnIndexOrThrow(_cursor, "home");
      final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImage");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfPaidFree = CursorUtil.getColumnIndexOrThrow(_cursor, "paidFree");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfPreviewFile = CursorUtil.getColumnIndexOrThrow(_cursor, "previewFile");
      final int _cursorIndexOfPreviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "previewText");
      final int _cursorIndexOfCourseDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "courseDescription");
      final List<CourseHomeModel> _result = new ArrayList<CourseHomeModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CourseHomeModel _item;
        _item = new CourseHomeModel();
        final Integer _tmpCourseId;
        if (_cursor.isNull(_cursorIndexOfCourseId)) {
          _tmpCourseId = null;
        } else {
          _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        }
        _item.setCourseId(_tmpCourseId);
        final Integer _tmpHome;
        // A NULL home still maps to null here, but the WHERE clause already excludes such rows, so
        // this branch is not reached for them.
        if (_cursor.isNull(_cursorIndexOfHome)) {
          _tmpHome = null;
        } else {
          _tmpHome = _cursor.getInt(_cursorIndexOfHome);
        }
        _item.setHome(_tmpHome);
        final String _tmpBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfBackgroundImage)) {
          _tmpBackgroundImage = null;
        } else {
          _tmpBackgroundImage = _cursor.getString(_cursorIndexOfBackgroundImage);
        }
        _item.setBackgroundImage(_tmpBackgroundImage);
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
        final String _tmpPaidFree;
        if (_cursor.isNull(_cursorIndexOfPaidFree)) {
          _tmpPaidFree = null;
        } else {
          _tmpPaidFree = _cursor.getString(_cursorIndexOfPaidFree);
        }
        _item.setPaidFree(_tmpPaidFree);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _item.setFileType(_tmpFileType);
        final String _tmpPreviewFile;
        if (_cursor.isNull(_cursorIndexOfPreviewFile)) {
          _tmpPreviewFile = null;
        } else {
          _tmpPreviewFile = _cursor.getString(_cursorIndexOfPreviewFile);
        }
        _item.setPreviewFile(_tmpPreviewFile);
        final String _tmpPreviewText;
        if (_cursor.isNull(_cursorIndexOfPreviewText)) {
          _tmpPreviewText = null;
        } else {
          _tmpPreviewText = _cursor.getString(_cursorIndexOfPreviewText);
        }
        _item.setPreviewText(_tmpPreviewText);
        final String _tmpCourseDescription;
        if (_cursor.isNull(_cursorIndexOfCourseDescription)) {
          _tmpCourseDescription = null;
        } else {
          _tmpCourseDescription = _cursor.getString(_cursorIndexOfCourseDescription);
        }
        _item.setCourseDescription(_tmpCourseDescription);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the rows whose courseId appears in the array. The SQL has no ORDER BY, so rows come
  // back in whatever order the database gives. Ids with no row are skipped silently, and an id
  // listed twice still returns its row once, because IN matches each row at most once. A null
  // array throws at courseId.length.
  @Override
  public List<CourseHomeModel> loadAllByIds(final int[] courseId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM CourseHomeModel WHERE courseId IN (");
    final int _inputSize = courseId.length;
    // Writes one ? per id, comma separated: three ids give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, since the query has no other placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds ids at positions 1..n in array order; {9, 4} binds 9 at 1 and 4 at 2.
    for (int _item : courseId) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfHome = CursorUtil.getColumnIndexOrThrow(_cursor, "home");
      final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImage");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfPaidFree = CursorUtil.getColumnIndexOrThrow(_cursor, "paidFree");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfPreviewFile = CursorUtil.getColumnIndexOrThrow(_cursor, "previewFile");
      final int _cursorIndexOfPreviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "previewText");
      final int _cursorIndexOfCourseDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "courseDescription");
      final List<CourseHomeModel> _result = new ArrayList<CourseHomeModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CourseHomeModel _item_1;
        _item_1 = new CourseHomeModel();
        final Integer _tmpCourseId;
        if (_cursor.isNull(_cursorIndexOfCourseId)) {
          _tmpCourseId = null;
        } else {
          _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        }
        _item_1.setCourseId(_tmpCourseId);
        final Integer _tmpHome;
        if (_cursor.isNull(_cursorIndexOfHome)) {
          _tmpHome = null;
        } else {
          _tmpHome = _cursor.getInt(_cursorIndexOfHome);
        }
        _item_1.setHome(_tmpHome);
        final String _tmpBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfBackgroundImage)) {
          _tmpBackgroundImage = null;
        } else {
          _tmpBackgroundImage = _cursor.getString(_cursorIndexOfBackgroundImage);
        }
        _item_1.setBackgroundImage(_tmpBackgroundImage);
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
        final String _tmpPaidFree;
        if (_cursor.isNull(_cursorIndexOfPaidFree)) {
          _tmpPaidFree = null;
        } else {
          _tmpPaidFree = _cursor.getString(_cursorIndexOfPaidFree);
        }
        _item_1.setPaidFree(_tmpPaidFree);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _item_1.setFileType(_tmpFileType);
        final String _tmpPreviewFile;
        if (_cursor.isNull(_cursorIndexOfPreviewFile)) {
          _tmpPreviewFile = null;
        } else {
          _tmpPreviewFile = _cursor.getString(_cursorIndexOfPreviewFile);
        }
        _item_1.setPreviewFile(_tmpPreviewFile);
        final String _tmpPreviewText;
        if (_cursor.isNull(_cursorIndexOfPreviewText)) {
          _tmpPreviewText = null;
        } else {
          _tmpPreviewText = _cursor.getString(_cursorIndexOfPreviewText);
        }
        _item_1.setPreviewText(_tmpPreviewText);
        final String _tmpCourseDescription;
        if (_cursor.isNull(_cursorIndexOfCourseDescription)) {
          _tmpCourseDescription = null;
        } else {
          _tmpCourseDescription = _cursor.getString(_cursorIndexOfCourseDescription);
        }
        _item_1.setCourseDescription(_tmpCourseDescription);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Writes the one given entity in its own transaction. A row with the same key is replaced rather
  // than raising a conflict, and an exception rolls the insert back.
  @Override
  public void insertAll(final CourseHomeModel courseModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseHomeModel.insert(courseModel);
      // Without this mark, endTransaction would roll the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row whose courseId matches the given entity's. The count of deleted rows that
  // handle returns is discarded, so a call that matches nothing passes silently.
  @Override
  public void delete(final CourseHomeModel manageCards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCourseHomeModel.handle(manageCards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the table in one transaction. The shared statement is acquired before the transaction
  // starts and released after it ends, in the finally block, so it goes back for reuse even if the
  // delete throws.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The returned count of deleted rows is ignored.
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

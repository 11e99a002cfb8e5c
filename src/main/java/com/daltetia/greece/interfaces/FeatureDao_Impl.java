/*
 * Stores and reads FeaturedModel rows in a Room database through one RoomDatabase handle that
 * every method shares. The constructor builds three reusable statements once: an insert-or-replace
 * that binds all twelve columns, a delete matched on id and fromTable, and a parameterless delete
 * of every row. getAll and loadAllByIds build their SQL per call, run it through a pooled
 * RoomSQLiteQuery, and map each cursor row to a new FeaturedModel, turning booleans into integers
 * and back. Each write runs in its own transaction. Every method first asserts that the thread is
 * not inside a suspending transaction, because all of them block.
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

import com.daltetia.greece.model.FeaturedModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-backed FeatureDao over the FeaturedModel table. Featured items come from
 * several tables, so the primary key is (id, fromTable).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FeatureDao_Impl implements FeatureDao {
  // Database handle used by every adapter, statement and query below; all write transactions begin
  // and end on it.
  private final RoomDatabase __db;

  // Built once and reused by every insertAll call; its statement replaces a row that already holds
  // the same key instead of failing.
  private final EntityInsertionAdapter<FeaturedModel> __insertionAdapterOfFeaturedModel;

  // Matches on the two key columns only, so every other field of the model passed to delete is
  // ignored.
  private final EntityDeletionOrUpdateAdapter<FeaturedModel> __deletionAdapterOfFeaturedModel;

  // Statement that clears the table; each deleteAll call acquires it and gives it back, so the
  // compiled statement is reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FeatureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list in the SQL fixes the bind indexes below, with backgroundImage at 1 and title
    // at 12, so adding or reordering a column means renumbering every bind call after it.
    this.__insertionAdapterOfFeaturedModel = new EntityInsertionAdapter<FeaturedModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FeaturedModel` (`backgroundImage`,`description`,`displayOnHome`,`fileType`,`fileUrl`,`fromTable`,`id`,`paidFree`,`previewText`,`subTitle`,`timer`,`title`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each nullable String or Integer getter is bound as SQL NULL when null and by value
      // otherwise.
      @Override
      public void bind(SupportSQLiteStatement stmt, FeaturedModel value) {
        if (value.getBackgroundImage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBackgroundImage());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDescription());
        }
        // displayOnHome is a primitive boolean, so it is always bound as 1 for true or 0 for false
        // and never as NULL.
        final int _tmp = value.getDisplayOnHome() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getFileType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileType());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileUrl());
        }
        if (value.getFromTable() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFromTable());
        }
        // id is a nullable Integer bound as a long; a null id is written as NULL into the key
        // column.
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getId());
        }
        if (value.getPaidFree() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPaidFree());
        }
        if (value.getPreviewText() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPreviewText());
        }
        if (value.getSubTitle() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSubTitle());
        }
        // timer is a nullable Boolean, so three states survive the round trip: null becomes NULL,
        // true becomes 1 and false becomes 0.
        final Integer _tmp_1;
        if (value.getTimer() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getTimer() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        if (value.getTitle() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTitle());
        }
      }
    };
    // Binds id at 1 and fromTable at 2. A model with a null id binds NULL, and because id = NULL
    // is never true in SQL, such a call deletes nothing.
    this.__deletionAdapterOfFeaturedModel = new EntityDeletionOrUpdateAdapter<FeaturedModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FeaturedModel` WHERE `id` = ? AND `fromTable` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeaturedModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getFromTable() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFromTable());
        }
      }
    };
    // Has no parameters, so the same compiled statement can run again without rebinding.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FeaturedModel";
        return _query;
      }
    };
  }

  // Returns every stored row in the order SQLite yields them; an empty table gives an empty list,
  // not null.
  @Override
  public List<FeaturedModel> getAll() {
    final String _sql = "SELECT * FROM FeaturedModel";
    // Taken from a shared pool with zero arguments; the finally block releases it after the cursor
    // closes so the pool gets it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The null argument passes no cancellation signal, so the read runs to completion once
    // started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the mapping does not
      // depend on the column order of SELECT *; a missing column throws here instead of reading a
      // wrong index.
      final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImage");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDisplayOnHome = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOnHome");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileUrl");
      final int _cursorIndexOfFromTable = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTable");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPaidFree = CursorUtil.getColumnIndexOrThrow(_cursor, "paidFree");
      final int _cursorIndexOfPreviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "previewText");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      // Sized from the row count so the list does not grow while it fills.
      final List<FeaturedModel> _result = new ArrayList<FeaturedModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FeaturedModel _item;
        _item = new FeaturedModel();
        final String _tmpBackgroundImage;
        // Checking isNull first keeps a NULL column as a Java null rather than relying on what the
        // cursor getter returns for NULL.
        if (_cursor.isNull(_cursorIndexOfBackgroundImage)) {
          _tmpBackgroundImage = null;
        } else {
          _tmpBackgroundImage = _cursor.getString(_cursorIndexOfBackgroundImage);
        }
        _item.setBackgroundImage(_tmpBackgroundImage);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final boolean _tmpDisplayOnHome;
        final int _tmp;
        // Read with no null check because the setter takes a primitive; any nonzero integer maps
        // to true, so a stored 5 reads back as true.
        _tmp = _cursor.getInt(_cursorIndexOfDisplayOnHome);
        _tmpDisplayOnHome = _tmp != 0;
        _item.setDisplayOnHome(_tmpDisplayOnHome);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _item.setFileType(_tmpFileType);
        final String _tmpFileUrl;
        if (_cursor.isNull(_cursorIndexOfFileUrl)) {
          _tmpFileUrl = null;
        } else {
          _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        }
        _item.setFileUrl(_tmpFileUrl);
        final String _tmpFromTable;
        if (_cursor.isNull(_cursorIndexOfFromTable)) {
          _tmpFromTable = null;
        } else {
          _tmpFromTable = _cursor.getString(_cursorIndexOfFromTable);
        }
        _item.setFromTable(_tmpFromTable);
        final Integer _tmpId;
        // The key is read as a 32-bit int to match the Integer property, and the isNull check
        // keeps a NULL id as null instead of 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpPaidFree;
        if (_cursor.isNull(_cursorIndexOfPaidFree)) {
          _tmpPaidFree = null;
        } else {
          _tmpPaidFree = _cursor.getString(_cursorIndexOfPaidFree);
        }
        _item.setPaidFree(_tmpPaidFree);
        final String _tmpPreviewText;
        if (_cursor.isNull(_cursorIndexOfPreviewText)) {
          _tmpPreviewText = null;
        } else {
          _tmpPreviewText = _cursor.getString(_cursorIndexOfPreviewText);
        }
        _item.setPreviewText(_tmpPreviewText);
        final String _tmpSubTitle;
        if (_cursor.isNull(_cursorIndexOfSubTitle)) {
          _tmpSubTitle = null;
        } else {
          _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        }
        _item.setSubTitle(_tmpSubTitle);
        // timer is read in two steps: first NULL or an int, then NULL stays null, 0 becomes false
        // and any other value, such as 1, becomes true.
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
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, whether the loop finishes or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Matches on id only, so rows that share an id under different fromTable values all come back;
  // the result order follows SQLite, not the order of featureIds.
  @Override
  public List<FeaturedModel> loadAllByIds(final int[] featureIds) {
    // FeaturedModel has no featureId column; its id column holds the feature id.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM FeaturedModel WHERE id IN (");
    final int _inputSize = featureIds.length;
    // Adds one comma-separated placeholder per id, so featureIds of {4, 9, 12} gives IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of placeholders, because the statement has no other
    // parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQL bind indexes start at 1, so the first id binds at 1 and the last at featureIds.length.
    int _argIndex = 1;
    for (int _item : featureIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Throws if the calling thread is inside a transaction opened by a suspending call.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImage");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDisplayOnHome = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOnHome");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileUrl");
      final int _cursorIndexOfFromTable = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTable");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPaidFree = CursorUtil.getColumnIndexOrThrow(_cursor, "paidFree");
      final int _cursorIndexOfPreviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "previewText");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      // Same per-column mapping as getAll; a change to how one column is read must be made in both
      // loops to keep the two methods consistent.
      final List<FeaturedModel> _result = new ArrayList<FeaturedModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FeaturedModel _item_1;
        _item_1 = new FeaturedModel();
        final String _tmpBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfBackgroundImage)) {
          _tmpBackgroundImage = null;
        } else {
          _tmpBackgroundImage = _cursor.getString(_cursorIndexOfBackgroundImage);
        }
        _item_1.setBackgroundImage(_tmpBackgroundImage);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item_1.setDescription(_tmpDescription);
        final boolean _tmpDisplayOnHome;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisplayOnHome);
        _tmpDisplayOnHome = _tmp != 0;
        _item_1.setDisplayOnHome(_tmpDisplayOnHome);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _item_1.setFileType(_tmpFileType);
        final String _tmpFileUrl;
        if (_cursor.isNull(_cursorIndexOfFileUrl)) {
          _tmpFileUrl = null;
        } else {
          _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        }
        _item_1.setFileUrl(_tmpFileUrl);
        final String _tmpFromTable;
        if (_cursor.isNull(_cursorIndexOfFromTable)) {
          _tmpFromTable = null;
        } else {
          _tmpFromTable = _cursor.getString(_cursorIndexOfFromTable);
        }
        _item_1.setFromTable(_tmpFromTable);
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item_1.setId(_tmpId);
        final String _tmpPaidFree;
        if (_cursor.isNull(_cursorIndexOfPaidFree)) {
          _tmpPaidFree = null;
        } else {
          _tmpPaidFree = _cursor.getString(_cursorIndexOfPaidFree);
        }
        _item_1.setPaidFree(_tmpPaidFree);
        final String _tmpPreviewText;
        if (_cursor.isNull(_cursorIndexOfPreviewText)) {
          _tmpPreviewText = null;
        } else {
          _tmpPreviewText = _cursor.getString(_cursorIndexOfPreviewText);
        }
        _item_1.setPreviewText(_tmpPreviewText);
        final String _tmpSubTitle;
        if (_cursor.isNull(_cursorIndexOfSubTitle)) {
          _tmpSubTitle = null;
        } else {
          _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        }
        _item_1.setSubTitle(_tmpSubTitle);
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
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item_1.setTitle(_tmpTitle);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Runs even when the column lookup or the mapping throws, so the cursor and the pooled query
      // are freed on every path.
      _cursor.close();
      _statement.release();
    }
  }

  // Inserts or replaces a single model despite the plural name, in its own transaction.
  @Override
  public void insertAll(final FeaturedModel featuredModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFeaturedModel.insert(featuredModel);
      // Marks the transaction for commit; if insert throws, this line is skipped and
      // endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose id and fromTable match the argument; when no row matches, no error is
  // raised and the table is left unchanged.
  @Override
  public void delete(final FeaturedModel manageCards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFeaturedModel.handle(manageCards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the table in one transaction, using the statement held in __preparedStmtOfDeleteAll.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released in finally only after it ends, so no
    // other caller gets this statement while it runs.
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

  // No type converters are needed because the Boolean columns are turned into integers inline in
  // the adapters and the queries.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

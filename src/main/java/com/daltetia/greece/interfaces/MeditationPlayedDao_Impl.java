/*
 * Stores and reads per-meditation played flags in the MeditationPlayedModel table through Room.
 * The constructor builds three reusable writers on one RoomDatabase: an insert-or-replace adapter,
 * a delete-by-meditationId adapter and a shared statement that deletes every row. Each DAO write
 * then runs inside its own transaction. The two queries map each cursor row back to a fresh
 * MeditationPlayedModel, keeping NULL columns as null fields and turning the 0/1 played integer
 * into a Boolean.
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

import com.daltetia.greece.model.MeditationPlayedModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-backed MeditationPlayedDao over the MeditationPlayedModel table
 * (primary key meditationId).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MeditationPlayedDao_Impl implements MeditationPlayedDao {
  // Database that every statement and transaction in this class runs against; it is set once in
  // the constructor.
  private final RoomDatabase __db;

  // Writes a whole row. Because the statement is INSERT OR REPLACE, a row whose meditationId
  // already exists is replaced rather than rejected.
  private final EntityInsertionAdapter<MeditationPlayedModel> __insertionAdapterOfMeditationPlayedModel;

  private final EntityDeletionOrUpdateAdapter<MeditationPlayedModel> __deletionAdapterOfMeditationPlayedModel;

  // One compiled DELETE that deleteAll calls reuse; each acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MeditationPlayedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeditationPlayedModel = new EntityInsertionAdapter<MeditationPlayedModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MeditationPlayedModel` (`meditationId`,`played`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeditationPlayedModel value) {
        // A null id is bound as SQL NULL instead of being unboxed, which would throw.
        if (value.getMeditationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getMeditationId());
        }
        // Played is stored as an integer: true binds 1, false binds 0 and null binds NULL.
        final Integer _tmp;
        if (value.isPlayed() == null) {
          _tmp = null;
        } else {
          _tmp = value.isPlayed() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfMeditationPlayedModel = new EntityDeletionOrUpdateAdapter<MeditationPlayedModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MeditationPlayedModel` WHERE `meditationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeditationPlayedModel value) {
        // With a null id the WHERE clause compares against NULL, which matches nothing in SQL, so
        // no row is deleted.
        if (value.getMeditationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getMeditationId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MeditationPlayedModel";
        return _query;
      }
    };
  }

  @Override
  public List<MeditationPlayedModel> getAll() {
    final String _sql = "SELECT * FROM MeditationPlayedModel";
    // Takes a pooled query object with zero arguments; the finally block hands it back with
    // release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up once by name, so the loop does not depend on column order; a
      // missing column throws.
      final int _cursorIndexOfMeditationId = CursorUtil.getColumnIndexOrThrow(_cursor, "meditationId");
      final int _cursorIndexOfPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "played");
      // Capacity comes from the row count; an empty table yields an empty list, never null.
      final List<MeditationPlayedModel> _result = new ArrayList<MeditationPlayedModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MeditationPlayedModel _item;
        _item = new MeditationPlayedModel();
        final Integer _tmpMeditationId;
        if (_cursor.isNull(_cursorIndexOfMeditationId)) {
          _tmpMeditationId = null;
        } else {
          _tmpMeditationId = _cursor.getInt(_cursorIndexOfMeditationId);
        }
        _item.setMeditationId(_tmpMeditationId);
        final Integer _tmpPlayed;
        if (_cursor.isNull(_cursorIndexOfPlayed)) {
          _tmpPlayed = null;
        } else {
          _tmpPlayed = _cursor.getInt(_cursorIndexOfPlayed);
        }
        final Boolean _tmpPlayed_1;
        if (_tmpPlayed == null) {
          _tmpPlayed_1 = null;
        } else {
          // Any nonzero value reads as true, so a stored 2 becomes true, and 0 becomes false.
          _tmpPlayed_1 = _tmpPlayed != 0;
        }
        _item.setPlayed(_tmpPlayed_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MeditationPlayedModel loadAllByIds(final int meditationId) {
    // MeditationPlayedModel has no meditateId column; its meditationId column holds that id.
    // Null when no row matches.
    final String _sql = "SELECT * FROM MeditationPlayedModel WHERE meditationId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single argument is bound as a long at position 1.
    _statement.bindLong(_argIndex, meditationId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMeditationId = CursorUtil.getColumnIndexOrThrow(_cursor, "meditationId");
      final int _cursorIndexOfPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "played");
      final MeditationPlayedModel _result;
      // Only the first row of the result is mapped; any further rows are not read.
      if (_cursor.moveToFirst()) {
        _result = new MeditationPlayedModel();
        final Integer _tmpMeditationId;
        if (_cursor.isNull(_cursorIndexOfMeditationId)) {
          _tmpMeditationId = null;
        } else {
          _tmpMeditationId = _cursor.getInt(_cursorIndexOfMeditationId);
        }
        _result.setMeditationId(_tmpMeditationId);
        final Integer _tmpPlayed;
        if (_cursor.isNull(_cursorIndexOfPlayed)) {
          _tmpPlayed = null;
        } else {
          _tmpPlayed = _cursor.getInt(_cursorIndexOfPlayed);
        }
        final Boolean _tmpPlayed_1;
        if (_tmpPlayed == null) {
          _tmpPlayed_1 = null;
        } else {
          _tmpPlayed_1 = _tmpPlayed != 0;
        }
        _result.setPlayed(_tmpPlayed_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final MeditationPlayedModel meditationModel) {
    // Room check that throws if this blocking write comes from a coroutine context belonging to a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeditationPlayedModel.insert(meditationModel);
      // Reached only if insert returns normally; if it throws, endTransaction in finally rolls the
      // write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MeditationPlayedModel manageCards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which this method drops; an id with no row is
      // not an error.
      __deletionAdapterOfMeditationPlayedModel.handle(manageCards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction, so the shared statement
    // goes back even when the delete throws.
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

  // No type converters are needed, because every column maps to an Integer or Boolean field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Persists meditation statistics rows in the MeditationStateModel table through Room: streaks,
 * minutes meditated, session count, last played, customer id and a user date-time string. One
 * RoomDatabase backs an insert-or-replace adapter keyed on stateId, a delete-by-stateId adapter
 * and a shared statement that empties the table. Each write runs in its own transaction. getAll
 * reads every row in descending stateId order into fresh models, keeping NULL columns as null
 * fields.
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

import com.daltetia.greece.model.MeditationStateModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-backed MeditationStateDao over the MeditationStateModel table
 * (primary key stateId).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MeditationStateDao_Impl implements MeditationStateDao {
  // Database shared by both adapters, the delete-all statement and every transaction below.
  private final RoomDatabase __db;

  // Writes all eight columns. With INSERT OR REPLACE, a row with an existing stateId is
  // overwritten in full, so fields left null on the model become NULL in the table.
  private final EntityInsertionAdapter<MeditationStateModel> __insertionAdapterOfMeditationStateModel;

  private final EntityDeletionOrUpdateAdapter<MeditationStateModel> __deletionAdapterOfMeditationStateModel;

  // Reusable DELETE of every row, shared across deleteAll calls and released after each one.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MeditationStateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeditationStateModel = new EntityInsertionAdapter<MeditationStateModel>(__db) {
      @Override
      public String createQuery() {
        // This placeholder order fixes the bind positions below, from 1 for currentStreak through
        // 8 for userDateTime.
        return "INSERT OR REPLACE INTO `MeditationStateModel` (`currentStreak`,`customerId`,`lastPlayed`,`longestStreak`,`minuteMeditated`,`stateId`,`totalSessions`,`userDateTime`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeditationStateModel value) {
        // Each nullable numeric getter is checked before unboxing: null binds SQL NULL, otherwise
        // the value is bound as a long.
        if (value.getCurrentStreak() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCurrentStreak());
        }
        if (value.getCustomerId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCustomerId());
        }
        if (value.getLastPlayed() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getLastPlayed());
        }
        if (value.getLongestStreak() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getLongestStreak());
        }
        if (value.getMinuteMeditated() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getMinuteMeditated());
        }
        if (value.getStateId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getStateId());
        }
        if (value.getTotalSessions() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getTotalSessions());
        }
        // userDateTime is the only text column and is bound as a string unchanged.
        if (value.getUserDateTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserDateTime());
        }
      }
    };
    this.__deletionAdapterOfMeditationStateModel = new EntityDeletionOrUpdateAdapter<MeditationStateModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MeditationStateModel` WHERE `stateId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeditationStateModel value) {
        // A null stateId binds NULL. Since NULL = NULL is not true in SQL, the delete then removes
        // nothing.
        if (value.getStateId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getStateId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MeditationStateModel";
        return _query;
      }
    };
  }

  @Override
  public List<MeditationStateModel> getAll() {
    // MeditationStateModel has no id column; stateId is its key.
    final String _sql = "SELECT * FROM MeditationStateModel order by stateId desc";
    // The SQL sorts by stateId descending, so rows with ids 1, 5 and 3 come back as 5, 3, 1.
    // SQLite sorts NULL ids last in descending order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Plain cursor, neither copied nor cancellable, that stays open until the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by name once before the loop, so each row maps the same way whatever
      // the table's column order; an absent column throws.
      final int _cursorIndexOfCurrentStreak = CursorUtil.getColumnIndexOrThrow(_cursor, "currentStreak");
      final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
      final int _cursorIndexOfLastPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayed");
      final int _cursorIndexOfLongestStreak = CursorUtil.getColumnIndexOrThrow(_cursor, "longestStreak");
      final int _cursorIndexOfMinuteMeditated = CursorUtil.getColumnIndexOrThrow(_cursor, "minuteMeditated");
      final int _cursorIndexOfStateId = CursorUtil.getColumnIndexOrThrow(_cursor, "stateId");
      final int _cursorIndexOfTotalSessions = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSessions");
      final int _cursorIndexOfUserDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "userDateTime");
      // Initial capacity comes from the row count; an empty table gives an empty list.
      final List<MeditationStateModel> _result = new ArrayList<MeditationStateModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MeditationStateModel _item;
        _item = new MeditationStateModel();
        // Each numeric column is read with getInt only after an isNull check, so NULL stays null
        // rather than being read as a number.
        final Integer _tmpCurrentStreak;
        if (_cursor.isNull(_cursorIndexOfCurrentStreak)) {
          _tmpCurrentStreak = null;
        } else {
          _tmpCurrentStreak = _cursor.getInt(_cursorIndexOfCurrentStreak);
        }
        _item.setCurrentStreak(_tmpCurrentStreak);
        final Integer _tmpCustomerId;
        if (_cursor.isNull(_cursorIndexOfCustomerId)) {
          _tmpCustomerId = null;
        } else {
          _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
        }
        _item.setCustomerId(_tmpCustomerId);
        final Integer _tmpLastPlayed;
        if (_cursor.isNull(_cursorIndexOfLastPlayed)) {
          _tmpLastPlayed = null;
        } else {
          _tmpLastPlayed = _cursor.getInt(_cursorIndexOfLastPlayed);
        }
        _item.setLastPlayed(_tmpLastPlayed);
        final Integer _tmpLongestStreak;
        if (_cursor.isNull(_cursorIndexOfLongestStreak)) {
          _tmpLongestStreak = null;
        } else {
          _tmpLongestStreak = _cursor.getInt(_cursorIndexOfLongestStreak);
        }
        _item.setLongestStreak(_tmpLongestStreak);
        final Integer _tmpMinuteMeditated;
        if (_cursor.isNull(_cursorIndexOfMinuteMeditated)) {
          _tmpMinuteMeditated = null;
        } else {
          _tmpMinuteMeditated = _cursor.getInt(_cursorIndexOfMinuteMeditated);
        }
        _item.setMinuteMeditated(_tmpMinuteMeditated);
        final Integer _tmpStateId;
        if (_cursor.isNull(_cursorIndexOfStateId)) {
          _tmpStateId = null;
        } else {
          _tmpStateId = _cursor.getInt(_cursorIndexOfStateId);
        }
        _item.setStateId(_tmpStateId);
        final Integer _tmpTotalSessions;
        if (_cursor.isNull(_cursorIndexOfTotalSessions)) {
          _tmpTotalSessions = null;
        } else {
          _tmpTotalSessions = _cursor.getInt(_cursorIndexOfTotalSessions);
        }
        _item.setTotalSessions(_tmpTotalSessions);
        final String _tmpUserDateTime;
        if (_cursor.isNull(_cursorIndexOfUserDateTime)) {
          _tmpUserDateTime = null;
        } else {
          // The user date-time comes back as the stored string, and nothing parses it here.
          _tmpUserDateTime = _cursor.getString(_cursorIndexOfUserDateTime);
        }
        _item.setUserDateTime(_tmpUserDateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and pooled query are released even if a setter throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final MeditationStateModel meditationStateModel) {
    // Room check that throws if this blocking write comes from a coroutine context belonging to a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeditationStateModel.insert(meditationStateModel);
      // Skipped if the insert throws, in which case endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MeditationStateModel manageCards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Removes the row whose stateId matches; the number of rows removed is not passed back to
      // the caller.
      __deletionAdapterOfMeditationStateModel.handle(manageCards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired outside the try and released in finally after endTransaction, so
    // the shared instance always goes back.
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

  // Empty, because every column maps directly to an Integer or String field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Stores and reads RecentType rows as RecentItem objects on the shared database. insert binds an
 * item's fields into a prepared INSERT, and getAll returns every row, newest first. deleteAll
 * empties the table, and trim cuts it to the nine highest ids. Each write runs in its own
 * transaction, and the two DELETE statements are reused through SharedSQLiteStatement.
 */
package all.languages.image.text.translator.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RecentDao_Impl implements RecentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecentItem> __insertionAdapterOfRecentItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfTrim;

  public RecentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentItem = new EntityInsertionAdapter<RecentItem>(__db) {
      @Override
      public String createQuery() {
        // A rowId of 0 becomes NULL through nullif, letting SQLite pick the id; reusing an
        // existing nonzero id aborts the insert with a constraint error.
        return "INSERT OR ABORT INTO `RecentType`(`id`,`text_input`,`text_output`,`lang_input`,`lang_output`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentItem value) {
        // Parameter positions match the column list: id, text_input, text_output, lang_input,
        // lang_output; null text goes in as NULL.
        stmt.bindLong(1, value.getRowId());
        if (value.getTextInput() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTextInput());
        }
        if (value.getTextOutput() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTextOutput());
        }
        if (value.getLangInput() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLangInput());
        }
        if (value.getLangOutput() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLangOutput());
        }
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecentType WHERE lang_input = ? AND lang_output = ? OR lang_input = ? AND lang_output = ?";
        return _query;
      }
    };
    this.__preparedStmtOfTrim = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps only the nine highest ids: with ids 1 to 15, rows 1 to 6 are deleted and 7 to 15
        // stay. Because ids only grow, these are the nine most recently inserted rows.
        final String _query = "DELETE FROM RecentType where id NOT IN "
                + "(SELECT id from RecentType "
                + "ORDER BY id DESC LIMIT 9)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecentType";
        return _query;
      }
    };
  }

  @Override
  public void trim() {
    // Released in finally after the transaction ends, so a failing delete neither commits nor
    // keeps hold of the shared statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfTrim.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfTrim.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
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

  @Override
  public List<RecentItem> getAll() {
    // Highest id first, so the most recent insert is at index 0 of the result.
    final String _sql = "SELECT * FROM RecentType ORDER BY id DESC";
    // Pooled query with no arguments; it is handed back in finally, after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTextInput = _cursor.getColumnIndexOrThrow("text_input");
      final int _cursorIndexOfTextOutput = _cursor.getColumnIndexOrThrow("text_output");
      final int _cursorIndexOfLangInput = _cursor.getColumnIndexOrThrow("lang_input");
      final int _cursorIndexOfLangOutput = _cursor.getColumnIndexOrThrow("lang_output");
      // Sized from the row count; an empty table gives an empty list, not null.
      final List<RecentItem> _result = new ArrayList<RecentItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpTextInput;
        _tmpTextInput = _cursor.getString(_cursorIndexOfTextInput);
        final String _tmpTextOutput;
        _tmpTextOutput = _cursor.getString(_cursorIndexOfTextOutput);
        final String _tmpLangInput;
        _tmpLangInput = _cursor.getString(_cursorIndexOfLangInput);
        final String _tmpLangOutput;
        _tmpLangOutput = _cursor.getString(_cursorIndexOfLangOutput);
        final RecentItem _item = new RecentItem(_tmpTextInput,_tmpTextOutput,_tmpLangInput,_tmpLangOutput);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfId);
        // The id is set after construction because the constructor takes no id argument.
        _item.setRowId(_tmpRowId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(RecentItem recentItem) {
    __db.beginTransaction();
    try {
      // Runs inside a transaction: a constraint failure rolls back and the exception reaches the
      // caller.
      __insertionAdapterOfRecentItem.insert(recentItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}

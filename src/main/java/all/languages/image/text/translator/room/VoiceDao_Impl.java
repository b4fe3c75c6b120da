/*
 * Stores and looks up Voice rows as VoiceItem objects on the shared database. insert writes an
 * item in its own transaction. findByLanguages returns the rows for a language pair in either
 * direction. trim keeps only the 49 rows with the highest ids, through a SharedSQLiteStatement
 * that is acquired and released around each run.
 */
package all.languages.image.text.translator.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class VoiceDao_Impl implements VoiceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VoiceItem> __insertionAdapterOfVoiceItem;

  private final SharedSQLiteStatement __preparedStmtOfTrim;

  public VoiceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVoiceItem = new EntityInsertionAdapter<VoiceItem>(__db) {
      @Override
      public String createQuery() {
        // A rowId of 0 is turned into NULL so SQLite picks the id; a duplicate nonzero id fails
        // the insert under OR ABORT.
        return "INSERT OR ABORT INTO `Voice`(`id`,`text_input`,`text_output`,`lang_input`,`lang_output`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceItem value) {
        // Slots 1 to 5 follow the column list; each null string is bound as NULL.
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
    new EntityDeletionOrUpdateAdapter<VoiceItem>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Voice` SET `id` = ?,`text_input` = ?,`text_output` = ?,`lang_input` = ?,`lang_output` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceItem value) {
        stmt.bindLong(1, value.getRowId());
        String[] texts = {value.getTextInput(), value.getTextOutput(), value.getLangInput(), value.getLangOutput()};
        for (int i = 0; i < texts.length; i++) {
          if (texts[i] == null) {
            stmt.bindNull(i + 2);
          } else {
            stmt.bindString(i + 2, texts[i]);
          }
        }
        stmt.bindLong(6, value.getRowId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Voice WHERE lang_input = ? AND lang_output = ? OR lang_input = ? AND lang_output = ?";
        return _query;
      }
    };
    this.__preparedStmtOfTrim = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row outside the 49 highest ids: with ids 1 to 50, only row 1 is removed,
        // and with 49 or fewer rows nothing is.
        final String _query = "DELETE FROM Voice where id NOT IN "
                + "(SELECT id from Voice "
                + "ORDER BY id DESC LIMIT 49)";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Voice WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void trim() {
    // Acquired before the transaction and released in finally, so the statement is returned, and
    // the delete rolled back, if executeUpdateDelete throws.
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
  public List<VoiceItem> findByLanguages(String langIndex1, String langIndex2) {
    // AND binds tighter than OR, so this reads (lang_input = ? AND lang_output = ?) OR (lang_input
    // = ? AND lang_output = ?).
    final String _sql = "SELECT * FROM Voice WHERE lang_input = ? AND lang_output = ? OR lang_input = ? AND lang_output = ?";
    // Four placeholders bound below as langIndex1, langIndex2, langIndex2, langIndex1, so both
    // directions match: for "x" and "y", rows x→y and y→x are both returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null argument is bound as NULL, and since NULL = NULL is not true in SQL, the halves that
    // use it match no rows.
    if (langIndex1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, langIndex1);
    }
    _argIndex = 2;
    if (langIndex2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, langIndex2);
    }
    _argIndex = 3;
    if (langIndex2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, langIndex2);
    }
    _argIndex = 4;
    if (langIndex1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, langIndex1);
    }
    // The SQL states no order, so rows come back in whatever order SQLite yields.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTextInput = _cursor.getColumnIndexOrThrow("text_input");
      final int _cursorIndexOfTextOutput = _cursor.getColumnIndexOrThrow("text_output");
      final int _cursorIndexOfLangInput = _cursor.getColumnIndexOrThrow("lang_input");
      final int _cursorIndexOfLangOutput = _cursor.getColumnIndexOrThrow("lang_output");
      // An empty match gives an empty list, not null.
      final List<VoiceItem> _result = new ArrayList<VoiceItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpTextInput;
        _tmpTextInput = _cursor.getString(_cursorIndexOfTextInput);
        final String _tmpTextOutput;
        _tmpTextOutput = _cursor.getString(_cursorIndexOfTextOutput);
        final String _tmpLangInput;
        _tmpLangInput = _cursor.getString(_cursorIndexOfLangInput);
        final String _tmpLangOutput;
        _tmpLangOutput = _cursor.getString(_cursorIndexOfLangOutput);
        final VoiceItem _item = new VoiceItem(_tmpTextInput,_tmpTextOutput,_tmpLangInput,_tmpLangOutput);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfId);
        // Applied after construction because VoiceItem's constructor has no id parameter.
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
  public void insert(VoiceItem voiceItem) {
    __db.beginTransaction();
    try {
      // Inside a transaction, so a failed insert rolls back; the new id is not copied back into
      // voiceItem.
      __insertionAdapterOfVoiceItem.insert(voiceItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}

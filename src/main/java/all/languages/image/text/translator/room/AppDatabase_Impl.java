/*
 * Runs AppDatabase on Room's runtime. When the database is first opened, the delegate built in
 * createOpenHelper creates the tables at schema version 1, or checks their shape after a
 * migration, and then sets up change tracking. The three DAO getters each build their DAO on first
 * use. Every DAO shares this object's connection and transaction calls, and clearAllTables empties
 * all three tables together.
 */
package all.languages.image.text.translator.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room implementation of AppDatabase for schema version 1. It has three tables of identical shape:
 * Voice, RecentType and Favorite. The CREATE statements, the checks in validateMigration and the item classes must
 * all describe the same columns.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Filled by getVoiceDao on first use; volatile so a thread reading it outside the lock sees a
   * fully built DAO.
   */
  private volatile VoiceDao voiceDao;

  private volatile RecentDao recentDao;

  private volatile FavoriteDao favoriteDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to these tables are reported to observers; a table left out of this list is not
    // tracked.
    return new InvalidationTracker(this, "Voice","RecentType","Favorite");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets the schema version; of the two strings passed after the delegate, the first
    // must equal the value createAllTables writes into room_master_table, since Room compares them
    // on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT means deleted ids are never reused and each new row gets a larger id than
        // any before, which the DAOs' trim queries rely on when they keep the highest ids.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Voice` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text_input` TEXT, `text_output` TEXT, `lang_input` TEXT, `lang_output` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecentType` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text_input` TEXT, `text_output` TEXT, `lang_input` TEXT, `lang_output` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text_input` TEXT, `text_output` TEXT, `lang_input` TEXT, `lang_output` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row at that key, so running creation again
        // overwrites it instead of failing.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"304b8114f42afe2e67f12390249d8ae9\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is kept; when Room rebuilds destructively it runs createAllTables
        // next, which replaces the master row.
        _db.execSQL("DROP TABLE IF EXISTS `Voice`");
        _db.execSQL("DROP TABLE IF EXISTS `RecentType`");
        _db.execSQL("DROP TABLE IF EXISTS `Favorite`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only after the tables were created in a new file; the null check covers a builder
        // with no callbacks registered.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        AppDatabase_Impl.this.mDatabase = _db;
        // Change tracking has to be set up on each newly opened connection, and here it happens
        // before any callback gets the chance to write.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of Voice: Column takes name, type, NOT NULL and primary-key position, so
        // id is (INTEGER, not null, key position 1) and each text column is nullable with position
        // 0.
        final HashMap<String, TableInfo.Column> _columnsVoice = new HashMap<String, TableInfo.Column>(5);
        _columnsVoice.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVoice.put("text_input", new TableInfo.Column("text_input", "TEXT", false, 0));
        _columnsVoice.put("text_output", new TableInfo.Column("text_output", "TEXT", false, 0));
        _columnsVoice.put("lang_input", new TableInfo.Column("lang_input", "TEXT", false, 0));
        _columnsVoice.put("lang_output", new TableInfo.Column("lang_output", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoice = new TableInfo("Voice", _columnsVoice, _foreignKeysVoice, _indicesVoice);
        // TableInfo.read reads the live table's shape from the file so it can be compared with the
        // expected one.
        final TableInfo _existingVoice = TableInfo.read(_db, "Voice");
        // Any difference, such as a column added to the CREATE statement but not to this map,
        // throws with both shapes in the message and the open fails.
        if (!_infoVoice.equals(_existingVoice)) {
          throw new IllegalStateException("Migration didn't properly handle Voice(all.languages.image.text.translator.room.Voice).\n"
                  + " Expected:\n" + _infoVoice + "\n"
                  + " Found:\n" + _existingVoice);
        }
        // Same check for RecentType; its columns must stay in step with the CREATE statement and
        // with RecentDao_Impl's bind and read code.
        final HashMap<String, TableInfo.Column> _columnsRecentType = new HashMap<String, TableInfo.Column>(5);
        _columnsRecentType.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRecentType.put("text_input", new TableInfo.Column("text_input", "TEXT", false, 0));
        _columnsRecentType.put("text_output", new TableInfo.Column("text_output", "TEXT", false, 0));
        _columnsRecentType.put("lang_input", new TableInfo.Column("lang_input", "TEXT", false, 0));
        _columnsRecentType.put("lang_output", new TableInfo.Column("lang_output", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentType = new TableInfo("RecentType", _columnsRecentType, _foreignKeysRecentType, _indicesRecentType);
        final TableInfo _existingRecentType = TableInfo.read(_db, "RecentType");
        if (!_infoRecentType.equals(_existingRecentType)) {
          throw new IllegalStateException("Migration didn't properly handle RecentType(all.languages.image.text.translator.room.RecentType).\n"
                  + " Expected:\n" + _infoRecentType + "\n"
                  + " Found:\n" + _existingRecentType);
        }
        // Same check for Favorite, kept in step with its CREATE statement and FavoriteDao_Impl.
        final HashMap<String, TableInfo.Column> _columnsFavorite = new HashMap<String, TableInfo.Column>(5);
        _columnsFavorite.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFavorite.put("text_input", new TableInfo.Column("text_input", "TEXT", false, 0));
        _columnsFavorite.put("text_output", new TableInfo.Column("text_output", "TEXT", false, 0));
        _columnsFavorite.put("lang_input", new TableInfo.Column("lang_input", "TEXT", false, 0));
        _columnsFavorite.put("lang_output", new TableInfo.Column("lang_output", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorite = new TableInfo("Favorite", _columnsFavorite, _foreignKeysFavorite, _indicesFavorite);
        final TableInfo _existingFavorite = TableInfo.read(_db, "Favorite");
        if (!_infoFavorite.equals(_existingFavorite)) {
          throw new IllegalStateException("Migration didn't properly handle Favorite(all.languages.image.text.translator.room.Favorite).\n"
                  + " Expected:\n" + _infoFavorite + "\n"
                  + " Found:\n" + _existingFavorite);
        }
      }
    }, "304b8114f42afe2e67f12390249d8ae9", "28c8258ca52c240e51e092456ebed708");
    // The helper gets the configured file name and the callback above; a null name in a
    // SupportSQLiteOpenHelper configuration gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfiguration = _sqliteConfig.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfiguration);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread; the deletes then run on the writable connection inside
    // one transaction, so all three tables are emptied or none is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    super.beginTransaction();
    try {
      // DELETE leaves the AUTOINCREMENT counters in place, so ids after a clear continue above the
      // highest id used before.
      _db.execSQL("DELETE FROM `Voice`");
      _db.execSQL("DELETE FROM `RecentType`");
      _db.execSQL("DELETE FROM `Favorite`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public FavoriteDao getFavoriteDao() {
    // Double-checked locking: the unlocked read is the fast path, and the second check inside the
    // lock stops two threads from each building a FavoriteDao_Impl.
    if (favoriteDao != null) {
      return favoriteDao;
    } else {
      synchronized(this) {
        if(favoriteDao == null) {
          favoriteDao = new FavoriteDao_Impl(this);
        }
        return favoriteDao;
      }
    }
  }

  @Override
  public RecentDao getRecentDao() {
    // Same one-instance pattern as getFavoriteDao.
    if (recentDao != null) {
      return recentDao;
    } else {
      synchronized(this) {
        if(recentDao == null) {
          recentDao = new RecentDao_Impl(this);
        }
        return recentDao;
      }
    }
  }

  @Override
  public VoiceDao getVoiceDao() {
    // Same one-instance pattern as getFavoriteDao.
    if (voiceDao != null) {
      return voiceDao;
    } else {
      synchronized(this) {
        if(voiceDao == null) {
          voiceDao = new VoiceDao_Impl(this);
        }
        return voiceDao;
      }
    }
  }
}

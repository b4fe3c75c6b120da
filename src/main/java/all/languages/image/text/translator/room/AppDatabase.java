/*
 * Declares one DAO getter per table; AppDatabase_Impl builds each DAO on first request and returns
 * that same instance afterwards.
 */
package all.languages.image.text.translator.room;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    /**
     * Database DAO classes
     **/
    public abstract VoiceDao getVoiceDao();

    public abstract RecentDao getRecentDao();

    public abstract FavoriteDao getFavoriteDao();

}

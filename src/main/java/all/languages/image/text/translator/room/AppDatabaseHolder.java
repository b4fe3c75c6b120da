package all.languages.image.text.translator.room;

import android.content.Context;

import androidx.room.Room;

//This class is used for restricting Database to be Singleton in the whole Program

public class AppDatabaseHolder {

    private static AppDatabaseHolder databaseInstance;
    private AppDatabase database;

    /**
     * The database file is named MY_TRANSLATOR; renaming it would open a separate, empty database.
     */
    private AppDatabaseHolder(Context context) {
        database = Room.databaseBuilder(context, AppDatabase.class, "MY_TRANSLATOR").build();
    }

    //getInstance() should Synchronized when used in parallel Threads.

    public static synchronized AppDatabaseHolder getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored.
        if (databaseInstance == null) {
            databaseInstance = new AppDatabaseHolder(context);
        }
        return databaseInstance;
    }

    public AppDatabase getDatabase() {
        return database;
    }

}

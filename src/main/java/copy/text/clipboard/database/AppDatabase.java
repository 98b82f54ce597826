package copy.text.clipboard.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import copy.text.clipboard.database.table.CopyTextHistoryTable;

/** The app's database: the history of copied texts. */
@Database(entities = {CopyTextHistoryTable.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public static final Companion Companion = new Companion();

    private static volatile AppDatabase instance;

    public abstract CopyTextHistoryDao tagsHistoryDao();

    public static final class Companion {

        /** One instance for the process, built on first use. */
        public AppDatabase getDatabase(Context context) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "copy_text_history.db").build();
                }
                return instance;
            }
        }
    }
}

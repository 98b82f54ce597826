/*
 * Declares the Room database that holds the copy history table. Companion.getDatabase hands out
 * one shared instance per application context, building it lazily under a lock on the class.
 */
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
    // The application context the current instance was built with, compared by identity to decide
    // when to rebuild.
    private static Context instanceContext;

    public abstract CopyTextHistoryDao copyTextHistoryDao();

    public static final class Companion {

        /** One instance per application, built on first use (again for a new application). */
        public AppDatabase getDatabase(Context context) {
            synchronized (AppDatabase.class) {
                // A null instance or a different application context builds a new database on the
                // same file, and the previous instance is replaced.
                if (instance == null || instanceContext != context.getApplicationContext()) {
                    instanceContext = context.getApplicationContext();
                    instance = Room.databaseBuilder(instanceContext,
                            AppDatabase.class, "copy_text_history.db").build();
                }
                return instance;
            }
        }
    }
}

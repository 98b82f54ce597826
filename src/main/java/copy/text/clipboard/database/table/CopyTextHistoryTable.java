package copy.text.clipboard.database.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One copied text with the date (dd-MM-yyyy) and time (HH:mm:ss) it was copied. */
@Entity(tableName = "copy_text_history")
public class CopyTextHistoryTable {

    /**
     * Stays 0 on new rows so Room assigns the next id on insert; the history query orders rows by
     * this id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String date;
    public String time;
    public String copyText;

    public CopyTextHistoryTable(String date, String time, String copyText) {
        this.date = date;
        this.time = time;
        this.copyText = copyText;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getCopyText() {
        return copyText;
    }
}

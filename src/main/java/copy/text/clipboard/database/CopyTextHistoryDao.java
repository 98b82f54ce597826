package copy.text.clipboard.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import copy.text.clipboard.database.table.CopyTextHistoryTable;

import java.util.List;

@Dao
public interface CopyTextHistoryDao {

    @Insert
    void insert(CopyTextHistoryTable row);

    /** In copy order, so the history's "Copied Text n" is the n-th copy kept. */
    @Query("SELECT * FROM copy_text_history ORDER BY id")
    List<CopyTextHistoryTable> getCopyTextHistory();

    @Query("DELETE FROM copy_text_history")
    void deleteAll();

    /** Deletes every row holding this text. */
    @Query("DELETE FROM copy_text_history WHERE copyText = :copyText")
    void deleteByCopyText(String copyText);
}

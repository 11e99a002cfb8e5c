/*
 * Room access to DownloadFileModel rows. It reads all rows, finds one by file name, inserts or
 * replaces one, deletes one by key, or clears the table.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.DownloadFileModel

@Dao
interface DownloadDao {
    @Query("SELECT * FROM DownloadFileModel")
    fun getAll(): List<DownloadFileModel>

    /**
     * LIKE treats % and _ in fileName as wildcards and ignores ASCII case; when several rows
     * match, Room returns the first.
     */
    @Query("SELECT * FROM DownloadFileModel WHERE fileName LIKE :fileName")
    fun loadDownloadFile(fileName: String): DownloadFileModel

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDownloadFile(downloadFileModel: DownloadFileModel)

    @Delete
    fun delete(downloadFileModel: DownloadFileModel)

    @Query("DELETE FROM DownloadFileModel")
    fun deleteAll()
}

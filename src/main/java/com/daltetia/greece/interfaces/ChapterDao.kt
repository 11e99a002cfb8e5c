/*
 * Room access to ChapterModel rows. It lists one course's chapters by ascending courseOrder, looks
 * rows up by an array of chapterId values, inserts with replace on a primary-key conflict, deletes
 * one row by key, or clears the table.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.ChapterModel

@Dao
interface ChapterDao {
    @Query("SELECT * FROM ChapterModel where courseId=:courseId order by courseOrder asc")
    fun getAll(courseId:Int): List<ChapterModel>

    @Query("SELECT * FROM ChapterModel WHERE chapterId IN (:chapterId)")
    fun loadAllByIds(chapterId: IntArray): List<ChapterModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(Chapter: ChapterModel)

    @Delete
    fun delete(manageCards: ChapterModel)

    @Query("DELETE FROM ChapterModel")
    fun deleteAll()


}

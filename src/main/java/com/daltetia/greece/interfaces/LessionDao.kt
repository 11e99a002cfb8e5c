/*
 * Room access to LessonModel rows, listed with the highest lesionId first. A listing holds either
 * every row or only those whose isHomepage column equals the given Int; inserts replace a row with
 * the same primary key, and deletes match by key or clear the table.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.LessonModel

@Dao
interface LessionDao {
    @Query("SELECT * FROM LessonModel order by lesionId desc")
    fun getAll(): List<LessonModel>

    @Query("SELECT * FROM LessonModel where isHomepage=:displayOnHome order by lesionId desc")
    fun getAllHome(displayOnHome: Int): List<LessonModel>

    @Query("SELECT * FROM LessonModel WHERE lesionId IN (:lessionIds)")
    fun loadAllByIds(lessionIds: IntArray): List<LessonModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(lessonModel: LessonModel)

    @Delete
    fun delete(manageCards: LessonModel)

    @Query("DELETE FROM LessonModel")
    fun deleteAll()


}

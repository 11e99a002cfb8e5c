/*
 * Room access to the LessonHomeModel table. Listings sort by lesionId descending and can filter on
 * isHomepage equal to the given Int.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.LessonHomeModel

@Dao
interface LessionHomeDao {
    @Query("SELECT * FROM LessonHomeModel order by lesionId desc")
    fun getAll(): List<LessonHomeModel>

    @Query("SELECT * FROM LessonHomeModel where isHomepage=:displayOnHome order by lesionId desc")
    fun getAllHome(displayOnHome: Int): List<LessonHomeModel>

    /**
     * Each id is bound as its own parameter; an empty array matches nothing, and the results come
     * in no guaranteed order.
     */
    @Query("SELECT * FROM LessonHomeModel WHERE lesionId IN (:lessionIds)")
    fun loadAllByIds(lessionIds: IntArray): List<LessonHomeModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(lessonModel: LessonHomeModel)

    @Delete
    fun delete(manageCards: LessonHomeModel)

    @Query("DELETE FROM LessonHomeModel")
    fun deleteAll()


}

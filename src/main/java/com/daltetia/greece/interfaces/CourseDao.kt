/*
 * Room access to CourseModel rows, listed with the highest courseId first. A listing holds either
 * every row or only those whose isHomepage column equals the given Int, and inserts replace any
 * row with the same primary key.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.CourseModel

@Dao
interface CourseDao {
    @Query("SELECT * FROM CourseModel order by courseId desc")
    fun getAll(): List<CourseModel>

    @Query("SELECT * FROM CourseModel where isHomepage=:displayOnHome order by courseId desc")
    fun getAllHome(displayOnHome: Int): List<CourseModel>

    /**
     * Each array element is bound as its own parameter, and an empty array matches no rows.
     */
    @Query("SELECT * FROM CourseModel WHERE courseId IN (:courseId)")
    fun loadAllByIds(courseId: IntArray): List<CourseModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(courseModel: CourseModel)

    @Delete
    fun delete(manageCards: CourseModel)

    @Query("DELETE FROM CourseModel")
    fun deleteAll()


}

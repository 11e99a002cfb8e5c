/*
 * Room access to the LessonHomeModel table. Listings sort by courseId descending and can filter on
 * isHomepage equal to the given Int; deletes match by primary key or clear the whole table.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.CourseHomeModel

@Dao
interface CourseHomeDao {
    @Query("SELECT * FROM CourseHomeModel order by courseId desc")
    fun getAll(): List<CourseHomeModel>

    @Query("SELECT * FROM CourseHomeModel where isHomepage=:displayOnHome order by courseId desc")
    fun getAllHome(displayOnHome: Int): List<CourseHomeModel>

    @Query("SELECT * FROM CourseHomeModel WHERE courseId IN (:courseId)")
    fun loadAllByIds(courseId: IntArray): List<CourseHomeModel>


    /**
     * REPLACE removes the existing row with the same primary key before inserting, so inserting a
     * course that is already stored overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(courseModel: CourseHomeModel)

    @Delete
    fun delete(manageCards: CourseHomeModel)

    @Query("DELETE FROM CourseHomeModel")
    fun deleteAll()


}

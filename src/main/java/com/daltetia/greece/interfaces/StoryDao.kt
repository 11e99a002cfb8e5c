/*
 * Room access to StoryModel rows. It reads all rows or those whose storyId is in an array, inserts
 * or replaces one by primary key, deletes one, or clears the table.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.StoryModel

@Dao
interface StoryDao {
    @Query("SELECT * FROM StoryModel")
    fun getAll(): List<StoryModel>

    @Query("SELECT * FROM StoryModel WHERE storyId IN (:storyId)")
    fun loadAllByIds(storyId: IntArray): List<StoryModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(featuredModel: StoryModel)

    @Delete
    fun delete(manageCards: StoryModel)

    @Query("DELETE FROM StoryModel")
    fun deleteAll()


}

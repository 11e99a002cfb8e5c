/*
 * Room access to MeditationModel rows. It reads all rows in table order or those whose meditateId
 * is in a given array, inserts or replaces one row, deletes one by primary key, or clears the
 * table, blocking the calling thread.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.MeditationModel

@Dao
interface MeditationDao {
    @Query("SELECT * FROM MeditationModel")
    fun getAll(): List<MeditationModel>

    @Query("SELECT * FROM MeditationModel WHERE meditateId IN (:meditateId)")
    fun loadAllByIds(meditateId: IntArray): List<MeditationModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(meditationModel: MeditationModel)

    @Delete
    fun delete(manageCards: MeditationModel)

    @Query("DELETE FROM MeditationModel")
    fun deleteAll()


}

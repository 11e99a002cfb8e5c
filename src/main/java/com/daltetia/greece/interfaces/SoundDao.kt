/*
 * Room access to SoundModel rows. It reads all rows or those whose soundId is in an array, inserts
 * or replaces one by primary key, deletes one, or clears the table.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.SoundModel

@Dao
interface SoundDao {
    @Query("SELECT * FROM SoundModel")
    fun getAll(): List<SoundModel>

    @Query("SELECT * FROM SoundModel WHERE soundId IN (:soundId)")
    fun loadAllByIds(soundId: IntArray): List<SoundModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(featuredModel: SoundModel)

    @Delete
    fun delete(manageCards: SoundModel)

    @Query("DELETE FROM SoundModel")
    fun deleteAll()


}

/*
 * Room access to MeditationPlayedModel rows, with a lookup by a single meditateId instead of an id
 * array.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.MeditationPlayedModel

@Dao
interface MeditationPlayedDao {
    @Query("SELECT * FROM MeditationPlayedModel")
    fun getAll(): List<MeditationPlayedModel>

    /**
     * Returns one object despite the name; if several rows share the meditateId, Room uses the
     * first row of the result.
     */
    @Query("SELECT * FROM MeditationPlayedModel WHERE meditateId=:meditationId")
    fun loadAllByIds( meditationId: Int): MeditationPlayedModel

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(meditationModel: MeditationPlayedModel)

    @Delete
    fun delete(manageCards: MeditationPlayedModel)

    @Query("DELETE FROM MeditationPlayedModel")
    fun deleteAll()


}

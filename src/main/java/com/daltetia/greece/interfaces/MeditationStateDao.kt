/*
 * Room access to MeditationStateModel rows, read with the highest id first so that the first
 * element holds the largest id. It also supports insert-or-replace, deleting one row and clearing
 * the table.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.MeditationStateModel

@Dao
interface MeditationStateDao {
    @Query("SELECT * FROM MeditationStateModel order by id desc")
    fun getAll(): List<MeditationStateModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(meditationStateModel: MeditationStateModel)

    @Delete
    fun delete(manageCards: MeditationStateModel)

    @Query("DELETE FROM MeditationStateModel")
    fun deleteAll()
}

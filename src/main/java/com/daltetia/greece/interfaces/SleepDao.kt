/*
 * Room access to SleepModel rows. It reads all rows or those whose sleepId is in an array, inserts
 * or replaces one by primary key, deletes one, or clears the table.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.SleepModel

@Dao
interface SleepDao {
    @Query("SELECT * FROM SleepModel")
    fun getAll(): List<SleepModel>

    @Query("SELECT * FROM SleepModel WHERE sleepId IN (:sleepId)")
    fun loadAllByIds(sleepId: IntArray): List<SleepModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(sleepModel: SleepModel)

    @Delete
    fun delete(manageCards: SleepModel)

    @Query("DELETE FROM SleepModel")
    fun deleteAll()


}

/*
 * Room access to FeaturedModel rows. It reads all rows or those by featureId, inserts or replaces
 * one row, deletes one by primary key, or clears the table, all as blocking calls.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.FeaturedModel

@Dao
interface FeatureDao {
    @Query("SELECT * FROM FeaturedModel")
    fun getAll(): List<FeaturedModel>

    @Query("SELECT * FROM FeaturedModel WHERE featureId IN (:featureIds)")
    fun loadAllByIds(featureIds: IntArray): List<FeaturedModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(featuredModel: FeaturedModel)

    @Delete
    fun delete(manageCards: FeaturedModel)

    @Query("DELETE FROM FeaturedModel")
    fun deleteAll()
}

/*
 * Room access to PurchaseModel rows. It reads all rows or those whose orderId is in an Int array,
 * inserts or replaces one row, deletes one by primary key, or clears the table.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltetia.greece.model.PurchaseModel

@Dao
interface PurchaseModelDao {
    @Query("SELECT * FROM PurchaseModel")
    fun getAll(): List<PurchaseModel>

    @Query("SELECT * FROM PurchaseModel WHERE orderId IN (:orderId)")
    fun loadAllByIds(orderId: IntArray): List<PurchaseModel>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(featuredModel: PurchaseModel)

    @Delete
    fun delete(manageCards: PurchaseModel)

    @Query("DELETE FROM PurchaseModel")
    fun deleteAll()
}

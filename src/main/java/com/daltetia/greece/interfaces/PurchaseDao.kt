/*
 * Room access to the CachedPurchase table. The vararg insert wraps each billing-library Purchase
 * in a CachedPurchase and stores the batch in one transaction, so one failed row rolls back the
 * rest; deletes match each row by primary key.
 */
package com.daltetia.greece.interfaces

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.android.billingclient.api.Purchase
import com.daltetia.greece.model.CachedPurchase

@Dao
interface PurchaseDao {
    @Query("SELECT * FROM CachedPurchase")
    fun getPurchases(): List<CachedPurchase>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(purchase: CachedPurchase)

    @Transaction
    fun insert(vararg purchases: Purchase) {
        purchases.forEach {
            insert(CachedPurchase(it))
        }
    }

    @Delete
    fun delete(vararg purchases: CachedPurchase)

    @Query("DELETE FROM CachedPurchase")
    fun deleteAll()
}

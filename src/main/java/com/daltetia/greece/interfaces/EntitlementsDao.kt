/*
 * Room access to the GasTank, GoldStatus and PremiumCar tables. The LiveData readers re-emit
 * whenever their table changes and hold null while it is empty; with LIMIT 1 and no ORDER BY, the
 * row returned is undefined if several exist. The vararg insert and update route a mixed
 * Entitlement batch to the typed methods inside one transaction.
 */
package com.daltetia.greece.interfaces

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.daltetia.greece.model.Entitlement
import com.daltetia.greece.model.GasTank
import com.daltetia.greece.model.GoldStatus
import com.daltetia.greece.model.PremiumCar

@Dao
interface EntitlementsDao {
    @Query("SELECT * FROM GasTank LIMIT 1")
    fun getGasTank(): LiveData<GasTank>

    @Query("SELECT * FROM GoldStatus LIMIT 1")
    fun getGoldStatus(): LiveData<GoldStatus>

    @Query("SELECT * FROM PremiumCar LIMIT 1")
    fun getPremiumCar(): LiveData<PremiumCar>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(gasLevel: GasTank)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(goldStatus: GoldStatus)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(premium: PremiumCar)

    @Transaction
    fun insert(vararg entitlements: Entitlement) {
        entitlements.forEach {
            when (it) {
                is GasTank -> insert(it)
                is PremiumCar -> insert(it)
                is GoldStatus -> insert(it)
            }
        }
    }

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(gasLevel: GasTank)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(goldStatus: GoldStatus)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(premium: PremiumCar)

    @Transaction
    fun update(vararg entitlements: Entitlement) {
        entitlements.forEach {
            when (it) {
                is GasTank -> update(it)
                is PremiumCar -> update(it)
                is GoldStatus -> update(it)
            }
        }
    }

    @Delete
    fun delete(gasLevel: GasTank)

    @Delete
    fun delete(goldStatus: GoldStatus)

    @Delete
    fun delete(premium: PremiumCar)
}

/*
 * Room contract for the cash_movements table: single and bulk inserts, a live list newest first, a
 * one-shot list and a full wipe.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.CashMovementEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CashMovementDao {
    /**
     * REPLACE overwrites a row that conflicts on a key instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovement(movement: CashMovementEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(movements: List<CashMovementEntity>)

    /**
     * The Flow emits again whenever Room sees the table change.
     */
    @Query("SELECT * FROM cash_movements ORDER BY timestamp DESC")
    fun getAllCashMovements(): Flow<List<CashMovementEntity>>

    @Query("SELECT * FROM cash_movements")
    suspend fun getAllMovementsList(): List<CashMovementEntity>

    @Query("DELETE FROM cash_movements")
    suspend fun clearAll()
}

/*
 * Declares the Room access to the shifts table, where the queries read status as the text 'OPEN'
 * or 'CLOSED'. The inserts set no conflict strategy, so Room's default abort applies and a key
 * clash fails the insert.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.ShiftEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ShiftDao {
    @Insert
    suspend fun insertShift(shift: ShiftEntity): Long

    @Insert
    suspend fun insertAll(shifts: List<ShiftEntity>)

    @Delete
    suspend fun deleteShift(shift: ShiftEntity)

    @Update
    suspend fun updateShift(shift: ShiftEntity)

    /**
     * If several shifts are OPEN, the one opened most recently is returned; when none is open, the
     * Flow emits null.
     */
    @Query("SELECT * FROM shifts WHERE status = 'OPEN' ORDER BY openedAt DESC LIMIT 1")
    fun getActiveShift(): Flow<ShiftEntity?>

    /**
     * Same query as getActiveShift, read once for callers that need the value now rather than a
     * stream.
     */
    @Query("SELECT * FROM shifts WHERE status = 'OPEN' ORDER BY openedAt DESC LIMIT 1")
    suspend fun getActiveShiftDirect(): ShiftEntity?

    @Query("SELECT * FROM shifts ORDER BY openedAt DESC LIMIT 1")
    fun getLatestShift(): Flow<ShiftEntity?>

    @Query("SELECT * FROM shifts ORDER BY openedAt DESC")
    fun getAllShifts(): Flow<List<ShiftEntity>>

    @Query("SELECT * FROM shifts WHERE id = :id LIMIT 1")
    suspend fun getShiftById(id: Long): ShiftEntity?

    @Query("SELECT COUNT(*) FROM shifts WHERE status = 'CLOSED'")
    suspend fun getClosedShiftsCount(): Int

    @Query("SELECT * FROM shifts ORDER BY openedAt DESC")
    suspend fun getAllShiftsList(): List<ShiftEntity>

    @Query("DELETE FROM shifts")
    suspend fun clearAll()
}

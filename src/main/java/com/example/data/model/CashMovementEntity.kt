/*
 * Room row for the cash_movements table; an id of 0 lets Room generate the key on insert.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cash_movements")
data class CashMovementEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val type: String,
    val amount: Double,
    val reason: String,
    val timestamp: Long = System.currentTimeMillis(),
    val cashier: String = "Cashier 1"
)

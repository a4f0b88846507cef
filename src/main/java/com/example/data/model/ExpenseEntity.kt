/*
 * Room row for the expenses table storing net, tax and total amounts separately; none is computed
 * from the others here.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "expenses")
data class ExpenseEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val title: String,
    val category: String = "Operating",
    val netAmount: Double,
    val taxAmount: Double,
    val totalAmount: Double,
    val timestamp: Long = System.currentTimeMillis(),
    val memo: String = ""
)

package com.example.data.model

/**
 * No check ties totalAmount to netAmount plus taxAmount; callers must keep them consistent.
 */
data class ExpenseEntity(
    val id: Long = 0L,
    val title: String,
    val category: String = "Operating",
    val netAmount: Double,
    val taxAmount: Double,
    val totalAmount: Double,
    val timestamp: Long = System.currentTimeMillis(),
    val memo: String = ""
)

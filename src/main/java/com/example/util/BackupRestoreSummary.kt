/*
 * Carries the outcome of a backup restore: per-table counts, a success flag with a message, and
 * any store settings recovered.
 */
package com.example.util

import com.example.data.model.StoreSettings

/**
 * All counts default to zero and the timestamp to creation time.
 */
data class BackupRestoreSummary(
    val productsCount: Int = 0,
    val shiftsCount: Int = 0,
    val transactionsCount: Int = 0,
    val transactionItemsCount: Int = 0,
    val expensesCount: Int = 0,
    val cashMovementsCount: Int = 0,
    val customersCount: Int = 0,
    val imagesCount: Int = 0,
    val timestamp: Long = System.currentTimeMillis(),
    val isSuccess: Boolean = true,
    val message: String = "",
    val restoredSettings: StoreSettings? = null
)

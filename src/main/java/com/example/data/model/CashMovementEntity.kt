package com.example.data.model

/**
 * Holds one cash movement; amount and type are stored as given, with no sign or range check here.
 */
data class CashMovementEntity(
    val id: Long = 0L,
    val type: String,
    val amount: Double,
    val reason: String,
    val timestamp: Long = System.currentTimeMillis(),
    val cashier: String = "Cashier 1"
)

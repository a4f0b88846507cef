/*
 * Defines the Room row stored in the transactions table for one sale, holding its money totals,
 * payment details, customer fields and refund fields; every field except receiptNo, paymentType,
 * subtotal, tax and total has a default.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 with autoGenerate set lets Room assign the key on insert, and timestamp takes
 * the construction time in epoch milliseconds.
 */
@Entity(tableName = "transactions")
data class TransactionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val receiptNo: String,
    val timestamp: Long = System.currentTimeMillis(),
    val paymentType: String,
    val subtotal: Double,
    val tax: Double,
    val discount: Double = 0.0,
    val total: Double,
    val tipAmount: Double = 0.0,
    val voucherAmount: Double = 0.0,
    val cashTendered: Double = 0.0,
    val changeGiven: Double = 0.0,
    val memo: String = "",
    val orderType: String = "In-Store",
    val customerName: String = "Walk-in Customer",
    val customerId: Long = 0,
    val isRefund: Boolean = false,
    val originalReceiptNo: String = "",
    val splitPaymentDetails: String = "",
    val refundReason: String = "",
    val costTotal: Double = 0.0
)

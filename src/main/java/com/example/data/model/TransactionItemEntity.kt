/*
 * Defines the Room row stored in the transaction_items table for one line item, holding its
 * transaction's id in transactionId.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room generate the key on insert; expiryDate is the only nullable field and
 * defaults to null.
 */
@Entity(tableName = "transaction_items")
data class TransactionItemEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val transactionId: Long,
    val productId: Long,
    val productName: String,
    val quantity: Int,
    val unitPrice: Double,
    val costPrice: Double = 0.0,
    val discountValue: Double = 0.0,
    val discountRate: Double = 0.0,
    val totalPrice: Double,
    val batchNumber: String = "",
    val expiryDate: Long? = null
)

/*
 * Holds one sold line and the quantity chosen for return.
 */
package com.example.data.model

data class ReturnItemSelection(
    val transactionItemId: Long,
    val productId: Long,
    val productName: String,
    val originalQuantity: Int,
    val unitPrice: Double,
    val returnQuantity: Int = 0
)

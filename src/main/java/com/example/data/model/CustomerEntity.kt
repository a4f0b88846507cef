/*
 * Room row for the customers table with contact data, loyalty tier and balance, plus a discount
 * rate derived from the tier text.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "customers")
data class CustomerEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val name: String,
    val phone: String = "",
    val email: String = "",
    val loyaltyPoints: Int = 0,
    val tier: String = "Regular", // Regular, Silver, Gold
    val outstandingBalance: Double = 0.0,
    val creditLimit: Double = 10000.0,
    val createdAt: Long = System.currentTimeMillis()
) {
    val tierDiscountRate: Double
        get() = when {
            tier.contains("Gold", true) -> 10.0
            tier.contains("Silver", true) -> 5.0
            else -> 0.0
        }
}

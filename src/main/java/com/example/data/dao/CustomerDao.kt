/*
 * Room contract for the customers table: entity insert, update and delete, a live list sorted by
 * name, a one-shot list, in-place arithmetic on points and balance, and a full wipe.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.CustomerEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomer(customer: CustomerEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(customers: List<CustomerEntity>)

    @Update
    suspend fun updateCustomer(customer: CustomerEntity)

    @Delete
    suspend fun deleteCustomer(customer: CustomerEntity)

    @Query("SELECT * FROM customers ORDER BY name ASC")
    fun getAllCustomers(): Flow<List<CustomerEntity>>

    @Query("SELECT * FROM customers")
    suspend fun getAllCustomersList(): List<CustomerEntity>

    /**
     * The addition runs inside SQL, so no read-then-write is needed; negative points subtract, and
     * an unknown id changes no row.
     */
    @Query("UPDATE customers SET loyaltyPoints = loyaltyPoints + :points WHERE id = :customerId")
    suspend fun addLoyaltyPoints(customerId: Long, points: Int)

    /**
     * Adds a signed amount to the stored balance; with 40.0 stored and -15.0 passed, the balance
     * becomes 25.0.
     */
    @Query("UPDATE customers SET outstandingBalance = outstandingBalance + :amount WHERE id = :customerId")
    suspend fun adjustOutstandingBalance(customerId: Long, amount: Double)

    /**
     * Overwrites the balance outright, unlike adjustOutstandingBalance, which adds to it.
     */
    @Query("UPDATE customers SET outstandingBalance = :newBalance WHERE id = :customerId")
    suspend fun updateOutstandingBalance(customerId: Long, newBalance: Double)

    @Query("DELETE FROM customers")
    suspend fun clearAll()
}

/*
 * Declares the Room access to the products table. Inserts overwrite a row with the same key, and
 * insertProduct returns the row id. Queries returning Flow re-emit whenever products changes, and
 * suspend ones run once. The stock and flag updates are UPDATE statements keyed on one id, so an
 * absent id changes nothing.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.ProductEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ProductDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProduct(product: ProductEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(products: List<ProductEntity>)

    @Delete
    suspend fun deleteProduct(product: ProductEntity)

    @Update
    suspend fun updateProduct(product: ProductEntity)

    @Query("SELECT * FROM products ORDER BY category ASC, name ASC")
    fun getAllProducts(): Flow<List<ProductEntity>>

    @Query("SELECT * FROM products")
    suspend fun getAllProductsList(): List<ProductEntity>

    /**
     * Booleans are stored as integers, so the query tests isActive = 1.
     */
    @Query("SELECT * FROM products WHERE isActive = 1 ORDER BY category ASC, name ASC")
    fun getActiveProducts(): Flow<List<ProductEntity>>

    @Query("SELECT * FROM products WHERE barcode = :barcode LIMIT 1")
    suspend fun getProductByBarcode(barcode: String): ProductEntity?

    @Query("SELECT * FROM products WHERE id = :id LIMIT 1")
    suspend fun getProductById(id: Long): ProductEntity?

    @Query("SELECT * FROM products WHERE stock <= refillBoundary AND isActive = 1")
    fun getLowStockProducts(): Flow<List<ProductEntity>>

    /**
     * Uses <= 0, so any stock below zero is listed as well.
     */
    @Query("SELECT * FROM products WHERE stock <= 0")
    fun getOutOfStockProducts(): Flow<List<ProductEntity>>

    /**
     * A null expiryDate is never counted. The comparison is strict, so an expiry equal to now
     * counts as expiring soon, not expired.
     */
    @Query("SELECT * FROM products WHERE expiryDate IS NOT NULL AND expiryDate < :now")
    fun getExpiredProducts(now: Long): Flow<List<ProductEntity>>

    /**
     * Both bounds are inclusive: with now = 100 and until = 200, expiries of 100 and 200 are
     * listed, while 99 is not.
     */
    @Query("SELECT * FROM products WHERE expiryDate IS NOT NULL AND expiryDate >= :now AND expiryDate <= :until")
    fun getExpiringSoonProducts(now: Long, until: Long): Flow<List<ProductEntity>>

    @Query("SELECT COUNT(*) FROM products")
    suspend fun getProductCount(): Int

    @Query("SELECT * FROM products WHERE isFavorite = 1 AND isActive = 1 ORDER BY name ASC")
    fun getFavoriteProducts(): Flow<List<ProductEntity>>

    /**
     * MAX keeps stock from going below zero: stock 3 minus 5 stores 0, not -2.
     */
    @Query("UPDATE products SET stock = MAX(0, stock - :quantity) WHERE id = :productId")
    suspend fun deductStock(productId: Long, quantity: Int)

    @Query("UPDATE products SET stock = stock + :quantity WHERE id = :productId")
    suspend fun addStock(productId: Long, quantity: Int)

    /**
     * Overwrites the count outright, unlike the relative add and deduct updates.
     */
    @Query("UPDATE products SET stock = :newStock WHERE id = :productId")
    suspend fun updateStock(productId: Long, newStock: Int)

    @Query("UPDATE products SET isActive = :isActive WHERE id = :productId")
    suspend fun toggleActive(productId: Long, isActive: Boolean)

    @Query("UPDATE products SET isFavorite = :isFavorite WHERE id = :productId")
    suspend fun toggleFavorite(productId: Long, isFavorite: Boolean)

    @Query("DELETE FROM products")
    suspend fun clearAll()
}

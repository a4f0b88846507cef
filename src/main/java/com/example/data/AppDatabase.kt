/*
 * Defines the Room database for products, customers, transactions with their items, cash
 * movements, expenses and shifts, and hands out one shared instance per process. getDatabase
 * builds it lazily with double-checked locking over a volatile field. It opens the file through
 * the application context, so no activity is kept alive. Version 9 upgrades from 8 by the one
 * registered migration. Seeding sample products is a separate suspending call that the caller must
 * make on the built database.
 */
package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.data.dao.CashMovementDao
import com.example.data.dao.CustomerDao
import com.example.data.dao.ExpenseDao
import com.example.data.dao.ProductDao
import com.example.data.dao.ShiftDao
import com.example.data.dao.TransactionDao
import com.example.data.model.CashMovementEntity
import com.example.data.model.CustomerEntity
import com.example.data.model.ExpenseEntity
import com.example.data.model.ProductEntity
import com.example.data.model.ShiftEntity
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import kotlinx.coroutines.CoroutineScope

@Database(
    entities = [
        ProductEntity::class,
        CustomerEntity::class,
        TransactionEntity::class,
        TransactionItemEntity::class,
        CashMovementEntity::class,
        ExpenseEntity::class,
        ShiftEntity::class
    ],
    version = 9,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun productDao(): ProductDao
    abstract fun customerDao(): CustomerDao
    abstract fun transactionDao(): TransactionDao
    abstract fun cashMovementDao(): CashMovementDao
    abstract fun expenseDao(): ExpenseDao
    abstract fun shiftDao(): ShiftDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Inserts three sample products through the product DAO; it runs only when called, since
         * getDatabase never invokes it.
         */
        suspend fun populateInitialData(database: AppDatabase) {
            database.productDao().insertAll(listOf(
                ProductEntity(name = "Mineral Water 1L", barcode = "8901000000019", category = "Beverages", price = 20.0, costPrice = 12.0, stock = 48, iconEmoji = "💧"),
                ProductEntity(name = "Green Tea 100g", barcode = "8901000000026", category = "Beverages", price = 120.0, costPrice = 80.0, stock = 24, iconEmoji = "🍵"),
                ProductEntity(name = "Basmati Rice 1kg", barcode = "8901000000033", category = "Grocery", price = 95.0, costPrice = 70.0, stock = 30, iconEmoji = "🍚")
            ))
        }

        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing rows receive an empty string, which satisfies NOT NULL for the new
                // image column.
                db.execSQL("ALTER TABLE products ADD COLUMN imageUri TEXT NOT NULL DEFAULT ''")
            }
        }

        fun getDatabase(context: Context, scope: CoroutineScope? = null): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // Only the 8 to 9 step is registered, so a database stored at any other older
                // version has no migration path. Room then recreates the schema, and the existing
                // data is lost.
                val builder = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "inventory_pos_database"
                ).addMigrations(MIGRATION_8_9).fallbackToDestructiveMigration(false)

                val instance = builder.build()
                
                INSTANCE = instance
                instance
            }
        }
    }
}

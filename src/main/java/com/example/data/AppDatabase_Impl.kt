/*
 * Sets up a seven-table SQLite schema under Room. It creates the tables on a fresh database,
 * checks an existing database's tables against the expected columns and indices, and hands out one
 * lazily built DAO per table group. Room drives the open delegate: createAllTables builds a new
 * database, onPreMigrate runs before migrations, onValidateSchema compares each table with the
 * entity definitions, and onOpen starts change tracking. Seven places name the same seven tables:
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker, clearAllTables and
 * the DAO converter map. Adding or renaming a table means updating all of them together.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.example.data.dao.CashMovementDao
import com.example.data.dao.CashMovementDao_Impl
import com.example.data.dao.CustomerDao
import com.example.data.dao.CustomerDao_Impl
import com.example.data.dao.ExpenseDao
import com.example.data.dao.ExpenseDao_Impl
import com.example.data.dao.ProductDao
import com.example.data.dao.ProductDao_Impl
import com.example.data.dao.ShiftDao
import com.example.data.dao.ShiftDao_Impl
import com.example.data.dao.TransactionDao
import com.example.data.dao.TransactionDao_Impl

import kotlin.reflect.KClass

/**
 * The suppression covers the unchecked generic casts in the class body. The class is the concrete
 * AppDatabase that Room instantiates, and it supplies the open delegate, tracker, converter
 * requirements and DAO accessors.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is held in a SYNCHRONIZED lazy, so concurrent first calls still build exactly one
   * instance per database. The instance is bound to this database and returned by the matching
   * accessor at the end of the class.
   */
  private val _productDao: Lazy<ProductDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { ProductDao_Impl(this@AppDatabase_Impl) })

  private val _transactionDao: Lazy<TransactionDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { TransactionDao_Impl(this@AppDatabase_Impl) })

  private val _expenseDao: Lazy<ExpenseDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { ExpenseDao_Impl(this@AppDatabase_Impl) })

  private val _customerDao: Lazy<CustomerDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { CustomerDao_Impl(this@AppDatabase_Impl) })

  private val _cashMovementDao: Lazy<CashMovementDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { CashMovementDao_Impl(this@AppDatabase_Impl) })

  private val _shiftDao: Lazy<ShiftDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { ShiftDao_Impl(this@AppDatabase_Impl) })

  /**
   * Room calls this while opening the database and uses the returned delegate for table creation,
   * migration hooks and schema validation.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version. The second identity hash must equal the value
    // inserted into room_master_table in createAllTables, because Room compares the stored hash
    // with it on open to detect a schema change made without a version bump. The third is accepted
    // as a legacy hash.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(9, "7bf0d556ef30a9be1161252ad67061d5", "6381148b12727eb485a50a3b6b67537e") {
      // Runs when the database is new; IF NOT EXISTS lets a repeated run skip tables that already
      // exist instead of failing.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column except id, manufacturingDate and expiryDate is NOT NULL, and
        // onValidateSchema expects exactly this nullability. Changing a column here without
        // changing its TableInfo.Column makes validation fail.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `products` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `barcode` TEXT NOT NULL, `category` TEXT NOT NULL, `price` REAL NOT NULL, `costPrice` REAL NOT NULL, `sku` TEXT NOT NULL, `unit` TEXT NOT NULL, `supplier` TEXT NOT NULL, `taxRate` REAL NOT NULL, `isTaxFree` INTEGER NOT NULL, `stock` INTEGER NOT NULL, `refillBoundary` INTEGER NOT NULL, `memo` TEXT NOT NULL, `iconEmoji` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `manufacturingDate` INTEGER, `expiryDate` INTEGER, `batchNumber` TEXT NOT NULL, `expiryWarningDays` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `imageUri` TEXT NOT NULL)")
        // Barcodes must be unique across products, so inserting a duplicate barcode raises a
        // constraint error unless the insert uses a conflict strategy. The index name must match
        // the one checked in onValidateSchema.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_products_barcode` ON `products` (`barcode`)")
        // transactions has no index and no foreign key. customerId is a plain NOT NULL integer, so
        // the database does not check that it refers to a row in customers.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `receiptNo` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `paymentType` TEXT NOT NULL, `subtotal` REAL NOT NULL, `tax` REAL NOT NULL, `discount` REAL NOT NULL, `total` REAL NOT NULL, `tipAmount` REAL NOT NULL, `voucherAmount` REAL NOT NULL, `cashTendered` REAL NOT NULL, `changeGiven` REAL NOT NULL, `memo` TEXT NOT NULL, `orderType` TEXT NOT NULL, `customerName` TEXT NOT NULL, `customerId` INTEGER NOT NULL, `isRefund` INTEGER NOT NULL, `originalReceiptNo` TEXT NOT NULL, `splitPaymentDetails` TEXT NOT NULL, `refundReason` TEXT NOT NULL, `costTotal` REAL NOT NULL)")
        // transaction_items refers to transactions and products only through the transactionId and
        // productId values. The schema does not cascade deletes from a transaction to its items.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transaction_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `transactionId` INTEGER NOT NULL, `productId` INTEGER NOT NULL, `productName` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `unitPrice` REAL NOT NULL, `costPrice` REAL NOT NULL, `discountValue` REAL NOT NULL, `discountRate` REAL NOT NULL, `totalPrice` REAL NOT NULL, `batchNumber` TEXT NOT NULL, `expiryDate` INTEGER)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `expenses` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL, `netAmount` REAL NOT NULL, `taxAmount` REAL NOT NULL, `totalAmount` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `memo` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `customers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `email` TEXT NOT NULL, `loyaltyPoints` INTEGER NOT NULL, `tier` TEXT NOT NULL, `outstandingBalance` REAL NOT NULL, `creditLimit` REAL NOT NULL, `createdAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cash_movements` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `amount` REAL NOT NULL, `reason` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `cashier` TEXT NOT NULL)")
        // closedAt is the only nullable column in shifts; every other shift column must receive a
        // value on insert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shifts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `shiftNumber` TEXT NOT NULL, `cashierName` TEXT NOT NULL, `openedAt` INTEGER NOT NULL, `closedAt` INTEGER, `status` TEXT NOT NULL, `openingFloat` REAL NOT NULL, `totalCashSales` REAL NOT NULL, `totalUpiSales` REAL NOT NULL, `totalCardSales` REAL NOT NULL, `totalRefunds` REAL NOT NULL, `totalPayIns` REAL NOT NULL, `totalPayOuts` REAL NOT NULL, `expectedCash` REAL NOT NULL, `countedCash` REAL NOT NULL, `variance` REAL NOT NULL, `closingNotes` TEXT NOT NULL)")
        // room_master_table is Room's bookkeeping table and not an entity table, so dropAllTables,
        // clearAllTables and the invalidation tracker leave it out.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE with the fixed id 42 keeps a single row, overwriting any earlier hash
        // rather than adding a second one.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7bf0d556ef30a9be1161252ad67061d5')")
      }

      // Used when Room recreates the database destructively. It drops only the seven entity
      // tables; createAllTables then rebuilds them and rewrites the identity row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drop order does not matter because no table declares a foreign key to another.
        connection.execSQL("DROP TABLE IF EXISTS `products`")
        connection.execSQL("DROP TABLE IF EXISTS `transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `transaction_items`")
        connection.execSQL("DROP TABLE IF EXISTS `expenses`")
        connection.execSQL("DROP TABLE IF EXISTS `customers`")
        connection.execSQL("DROP TABLE IF EXISTS `cash_movements`")
        connection.execSQL("DROP TABLE IF EXISTS `shifts`")
      }

      // No work runs after creation, so a fresh database starts with empty entity tables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Attaches the invalidation tracker to this connection, so observers of the tables listed
        // in createInvalidationTracker are told when those tables change.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes any FTS sync triggers before migrations run, so triggers installed by Room do
        // not interfere with table changes. This schema declares no FTS tables.
        dropFtsSyncTriggers(connection)
      }

      // No work is done once migrations have run.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Compares each entity table's expected shape with what the connection actually holds,
      // returning at the first table that differs. The failure message names the table and entity
      // class and prints both TableInfo values side by side. Room treats a false result as a
      // failed migration and does not open the database.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Columns are keyed by name, so map order does not affect the comparison. What must match
        // is each column's name, type, nullability and primary-key position.
        val _columnsProducts: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        // The arguments are name, declared type, notNull, position in the primary key, default
        // value and origin. A position of 1 marks the first and only key column and 0 means not
        // part of the key; id is the single key column in every table.
        _columnsProducts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("barcode", TableInfo.Column("barcode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("price", TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("costPrice", TableInfo.Column("costPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("sku", TableInfo.Column("sku", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("unit", TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("supplier", TableInfo.Column("supplier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("taxRate", TableInfo.Column("taxRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("isTaxFree", TableInfo.Column("isTaxFree", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("stock", TableInfo.Column("stock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("refillBoundary", TableInfo.Column("refillBoundary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("memo", TableInfo.Column("memo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("iconEmoji", TableInfo.Column("iconEmoji", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull is false here because the CREATE statement leaves manufacturingDate and
        // expiryDate without NOT NULL. If a migration added either with NOT NULL, read would
        // report true and products would fail validation.
        _columnsProducts.put("manufacturingDate", TableInfo.Column("manufacturingDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("expiryDate", TableInfo.Column("expiryDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("batchNumber", TableInfo.Column("batchNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("expiryWarningDays", TableInfo.Column("expiryWarningDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("imageUri", TableInfo.Column("imageUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys are expected, so a products table carrying any foreign key also fails
        // the equality check.
        val _foreignKeysProducts: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesProducts: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        // The unique barcode index must exist with this name, a single barcode column and ASC
        // order. A database migrated without creating it fails validation even when every column
        // matches.
        _indicesProducts.add(TableInfo.Index("index_products_barcode", true, listOf("barcode"), listOf("ASC")))
        val _infoProducts: TableInfo = TableInfo("products", _columnsProducts, _foreignKeysProducts, _indicesProducts)
        // read inspects the live table through the connection. A table missing from the database
        // yields no columns and so cannot equal the expected info.
        val _existingProducts: TableInfo = read(connection, "products")
        if (!_infoProducts.equals(_existingProducts)) {
          // Returning here skips the checks for all later tables. Only the first mismatch, in the
          // order products, transactions, transaction_items, expenses, customers, cash_movements,
          // shifts, is ever reported.
          return RoomOpenDelegate.ValidationResult(false, """
              |products(com.example.data.model.ProductEntity).
              | Expected:
              |""".trimMargin() + _infoProducts + """
              |
              | Found:
              |""".trimMargin() + _existingProducts)
        }
        // transactions is expected to have 21 columns, no indices and no foreign keys. receiptNo
        // has no unique index, so the schema does not reject duplicate receipt numbers.
        val _columnsTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsTransactions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("receiptNo", TableInfo.Column("receiptNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("paymentType", TableInfo.Column("paymentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("subtotal", TableInfo.Column("subtotal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("tax", TableInfo.Column("tax", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("discount", TableInfo.Column("discount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("total", TableInfo.Column("total", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("tipAmount", TableInfo.Column("tipAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("voucherAmount", TableInfo.Column("voucherAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("cashTendered", TableInfo.Column("cashTendered", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("changeGiven", TableInfo.Column("changeGiven", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("memo", TableInfo.Column("memo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("orderType", TableInfo.Column("orderType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("customerName", TableInfo.Column("customerName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("customerId", TableInfo.Column("customerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("isRefund", TableInfo.Column("isRefund", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("originalReceiptNo", TableInfo.Column("originalReceiptNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("splitPaymentDetails", TableInfo.Column("splitPaymentDetails", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("refundReason", TableInfo.Column("refundReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("costTotal", TableInfo.Column("costTotal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesTransactions: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoTransactions: TableInfo = TableInfo("transactions", _columnsTransactions, _foreignKeysTransactions, _indicesTransactions)
        val _existingTransactions: TableInfo = read(connection, "transactions")
        if (!_infoTransactions.equals(_existingTransactions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |transactions(com.example.data.model.TransactionEntity).
              | Expected:
              |""".trimMargin() + _infoTransactions + """
              |
              | Found:
              |""".trimMargin() + _existingTransactions)
        }
        // transaction_items is expected to have 12 columns, with expiryDate the only nullable one.
        // There is no index on transactionId or productId.
        val _columnsTransactionItems: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsTransactionItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactionItems.put("transactionId", TableInfo.Column("transactionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactionItems.put("productId", TableInfo.Column("productId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactionItems.put("productName", TableInfo.Column("productName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactionItems.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactionItems.put("unitPrice", TableInfo.Column("unitPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactionItems.put("costPrice", TableInfo.Column("costPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactionItems.put("discountValue", TableInfo.Column("discountValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactionItems.put("discountRate", TableInfo.Column("discountRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactionItems.put("totalPrice", TableInfo.Column("totalPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactionItems.put("batchNumber", TableInfo.Column("batchNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactionItems.put("expiryDate", TableInfo.Column("expiryDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTransactionItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesTransactionItems: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoTransactionItems: TableInfo = TableInfo("transaction_items", _columnsTransactionItems, _foreignKeysTransactionItems, _indicesTransactionItems)
        val _existingTransactionItems: TableInfo = read(connection, "transaction_items")
        if (!_infoTransactionItems.equals(_existingTransactionItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |transaction_items(com.example.data.model.TransactionItemEntity).
              | Expected:
              |""".trimMargin() + _infoTransactionItems + """
              |
              | Found:
              |""".trimMargin() + _existingTransactionItems)
        }
        // expenses stores netAmount, taxAmount and totalAmount as separate REAL columns. The
        // schema enforces no relation among them, so any consistency has to come from the code
        // that writes them.
        val _columnsExpenses: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsExpenses.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("netAmount", TableInfo.Column("netAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("taxAmount", TableInfo.Column("taxAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("totalAmount", TableInfo.Column("totalAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("memo", TableInfo.Column("memo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExpenses: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesExpenses: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoExpenses: TableInfo = TableInfo("expenses", _columnsExpenses, _foreignKeysExpenses, _indicesExpenses)
        val _existingExpenses: TableInfo = read(connection, "expenses")
        if (!_infoExpenses.equals(_existingExpenses)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |expenses(com.example.data.model.ExpenseEntity).
              | Expected:
              |""".trimMargin() + _infoExpenses + """
              |
              | Found:
              |""".trimMargin() + _existingExpenses)
        }
        // customers has no unique index on phone or email, so the database accepts duplicates of
        // either.
        val _columnsCustomers: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsCustomers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("loyaltyPoints", TableInfo.Column("loyaltyPoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("tier", TableInfo.Column("tier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("outstandingBalance", TableInfo.Column("outstandingBalance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("creditLimit", TableInfo.Column("creditLimit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCustomers: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesCustomers: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoCustomers: TableInfo = TableInfo("customers", _columnsCustomers, _foreignKeysCustomers, _indicesCustomers)
        val _existingCustomers: TableInfo = read(connection, "customers")
        if (!_infoCustomers.equals(_existingCustomers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |customers(com.example.data.model.CustomerEntity).
              | Expected:
              |""".trimMargin() + _infoCustomers + """
              |
              | Found:
              |""".trimMargin() + _existingCustomers)
        }
        // cash_movements keeps type as free TEXT; the schema places no restriction on the values
        // it holds.
        val _columnsCashMovements: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsCashMovements.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCashMovements.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCashMovements.put("amount", TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCashMovements.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCashMovements.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCashMovements.put("cashier", TableInfo.Column("cashier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCashMovements: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesCashMovements: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoCashMovements: TableInfo = TableInfo("cash_movements", _columnsCashMovements, _foreignKeysCashMovements, _indicesCashMovements)
        val _existingCashMovements: TableInfo = read(connection, "cash_movements")
        if (!_infoCashMovements.equals(_existingCashMovements)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cash_movements(com.example.data.model.CashMovementEntity).
              | Expected:
              |""".trimMargin() + _infoCashMovements + """
              |
              | Found:
              |""".trimMargin() + _existingCashMovements)
        }
        // shifts is expected to have 17 columns, with no indices and no foreign keys.
        val _columnsShifts: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsShifts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("shiftNumber", TableInfo.Column("shiftNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("cashierName", TableInfo.Column("cashierName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("openedAt", TableInfo.Column("openedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // closedAt is nullable to match its CREATE TABLE definition; every total beside it is a
        // NOT NULL REAL column.
        _columnsShifts.put("closedAt", TableInfo.Column("closedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("openingFloat", TableInfo.Column("openingFloat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("totalCashSales", TableInfo.Column("totalCashSales", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("totalUpiSales", TableInfo.Column("totalUpiSales", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("totalCardSales", TableInfo.Column("totalCardSales", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("totalRefunds", TableInfo.Column("totalRefunds", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("totalPayIns", TableInfo.Column("totalPayIns", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("totalPayOuts", TableInfo.Column("totalPayOuts", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("expectedCash", TableInfo.Column("expectedCash", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("countedCash", TableInfo.Column("countedCash", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("variance", TableInfo.Column("variance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("closingNotes", TableInfo.Column("closingNotes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysShifts: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesShifts: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoShifts: TableInfo = TableInfo("shifts", _columnsShifts, _foreignKeysShifts, _indicesShifts)
        val _existingShifts: TableInfo = read(connection, "shifts")
        if (!_infoShifts.equals(_existingShifts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |shifts(com.example.data.model.ShiftEntity).
              | Expected:
              |""".trimMargin() + _infoShifts + """
              |
              | Found:
              |""".trimMargin() + _existingShifts)
        }
        // Reached only when all seven tables matched their expected definitions.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker Room uses to notify observers. Only tables named here can trigger
   * invalidation, so a new entity table must be added to this list too.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Empty because the schema has no FTS tables whose shadow tables would need mapping to a
    // parent table.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf<String, String>()
    // Empty because no database views are declared; a view would map its name to the set of tables
    // it reads.
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "products", "transactions", "transaction_items", "expenses", "customers", "cash_movements", "shifts")
  }

  public override fun clearAllTables() {
    // Deletes all rows from the seven entity tables without dropping them. The false argument
    // tells performClear that no foreign key handling is needed, which matches the empty foreign
    // key sets in onValidateSchema.
    super.performClear(false, "products", "transactions", "transaction_items", "expenses", "customers", "cash_movements", "shifts")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing. Room uses
   * this map to check that the required type converters were supplied when the database was built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf<KClass<*>, List<KClass<*>>>()
    _typeConvertersMap.put(ProductDao::class, ProductDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TransactionDao::class, TransactionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExpenseDao::class, ExpenseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CustomerDao::class, CustomerDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CashMovementDao::class, CashMovementDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ShiftDao::class, ShiftDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * An empty set means no auto-migration specs need to be provided to the builder.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * No automatic migrations are produced, so moving between schema versions relies on migrations
   * registered on the builder or on destructive recreation.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily created DAO for its tables. The first call on any thread
   * constructs it, and later calls return the same object.
   */
  public override fun productDao(): ProductDao = _productDao.value

  public override fun transactionDao(): TransactionDao = _transactionDao.value

  public override fun expenseDao(): ExpenseDao = _expenseDao.value

  public override fun customerDao(): CustomerDao = _customerDao.value

  public override fun cashMovementDao(): CashMovementDao = _cashMovementDao.value

  public override fun shiftDao(): ShiftDao = _shiftDao.value
}

/*
 * Implements CustomerDao on a RoomDatabase. Three adapters, built once in init, handle insert,
 * delete and update by id. The two reads map rows the same way, but getAllCustomers is a Flow
 * re-run on every customers change, while getAllCustomersList reads once, unsorted. The point and
 * balance methods prepare their own UPDATE, bind it by position, step it once and close it. Every
 * write runs through performSuspending as a transaction.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.CustomerEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class CustomerDao_Impl(
  __db: RoomDatabase,
) : CustomerDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCustomerEntity: EntityInsertAdapter<CustomerEntity>

  private val __deleteAdapterOfCustomerEntity: EntityDeleteOrUpdateAdapter<CustomerEntity>

  private val __updateAdapterOfCustomerEntity: EntityDeleteOrUpdateAdapter<CustomerEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCustomerEntity = object : EntityInsertAdapter<CustomerEntity>() {
      // nullif(?, 0) binds id 0 as NULL, so new customers get a key from the table, while an
      // existing id is written as given and replaced on conflict.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `customers` (`id`,`name`,`phone`,`email`,`loyaltyPoints`,`tier`,`outstandingBalance`,`creditLimit`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.phone)
        statement.bindText(4, entity.email)
        statement.bindLong(5, entity.loyaltyPoints.toLong())
        statement.bindText(6, entity.tier)
        statement.bindDouble(7, entity.outstandingBalance)
        statement.bindDouble(8, entity.creditLimit)
        statement.bindLong(9, entity.createdAt)
      }
    }
    // Deletion matches on id alone; the other fields of the passed entity are ignored.
    this.__deleteAdapterOfCustomerEntity = object : EntityDeleteOrUpdateAdapter<CustomerEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `customers` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfCustomerEntity = object : EntityDeleteOrUpdateAdapter<CustomerEntity>() {
      // Every column is rewritten, id included. The WHERE clause binds the same id at index 10, so
      // a customer whose id matches no row changes nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `customers` SET `id` = ?,`name` = ?,`phone` = ?,`email` = ?,`loyaltyPoints` = ?,`tier` = ?,`outstandingBalance` = ?,`creditLimit` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.phone)
        statement.bindText(4, entity.email)
        statement.bindLong(5, entity.loyaltyPoints.toLong())
        statement.bindText(6, entity.tier)
        statement.bindDouble(7, entity.outstandingBalance)
        statement.bindDouble(8, entity.creditLimit)
        statement.bindLong(9, entity.createdAt)
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * insertAndReturnId returns the rowid of the row just written; callers can use it as the new
   * customer's id.
   */
  public override suspend fun insertCustomer(customer: CustomerEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCustomerEntity.insertAndReturnId(_connection, customer)
    _result
  }

  public override suspend fun insertAll(customers: List<CustomerEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerEntity.insert(_connection, customers)
  }

  public override suspend fun updateCustomer(customer: CustomerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCustomerEntity.handle(_connection, customer)
  }

  public override suspend fun deleteCustomer(customer: CustomerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCustomerEntity.handle(_connection, customer)
  }

  public override fun getAllCustomers(): Flow<List<CustomerEntity>> {
    val _sql: String = "SELECT * FROM customers ORDER BY name ASC"
    // The array names the table whose changes re-run this query and emit a fresh list, ordered by
    // name.
    return createFlow(__db, false, arrayOf("customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are resolved by name before the loop; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfLoyaltyPoints: Int = getColumnIndexOrThrow(_stmt, "loyaltyPoints")
        val _columnIndexOfTier: Int = getColumnIndexOrThrow(_stmt, "tier")
        val _columnIndexOfOutstandingBalance: Int = getColumnIndexOrThrow(_stmt, "outstandingBalance")
        val _columnIndexOfCreditLimit: Int = getColumnIndexOrThrow(_stmt, "creditLimit")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CustomerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomerEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpLoyaltyPoints: Int
          // toInt() keeps only the low 32 bits, so a stored value beyond the Int range would come
          // back changed.
          _tmpLoyaltyPoints = _stmt.getLong(_columnIndexOfLoyaltyPoints).toInt()
          val _tmpTier: String
          _tmpTier = _stmt.getText(_columnIndexOfTier)
          val _tmpOutstandingBalance: Double
          _tmpOutstandingBalance = _stmt.getDouble(_columnIndexOfOutstandingBalance)
          val _tmpCreditLimit: Double
          _tmpCreditLimit = _stmt.getDouble(_columnIndexOfCreditLimit)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // The arguments are positional and must stay in the order of the CustomerEntity
          // constructor.
          _item = CustomerEntity(_tmpId,_tmpName,_tmpPhone,_tmpEmail,_tmpLoyaltyPoints,_tmpTier,_tmpOutstandingBalance,_tmpCreditLimit,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllCustomersList(): List<CustomerEntity> {
    val _sql: String = "SELECT * FROM customers"
    // Read-only and outside a transaction; there is no ORDER BY, so the row order is whatever
    // SQLite returns.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfLoyaltyPoints: Int = getColumnIndexOrThrow(_stmt, "loyaltyPoints")
        val _columnIndexOfTier: Int = getColumnIndexOrThrow(_stmt, "tier")
        val _columnIndexOfOutstandingBalance: Int = getColumnIndexOrThrow(_stmt, "outstandingBalance")
        val _columnIndexOfCreditLimit: Int = getColumnIndexOrThrow(_stmt, "creditLimit")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CustomerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomerEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpLoyaltyPoints: Int
          _tmpLoyaltyPoints = _stmt.getLong(_columnIndexOfLoyaltyPoints).toInt()
          val _tmpTier: String
          _tmpTier = _stmt.getText(_columnIndexOfTier)
          val _tmpOutstandingBalance: Double
          _tmpOutstandingBalance = _stmt.getDouble(_columnIndexOfOutstandingBalance)
          val _tmpCreditLimit: Double
          _tmpCreditLimit = _stmt.getDouble(_columnIndexOfCreditLimit)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = CustomerEntity(_tmpId,_tmpName,_tmpPhone,_tmpEmail,_tmpLoyaltyPoints,_tmpTier,_tmpOutstandingBalance,_tmpCreditLimit,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The placeholders are bound by position: points at index 1 and the id at index 2, matching
   * their order in the SQL.
   */
  public override suspend fun addLoyaltyPoints(customerId: Long, points: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE customers SET loyaltyPoints = loyaltyPoints + ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, points.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, customerId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The amount is bound as a double, so fractions of a unit are added as they are; a negative
   * amount lowers the balance.
   */
  public override suspend fun adjustOutstandingBalance(customerId: Long, amount: Double): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE customers SET outstandingBalance = outstandingBalance + ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindDouble(_argIndex, amount)
      _argIndex = 2
      _stmt.bindLong(_argIndex, customerId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * A plain overwrite; calling it twice with the same value leaves the same balance.
   */
  public override suspend fun updateOutstandingBalance(customerId: Long, newBalance: Double): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE customers SET outstandingBalance = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindDouble(_argIndex, newBalance)
      _argIndex = 2
      _stmt.bindLong(_argIndex, customerId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every customer in one statement; collectors of getAllCustomers then receive an empty
   * list.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM customers"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

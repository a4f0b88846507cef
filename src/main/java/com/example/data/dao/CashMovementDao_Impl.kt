/*
 * Implements CashMovementDao on a RoomDatabase. One insert adapter, built in init, serves both
 * insert methods. The two reads share the same column-to-entity mapping, but getAllCashMovements
 * is a Flow that re-runs on every change to cash_movements, while getAllMovementsList reads once,
 * in no set order. Every call gets its connection from Room through performSuspending or
 * createFlow.
 */
package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.CashMovementEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class CashMovementDao_Impl(
  __db: RoomDatabase,
) : CashMovementDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCashMovementEntity: EntityInsertAdapter<CashMovementEntity>
  init {
    this.__db = __db
    // Built once and reused by every insert call.
    this.__insertAdapterOfCashMovementEntity = object : EntityInsertAdapter<CashMovementEntity>() {
      // nullif(?, 0) binds id 0 as NULL, so a new entity with id 0 gets its key from the table,
      // while a nonzero id is written as given and, with OR REPLACE, overwrites the row that has
      // it.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cash_movements` (`id`,`type`,`amount`,`reason`,`timestamp`,`cashier`) VALUES (nullif(?, 0),?,?,?,?,?)"

      // The bind indexes must follow the column order of the INSERT above; type goes to index 2,
      // and so on.
      protected override fun bind(statement: SQLiteStatement, entity: CashMovementEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.type)
        statement.bindDouble(3, entity.amount)
        statement.bindText(4, entity.reason)
        statement.bindLong(5, entity.timestamp)
        statement.bindText(6, entity.cashier)
      }
    }
  }

  /**
   * The flags mean a write (not read-only) run in a transaction.
   */
  public override suspend fun insertMovement(movement: CashMovementEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCashMovementEntity.insert(_connection, movement)
  }

  /**
   * The whole list goes in one transaction, so a failure part-way rolls back every row of the
   * batch.
   */
  public override suspend fun insertAll(movements: List<CashMovementEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCashMovementEntity.insert(_connection, movements)
  }

  public override fun getAllCashMovements(): Flow<List<CashMovementEntity>> {
    val _sql: String = "SELECT * FROM cash_movements ORDER BY timestamp DESC"
    // false means no transaction. The array lists the table whose invalidation re-runs this block
    // and re-emits the list.
    return createFlow(__db, false, arrayOf("cash_movements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before the loop; a missing column throws
        // instead of misreading.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCashier: Int = getColumnIndexOrThrow(_stmt, "cashier")
        val _result: MutableList<CashMovementEntity> = mutableListOf()
        // step() returns false after the last row, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: CashMovementEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCashier: String
          _tmpCashier = _stmt.getText(_columnIndexOfCashier)
          // The arguments are positional, so their order must match the CashMovementEntity
          // constructor.
          _item = CashMovementEntity(_tmpId,_tmpType,_tmpAmount,_tmpReason,_tmpTimestamp,_tmpCashier)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement even when mapping a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllMovementsList(): List<CashMovementEntity> {
    val _sql: String = "SELECT * FROM cash_movements"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCashier: Int = getColumnIndexOrThrow(_stmt, "cashier")
        val _result: MutableList<CashMovementEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CashMovementEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCashier: String
          _tmpCashier = _stmt.getText(_columnIndexOfCashier)
          _item = CashMovementEntity(_tmpId,_tmpType,_tmpAmount,_tmpReason,_tmpTimestamp,_tmpCashier)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * DELETE without a WHERE clause removes every row; the write also invalidates the table, so
   * collectors of getAllCashMovements get an empty list.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM cash_movements"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * These entities need no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

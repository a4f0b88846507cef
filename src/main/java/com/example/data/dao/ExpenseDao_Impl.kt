/*
 * Implements ExpenseDao on a RoomDatabase by running SQL through SQLiteStatement objects on a
 * connection Room lends to each block. Both insert methods share one insert adapter whose INSERT
 * OR REPLACE statement binds the eight entity fields in column order. Both readers prepare the
 * SELECT, resolve each column index by name, then step through the rows building ExpenseEntity
 * objects, and every statement is closed in a finally block. getAllExpenses wraps this in a Flow
 * that reruns when the expenses table changes, while the other methods run once inside
 * performSuspending.
 */
package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.ExpenseEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class ExpenseDao_Impl(
  __db: RoomDatabase,
) : ExpenseDao {
  /**
   * Every query and insert goes through this database; it is set once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by both insert methods, so the SQL text and the bind order live
   * in one place.
   */
  private val __insertAdapterOfExpenseEntity: EntityInsertAdapter<ExpenseEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfExpenseEntity = object : EntityInsertAdapter<ExpenseEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so a new entity with id 0 gets its key assigned
      // by the table instead of being stored as 0. Any other id, say 5, replaces the existing row
      // 5 because of OR REPLACE.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `expenses` (`id`,`title`,`category`,`netAmount`,`taxAmount`,`totalAmount`,`timestamp`,`memo`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // Bind indexes are 1-based and follow the column list in createQuery, so adding or
      // reordering a column means changing both together.
      protected override fun bind(statement: SQLiteStatement, entity: ExpenseEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.category)
        statement.bindDouble(4, entity.netAmount)
        statement.bindDouble(5, entity.taxAmount)
        statement.bindDouble(6, entity.totalAmount)
        statement.bindLong(7, entity.timestamp)
        statement.bindText(8, entity.memo)
      }
    }
  }

  /**
   * The flags run the block as a write (not read-only) inside a transaction.
   */
  public override suspend fun insertExpense(expense: ExpenseEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfExpenseEntity.insert(_connection, expense)
  }

  /**
   * The whole list is inserted in one transaction, so a failure on any element rolls back the
   * batch; an empty list writes nothing.
   */
  public override suspend fun insertAll(expenses: List<ExpenseEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfExpenseEntity.insert(_connection, expenses)
  }

  public override fun getAllExpenses(): Flow<List<ExpenseEntity>> {
    val _sql: String = "SELECT * FROM expenses ORDER BY timestamp DESC"
    // Registering the expenses table makes the Flow run the block again after each change to that
    // table and emit the fresh list.
    return createFlow(__db, false, arrayOf("expenses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name rather than assumed, and a missing column throws before
        // any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfTotalAmount: Int = getColumnIndexOrThrow(_stmt, "totalAmount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _result: MutableList<ExpenseEntity> = mutableListOf()
        // step() returns false once past the last row, so an empty table yields an empty list
        // rather than null.
        while (_stmt.step()) {
          val _item: ExpenseEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(_columnIndexOfNetAmount)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_columnIndexOfTaxAmount)
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          // Arguments are positional and must follow ExpenseEntity's constructor order.
          _item = ExpenseEntity(_tmpId,_tmpTitle,_tmpCategory,_tmpNetAmount,_tmpTaxAmount,_tmpTotalAmount,_tmpTimestamp,_tmpMemo)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or row read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllExpensesList(): List<ExpenseEntity> {
    // With no ORDER BY, the row order is whatever the database returns and callers should not rely
    // on it.
    val _sql: String = "SELECT * FROM expenses"
    // Read-only and inside a transaction, so all the rows come from one consistent snapshot.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfTotalAmount: Int = getColumnIndexOrThrow(_stmt, "totalAmount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _result: MutableList<ExpenseEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExpenseEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(_columnIndexOfNetAmount)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_columnIndexOfTaxAmount)
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          _item = ExpenseEntity(_tmpId,_tmpTitle,_tmpCategory,_tmpNetAmount,_tmpTaxAmount,_tmpTotalAmount,_tmpTimestamp,_tmpMemo)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write in a transaction; a single step() executes the DELETE, since it returns no
   * rows.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM expenses"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns no type converters, because every column is bound and read as a long, double or
     * text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

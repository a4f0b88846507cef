/*
 * Stores and reads shift records in the `shifts` table of a RoomDatabase. Writes go through three
 * statement adapters that are built once in init and reused on every call: insert, delete by id,
 * and full-row update by id. Each read prepares its own statement, looks up column positions by
 * name, turns rows into ShiftEntity values and closes the statement in a finally block. The
 * Flow-returning queries re-run whenever the `shifts` table changes, while the suspend queries run
 * once and return. The only state the instance holds is the database and the adapters, so calls
 * may come in any order.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.ShiftEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The database passed in here is the only input. Every method gets its connection from it, and the
 * Flow methods also watch it for changes to `shifts`, so one instance serves all callers that
 * share that database.
 */
public class ShiftDao_Impl(
  __db: RoomDatabase,
) : ShiftDao {
  /**
   * Every suspend method hands this to performSuspending, and every Flow method hands it to
   * createFlow. The instance does not open connections any other way.
   */
  private val __db: RoomDatabase

  /**
   * insertShift and insertAll both use this adapter, so they bind each entity the same way.
   */
  private val __insertAdapterOfShiftEntity: EntityInsertAdapter<ShiftEntity>

  /**
   * Only the entity's id reaches this adapter's statement, so deleteShift matches rows by key
   * alone.
   */
  private val __deleteAdapterOfShiftEntity: EntityDeleteOrUpdateAdapter<ShiftEntity>

  /**
   * Writes all 17 columns of the row whose id matches the entity, so a caller must pass a complete
   * entity. Fields left at default values overwrite what is stored.
   */
  private val __updateAdapterOfShiftEntity: EntityDeleteOrUpdateAdapter<ShiftEntity>
  /**
   * All four fields are assigned here, before any method can run. The adapters only keep SQL text
   * and binding logic and hold no connection, which lets the suspend methods share them.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfShiftEntity = object : EntityInsertAdapter<ShiftEntity>() {
      // OR ABORT makes a constraint conflict, such as a duplicate id, fail the statement with an
      // error instead of replacing the row. nullif(?, 0) stores NULL in `id` whenever the bound
      // value is 0, so a new entity with id 0 does not insert a literal 0.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `shifts` (`id`,`shiftNumber`,`cashierName`,`openedAt`,`closedAt`,`status`,`openingFloat`,`totalCashSales`,`totalUpiSales`,`totalCardSales`,`totalRefunds`,`totalPayIns`,`totalPayOuts`,`expectedCash`,`countedCash`,`variance`,`closingNotes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // The positions bound here must follow the column order in createQuery, 1 through 17. Adding
      // or reordering a column means changing both the SQL and these indices together.
      protected override fun bind(statement: SQLiteStatement, entity: ShiftEntity) {
        // The id is bound unchanged, and the SQL's nullif does the 0 check. For example, id 0
        // becomes NULL in the row, while id 42 is stored as 42.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.shiftNumber)
        statement.bindText(3, entity.cashierName)
        statement.bindLong(4, entity.openedAt)
        // A local copy lets the null check smart-cast. A shift with no closedAt gets SQL NULL
        // rather than a number, which the readers below turn back into null.
        val _tmpClosedAt: Long? = entity.closedAt
        if (_tmpClosedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpClosedAt)
        }
        // Status is stored as plain text. The queries below compare it with the literals 'OPEN'
        // and 'CLOSED', so only those exact strings, with that case, are found by the active-shift
        // lookups and the closed count.
        statement.bindText(6, entity.status)
        // All money amounts from here to position 16 are bound as doubles and read back with
        // getDouble, so no conversion happens on either side.
        statement.bindDouble(7, entity.openingFloat)
        statement.bindDouble(8, entity.totalCashSales)
        statement.bindDouble(9, entity.totalUpiSales)
        statement.bindDouble(10, entity.totalCardSales)
        statement.bindDouble(11, entity.totalRefunds)
        statement.bindDouble(12, entity.totalPayIns)
        statement.bindDouble(13, entity.totalPayOuts)
        statement.bindDouble(14, entity.expectedCash)
        statement.bindDouble(15, entity.countedCash)
        statement.bindDouble(16, entity.variance)
        // closingNotes is bound as non-null text, so a shift with no notes has to carry some
        // string value in the entity.
        statement.bindText(17, entity.closingNotes)
      }
    }
    this.__deleteAdapterOfShiftEntity = object : EntityDeleteOrUpdateAdapter<ShiftEntity>() {
      // Only the id decides which row goes. If no row has that id, the statement changes nothing
      // and no error is raised.
      protected override fun createQuery(): String = "DELETE FROM `shifts` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ShiftEntity) {
        // This is the single placeholder in the delete SQL. The entity's other fields are ignored.
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfShiftEntity = object : EntityDeleteOrUpdateAdapter<ShiftEntity>() {
      // Position 1 is `id` in the SET list and position 18 is `id` in WHERE. OR ABORT turns a
      // constraint failure into an error that rolls the statement back.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `shifts` SET `id` = ?,`shiftNumber` = ?,`cashierName` = ?,`openedAt` = ?,`closedAt` = ?,`status` = ?,`openingFloat` = ?,`totalCashSales` = ?,`totalUpiSales` = ?,`totalCardSales` = ?,`totalRefunds` = ?,`totalPayIns` = ?,`totalPayOuts` = ?,`expectedCash` = ?,`countedCash` = ?,`variance` = ?,`closingNotes` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ShiftEntity) {
        // This sets `id` to the entity's own id. Because position 18 binds the same value, an
        // update rewrites a row in place and never moves it to a new key.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.shiftNumber)
        statement.bindText(3, entity.cashierName)
        statement.bindLong(4, entity.openedAt)
        val _tmpClosedAt: Long? = entity.closedAt
        if (_tmpClosedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpClosedAt)
        }
        statement.bindText(6, entity.status)
        statement.bindDouble(7, entity.openingFloat)
        statement.bindDouble(8, entity.totalCashSales)
        statement.bindDouble(9, entity.totalUpiSales)
        statement.bindDouble(10, entity.totalCardSales)
        statement.bindDouble(11, entity.totalRefunds)
        statement.bindDouble(12, entity.totalPayIns)
        statement.bindDouble(13, entity.totalPayOuts)
        statement.bindDouble(14, entity.expectedCash)
        statement.bindDouble(15, entity.countedCash)
        statement.bindDouble(16, entity.variance)
        statement.bindText(17, entity.closingNotes)
        // This WHERE key picks the row. An entity whose id matches no stored row updates zero rows
        // and leaves the table as it was.
        statement.bindLong(18, entity.id)
      }
    }
  }

  /**
   * performSuspending(__db, false, true) asks for a writable connection inside a transaction.
   * insertAndReturnId returns the new row's id, so a caller that passed id 0 learns the id the
   * database chose, for example 7.
   */
  public override suspend fun insertShift(shift: ShiftEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfShiftEntity.insertAndReturnId(_connection, shift)
    _result
  }

  /**
   * The whole list is inserted inside one transaction. If any row aborts on a conflict, the
   * exception leaves the block and the transaction is rolled back, so no row from the list is
   * kept. An empty list inserts nothing.
   */
  public override suspend fun insertAll(shifts: List<ShiftEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfShiftEntity.insert(_connection, shifts)
  }

  /**
   * The deletion runs in a writable transaction. Collectors of the Flow queries below see the
   * change because those queries watch `shifts`.
   */
  public override suspend fun deleteShift(shift: ShiftEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfShiftEntity.handle(_connection, shift)
  }

  /**
   * The update runs in a writable transaction. It overwrites every stored column of the matching
   * row with the entity's values.
   */
  public override suspend fun updateShift(shift: ShiftEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfShiftEntity.handle(_connection, shift)
  }

  /**
   * Emits the most recently opened shift whose status is 'OPEN', or null when there is none. The
   * query runs again and emits again after each write to `shifts` made through this database.
   */
  public override fun getActiveShift(): Flow<ShiftEntity?> {
    // Ordering by openedAt DESC with LIMIT 1 means only the newest shift comes back when several
    // rows are OPEN. Rows with equal openedAt come back in no guaranteed order.
    val _sql: String = "SELECT * FROM shifts WHERE status = 'OPEN' ORDER BY openedAt DESC LIMIT 1"
    // The false argument runs the query without a transaction. The table list names `shifts` as
    // the table whose changes make the Flow re-query.
    return createFlow(__db, false, arrayOf("shifts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name because SELECT * returns them in table order. A
        // missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftNumber: Int = getColumnIndexOrThrow(_stmt, "shiftNumber")
        val _columnIndexOfCashierName: Int = getColumnIndexOrThrow(_stmt, "cashierName")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfClosedAt: Int = getColumnIndexOrThrow(_stmt, "closedAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpeningFloat: Int = getColumnIndexOrThrow(_stmt, "openingFloat")
        val _columnIndexOfTotalCashSales: Int = getColumnIndexOrThrow(_stmt, "totalCashSales")
        val _columnIndexOfTotalUpiSales: Int = getColumnIndexOrThrow(_stmt, "totalUpiSales")
        val _columnIndexOfTotalCardSales: Int = getColumnIndexOrThrow(_stmt, "totalCardSales")
        val _columnIndexOfTotalRefunds: Int = getColumnIndexOrThrow(_stmt, "totalRefunds")
        val _columnIndexOfTotalPayIns: Int = getColumnIndexOrThrow(_stmt, "totalPayIns")
        val _columnIndexOfTotalPayOuts: Int = getColumnIndexOrThrow(_stmt, "totalPayOuts")
        val _columnIndexOfExpectedCash: Int = getColumnIndexOrThrow(_stmt, "expectedCash")
        val _columnIndexOfCountedCash: Int = getColumnIndexOrThrow(_stmt, "countedCash")
        val _columnIndexOfVariance: Int = getColumnIndexOrThrow(_stmt, "variance")
        val _columnIndexOfClosingNotes: Int = getColumnIndexOrThrow(_stmt, "closingNotes")
        val _result: ShiftEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftNumber: String
          _tmpShiftNumber = _stmt.getText(_columnIndexOfShiftNumber)
          val _tmpCashierName: String
          _tmpCashierName = _stmt.getText(_columnIndexOfCashierName)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpClosedAt: Long?
          if (_stmt.isNull(_columnIndexOfClosedAt)) {
            _tmpClosedAt = null
          } else {
            _tmpClosedAt = _stmt.getLong(_columnIndexOfClosedAt)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpeningFloat: Double
          _tmpOpeningFloat = _stmt.getDouble(_columnIndexOfOpeningFloat)
          val _tmpTotalCashSales: Double
          _tmpTotalCashSales = _stmt.getDouble(_columnIndexOfTotalCashSales)
          val _tmpTotalUpiSales: Double
          _tmpTotalUpiSales = _stmt.getDouble(_columnIndexOfTotalUpiSales)
          val _tmpTotalCardSales: Double
          _tmpTotalCardSales = _stmt.getDouble(_columnIndexOfTotalCardSales)
          val _tmpTotalRefunds: Double
          _tmpTotalRefunds = _stmt.getDouble(_columnIndexOfTotalRefunds)
          val _tmpTotalPayIns: Double
          _tmpTotalPayIns = _stmt.getDouble(_columnIndexOfTotalPayIns)
          val _tmpTotalPayOuts: Double
          _tmpTotalPayOuts = _stmt.getDouble(_columnIndexOfTotalPayOuts)
          val _tmpExpectedCash: Double
          _tmpExpectedCash = _stmt.getDouble(_columnIndexOfExpectedCash)
          val _tmpCountedCash: Double
          _tmpCountedCash = _stmt.getDouble(_columnIndexOfCountedCash)
          val _tmpVariance: Double
          _tmpVariance = _stmt.getDouble(_columnIndexOfVariance)
          val _tmpClosingNotes: String
          _tmpClosingNotes = _stmt.getText(_columnIndexOfClosingNotes)
          // The values are passed to ShiftEntity by position, so this order must match the
          // constructor's parameter order. Swapping two adjacent Double fields would compile and
          // silently mix up the amounts.
          _result = ShiftEntity(_tmpId,_tmpShiftNumber,_tmpCashierName,_tmpOpenedAt,_tmpClosedAt,_tmpStatus,_tmpOpeningFloat,_tmpTotalCashSales,_tmpTotalUpiSales,_tmpTotalCardSales,_tmpTotalRefunds,_tmpTotalPayIns,_tmpTotalPayOuts,_tmpExpectedCash,_tmpCountedCash,_tmpVariance,_tmpClosingNotes)
        } else {
          // An empty result, meaning no OPEN row, becomes null rather than an error.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query as getActiveShift, but once, for callers that need the current value
   * inside a coroutine instead of a stream of updates.
   */
  public override suspend fun getActiveShiftDirect(): ShiftEntity? {
    val _sql: String = "SELECT * FROM shifts WHERE status = 'OPEN' ORDER BY openedAt DESC LIMIT 1"
    // performSuspending(__db, true, false) asks for a read-only connection outside a transaction.
    // The query's result does not change what later writes see.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftNumber: Int = getColumnIndexOrThrow(_stmt, "shiftNumber")
        val _columnIndexOfCashierName: Int = getColumnIndexOrThrow(_stmt, "cashierName")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfClosedAt: Int = getColumnIndexOrThrow(_stmt, "closedAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpeningFloat: Int = getColumnIndexOrThrow(_stmt, "openingFloat")
        val _columnIndexOfTotalCashSales: Int = getColumnIndexOrThrow(_stmt, "totalCashSales")
        val _columnIndexOfTotalUpiSales: Int = getColumnIndexOrThrow(_stmt, "totalUpiSales")
        val _columnIndexOfTotalCardSales: Int = getColumnIndexOrThrow(_stmt, "totalCardSales")
        val _columnIndexOfTotalRefunds: Int = getColumnIndexOrThrow(_stmt, "totalRefunds")
        val _columnIndexOfTotalPayIns: Int = getColumnIndexOrThrow(_stmt, "totalPayIns")
        val _columnIndexOfTotalPayOuts: Int = getColumnIndexOrThrow(_stmt, "totalPayOuts")
        val _columnIndexOfExpectedCash: Int = getColumnIndexOrThrow(_stmt, "expectedCash")
        val _columnIndexOfCountedCash: Int = getColumnIndexOrThrow(_stmt, "countedCash")
        val _columnIndexOfVariance: Int = getColumnIndexOrThrow(_stmt, "variance")
        val _columnIndexOfClosingNotes: Int = getColumnIndexOrThrow(_stmt, "closingNotes")
        val _result: ShiftEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftNumber: String
          _tmpShiftNumber = _stmt.getText(_columnIndexOfShiftNumber)
          val _tmpCashierName: String
          _tmpCashierName = _stmt.getText(_columnIndexOfCashierName)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpClosedAt: Long?
          if (_stmt.isNull(_columnIndexOfClosedAt)) {
            _tmpClosedAt = null
          } else {
            _tmpClosedAt = _stmt.getLong(_columnIndexOfClosedAt)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpeningFloat: Double
          _tmpOpeningFloat = _stmt.getDouble(_columnIndexOfOpeningFloat)
          val _tmpTotalCashSales: Double
          _tmpTotalCashSales = _stmt.getDouble(_columnIndexOfTotalCashSales)
          val _tmpTotalUpiSales: Double
          _tmpTotalUpiSales = _stmt.getDouble(_columnIndexOfTotalUpiSales)
          val _tmpTotalCardSales: Double
          _tmpTotalCardSales = _stmt.getDouble(_columnIndexOfTotalCardSales)
          val _tmpTotalRefunds: Double
          _tmpTotalRefunds = _stmt.getDouble(_columnIndexOfTotalRefunds)
          val _tmpTotalPayIns: Double
          _tmpTotalPayIns = _stmt.getDouble(_columnIndexOfTotalPayIns)
          val _tmpTotalPayOuts: Double
          _tmpTotalPayOuts = _stmt.getDouble(_columnIndexOfTotalPayOuts)
          val _tmpExpectedCash: Double
          _tmpExpectedCash = _stmt.getDouble(_columnIndexOfExpectedCash)
          val _tmpCountedCash: Double
          _tmpCountedCash = _stmt.getDouble(_columnIndexOfCountedCash)
          val _tmpVariance: Double
          _tmpVariance = _stmt.getDouble(_columnIndexOfVariance)
          val _tmpClosingNotes: String
          _tmpClosingNotes = _stmt.getText(_columnIndexOfClosingNotes)
          // The constructor argument order must match ShiftEntity, as in every mapping in this
          // class.
          _result = ShiftEntity(_tmpId,_tmpShiftNumber,_tmpCashierName,_tmpOpenedAt,_tmpClosedAt,_tmpStatus,_tmpOpeningFloat,_tmpTotalCashSales,_tmpTotalUpiSales,_tmpTotalCardSales,_tmpTotalRefunds,_tmpTotalPayIns,_tmpTotalPayOuts,_tmpExpectedCash,_tmpCountedCash,_tmpVariance,_tmpClosingNotes)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike getActiveShift this ignores status, so it emits the newest shift whether it is OPEN,
   * CLOSED or anything else. It emits null only when the table is empty.
   */
  public override fun getLatestShift(): Flow<ShiftEntity?> {
    // Equal openedAt values leave the choice of row undefined, and that row is what gets emitted.
    val _sql: String = "SELECT * FROM shifts ORDER BY openedAt DESC LIMIT 1"
    return createFlow(__db, false, arrayOf("shifts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftNumber: Int = getColumnIndexOrThrow(_stmt, "shiftNumber")
        val _columnIndexOfCashierName: Int = getColumnIndexOrThrow(_stmt, "cashierName")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfClosedAt: Int = getColumnIndexOrThrow(_stmt, "closedAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpeningFloat: Int = getColumnIndexOrThrow(_stmt, "openingFloat")
        val _columnIndexOfTotalCashSales: Int = getColumnIndexOrThrow(_stmt, "totalCashSales")
        val _columnIndexOfTotalUpiSales: Int = getColumnIndexOrThrow(_stmt, "totalUpiSales")
        val _columnIndexOfTotalCardSales: Int = getColumnIndexOrThrow(_stmt, "totalCardSales")
        val _columnIndexOfTotalRefunds: Int = getColumnIndexOrThrow(_stmt, "totalRefunds")
        val _columnIndexOfTotalPayIns: Int = getColumnIndexOrThrow(_stmt, "totalPayIns")
        val _columnIndexOfTotalPayOuts: Int = getColumnIndexOrThrow(_stmt, "totalPayOuts")
        val _columnIndexOfExpectedCash: Int = getColumnIndexOrThrow(_stmt, "expectedCash")
        val _columnIndexOfCountedCash: Int = getColumnIndexOrThrow(_stmt, "countedCash")
        val _columnIndexOfVariance: Int = getColumnIndexOrThrow(_stmt, "variance")
        val _columnIndexOfClosingNotes: Int = getColumnIndexOrThrow(_stmt, "closingNotes")
        val _result: ShiftEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftNumber: String
          _tmpShiftNumber = _stmt.getText(_columnIndexOfShiftNumber)
          val _tmpCashierName: String
          _tmpCashierName = _stmt.getText(_columnIndexOfCashierName)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpClosedAt: Long?
          if (_stmt.isNull(_columnIndexOfClosedAt)) {
            _tmpClosedAt = null
          } else {
            _tmpClosedAt = _stmt.getLong(_columnIndexOfClosedAt)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpeningFloat: Double
          _tmpOpeningFloat = _stmt.getDouble(_columnIndexOfOpeningFloat)
          val _tmpTotalCashSales: Double
          _tmpTotalCashSales = _stmt.getDouble(_columnIndexOfTotalCashSales)
          val _tmpTotalUpiSales: Double
          _tmpTotalUpiSales = _stmt.getDouble(_columnIndexOfTotalUpiSales)
          val _tmpTotalCardSales: Double
          _tmpTotalCardSales = _stmt.getDouble(_columnIndexOfTotalCardSales)
          val _tmpTotalRefunds: Double
          _tmpTotalRefunds = _stmt.getDouble(_columnIndexOfTotalRefunds)
          val _tmpTotalPayIns: Double
          _tmpTotalPayIns = _stmt.getDouble(_columnIndexOfTotalPayIns)
          val _tmpTotalPayOuts: Double
          _tmpTotalPayOuts = _stmt.getDouble(_columnIndexOfTotalPayOuts)
          val _tmpExpectedCash: Double
          _tmpExpectedCash = _stmt.getDouble(_columnIndexOfExpectedCash)
          val _tmpCountedCash: Double
          _tmpCountedCash = _stmt.getDouble(_columnIndexOfCountedCash)
          val _tmpVariance: Double
          _tmpVariance = _stmt.getDouble(_columnIndexOfVariance)
          val _tmpClosingNotes: String
          _tmpClosingNotes = _stmt.getText(_columnIndexOfClosingNotes)
          _result = ShiftEntity(_tmpId,_tmpShiftNumber,_tmpCashierName,_tmpOpenedAt,_tmpClosedAt,_tmpStatus,_tmpOpeningFloat,_tmpTotalCashSales,_tmpTotalUpiSales,_tmpTotalCardSales,_tmpTotalRefunds,_tmpTotalPayIns,_tmpTotalPayOuts,_tmpExpectedCash,_tmpCountedCash,_tmpVariance,_tmpClosingNotes)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every shift, newest opened first, as a complete new list after each change to `shifts`.
   * An empty table emits an empty list, not null.
   */
  public override fun getAllShifts(): Flow<List<ShiftEntity>> {
    val _sql: String = "SELECT * FROM shifts ORDER BY openedAt DESC"
    return createFlow(__db, false, arrayOf("shifts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftNumber: Int = getColumnIndexOrThrow(_stmt, "shiftNumber")
        val _columnIndexOfCashierName: Int = getColumnIndexOrThrow(_stmt, "cashierName")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfClosedAt: Int = getColumnIndexOrThrow(_stmt, "closedAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpeningFloat: Int = getColumnIndexOrThrow(_stmt, "openingFloat")
        val _columnIndexOfTotalCashSales: Int = getColumnIndexOrThrow(_stmt, "totalCashSales")
        val _columnIndexOfTotalUpiSales: Int = getColumnIndexOrThrow(_stmt, "totalUpiSales")
        val _columnIndexOfTotalCardSales: Int = getColumnIndexOrThrow(_stmt, "totalCardSales")
        val _columnIndexOfTotalRefunds: Int = getColumnIndexOrThrow(_stmt, "totalRefunds")
        val _columnIndexOfTotalPayIns: Int = getColumnIndexOrThrow(_stmt, "totalPayIns")
        val _columnIndexOfTotalPayOuts: Int = getColumnIndexOrThrow(_stmt, "totalPayOuts")
        val _columnIndexOfExpectedCash: Int = getColumnIndexOrThrow(_stmt, "expectedCash")
        val _columnIndexOfCountedCash: Int = getColumnIndexOrThrow(_stmt, "countedCash")
        val _columnIndexOfVariance: Int = getColumnIndexOrThrow(_stmt, "variance")
        val _columnIndexOfClosingNotes: Int = getColumnIndexOrThrow(_stmt, "closingNotes")
        // Rows are appended in cursor order, so the list keeps the ORDER BY openedAt DESC order.
        // For example, shifts opened at 300, 100 and 200 come out as 300, 200, 100.
        val _result: MutableList<ShiftEntity> = mutableListOf()
        // The loop keeps stepping until step() returns false, so every matching row is read before
        // the list is emitted.
        while (_stmt.step()) {
          val _item: ShiftEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftNumber: String
          _tmpShiftNumber = _stmt.getText(_columnIndexOfShiftNumber)
          val _tmpCashierName: String
          _tmpCashierName = _stmt.getText(_columnIndexOfCashierName)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpClosedAt: Long?
          if (_stmt.isNull(_columnIndexOfClosedAt)) {
            _tmpClosedAt = null
          } else {
            _tmpClosedAt = _stmt.getLong(_columnIndexOfClosedAt)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpeningFloat: Double
          _tmpOpeningFloat = _stmt.getDouble(_columnIndexOfOpeningFloat)
          val _tmpTotalCashSales: Double
          _tmpTotalCashSales = _stmt.getDouble(_columnIndexOfTotalCashSales)
          val _tmpTotalUpiSales: Double
          _tmpTotalUpiSales = _stmt.getDouble(_columnIndexOfTotalUpiSales)
          val _tmpTotalCardSales: Double
          _tmpTotalCardSales = _stmt.getDouble(_columnIndexOfTotalCardSales)
          val _tmpTotalRefunds: Double
          _tmpTotalRefunds = _stmt.getDouble(_columnIndexOfTotalRefunds)
          val _tmpTotalPayIns: Double
          _tmpTotalPayIns = _stmt.getDouble(_columnIndexOfTotalPayIns)
          val _tmpTotalPayOuts: Double
          _tmpTotalPayOuts = _stmt.getDouble(_columnIndexOfTotalPayOuts)
          val _tmpExpectedCash: Double
          _tmpExpectedCash = _stmt.getDouble(_columnIndexOfExpectedCash)
          val _tmpCountedCash: Double
          _tmpCountedCash = _stmt.getDouble(_columnIndexOfCountedCash)
          val _tmpVariance: Double
          _tmpVariance = _stmt.getDouble(_columnIndexOfVariance)
          val _tmpClosingNotes: String
          _tmpClosingNotes = _stmt.getText(_columnIndexOfClosingNotes)
          _item = ShiftEntity(_tmpId,_tmpShiftNumber,_tmpCashierName,_tmpOpenedAt,_tmpClosedAt,_tmpStatus,_tmpOpeningFloat,_tmpTotalCashSales,_tmpTotalUpiSales,_tmpTotalCardSales,_tmpTotalRefunds,_tmpTotalPayIns,_tmpTotalPayOuts,_tmpExpectedCash,_tmpCountedCash,_tmpVariance,_tmpClosingNotes)
          // Each row becomes a new ShiftEntity, and the list size equals the number of rows in
          // `shifts` at the moment of the query.
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a single shift by key and returns null when no row has that id. The call runs
   * read-only and outside a transaction.
   */
  public override suspend fun getShiftById(id: Long): ShiftEntity? {
    val _sql: String = "SELECT * FROM shifts WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The SQL has one placeholder, so index 1 is the only one bound.
        var _argIndex: Int = 1
        // The id must be bound before step() runs the query. Binding after stepping would not
        // change the row already fetched.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftNumber: Int = getColumnIndexOrThrow(_stmt, "shiftNumber")
        val _columnIndexOfCashierName: Int = getColumnIndexOrThrow(_stmt, "cashierName")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfClosedAt: Int = getColumnIndexOrThrow(_stmt, "closedAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpeningFloat: Int = getColumnIndexOrThrow(_stmt, "openingFloat")
        val _columnIndexOfTotalCashSales: Int = getColumnIndexOrThrow(_stmt, "totalCashSales")
        val _columnIndexOfTotalUpiSales: Int = getColumnIndexOrThrow(_stmt, "totalUpiSales")
        val _columnIndexOfTotalCardSales: Int = getColumnIndexOrThrow(_stmt, "totalCardSales")
        val _columnIndexOfTotalRefunds: Int = getColumnIndexOrThrow(_stmt, "totalRefunds")
        val _columnIndexOfTotalPayIns: Int = getColumnIndexOrThrow(_stmt, "totalPayIns")
        val _columnIndexOfTotalPayOuts: Int = getColumnIndexOrThrow(_stmt, "totalPayOuts")
        val _columnIndexOfExpectedCash: Int = getColumnIndexOrThrow(_stmt, "expectedCash")
        val _columnIndexOfCountedCash: Int = getColumnIndexOrThrow(_stmt, "countedCash")
        val _columnIndexOfVariance: Int = getColumnIndexOrThrow(_stmt, "variance")
        val _columnIndexOfClosingNotes: Int = getColumnIndexOrThrow(_stmt, "closingNotes")
        val _result: ShiftEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftNumber: String
          _tmpShiftNumber = _stmt.getText(_columnIndexOfShiftNumber)
          val _tmpCashierName: String
          _tmpCashierName = _stmt.getText(_columnIndexOfCashierName)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpClosedAt: Long?
          if (_stmt.isNull(_columnIndexOfClosedAt)) {
            _tmpClosedAt = null
          } else {
            _tmpClosedAt = _stmt.getLong(_columnIndexOfClosedAt)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpeningFloat: Double
          _tmpOpeningFloat = _stmt.getDouble(_columnIndexOfOpeningFloat)
          val _tmpTotalCashSales: Double
          _tmpTotalCashSales = _stmt.getDouble(_columnIndexOfTotalCashSales)
          val _tmpTotalUpiSales: Double
          _tmpTotalUpiSales = _stmt.getDouble(_columnIndexOfTotalUpiSales)
          val _tmpTotalCardSales: Double
          _tmpTotalCardSales = _stmt.getDouble(_columnIndexOfTotalCardSales)
          val _tmpTotalRefunds: Double
          _tmpTotalRefunds = _stmt.getDouble(_columnIndexOfTotalRefunds)
          val _tmpTotalPayIns: Double
          _tmpTotalPayIns = _stmt.getDouble(_columnIndexOfTotalPayIns)
          val _tmpTotalPayOuts: Double
          _tmpTotalPayOuts = _stmt.getDouble(_columnIndexOfTotalPayOuts)
          val _tmpExpectedCash: Double
          _tmpExpectedCash = _stmt.getDouble(_columnIndexOfExpectedCash)
          val _tmpCountedCash: Double
          _tmpCountedCash = _stmt.getDouble(_columnIndexOfCountedCash)
          val _tmpVariance: Double
          _tmpVariance = _stmt.getDouble(_columnIndexOfVariance)
          val _tmpClosingNotes: String
          _tmpClosingNotes = _stmt.getText(_columnIndexOfClosingNotes)
          _result = ShiftEntity(_tmpId,_tmpShiftNumber,_tmpCashierName,_tmpOpenedAt,_tmpClosedAt,_tmpStatus,_tmpOpeningFloat,_tmpTotalCashSales,_tmpTotalUpiSales,_tmpTotalCardSales,_tmpTotalRefunds,_tmpTotalPayIns,_tmpTotalPayOuts,_tmpExpectedCash,_tmpCountedCash,_tmpVariance,_tmpClosingNotes)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts rows whose status is exactly 'CLOSED'. Rows with any other status, including a
   * different case, are not counted.
   */
  public override suspend fun getClosedShiftsCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM shifts WHERE status = 'CLOSED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) returns exactly one row even on an empty table, so the else branch with 0 is
        // only a fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as a Long and narrowed to Int. For example, three CLOSED rows give
          // getLong(0) = 3, which is returned as 3.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the same rows as getAllShifts, newest opened first, as a one-time list. Later writes
   * do not update it.
   */
  public override suspend fun getAllShiftsList(): List<ShiftEntity> {
    val _sql: String = "SELECT * FROM shifts ORDER BY openedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftNumber: Int = getColumnIndexOrThrow(_stmt, "shiftNumber")
        val _columnIndexOfCashierName: Int = getColumnIndexOrThrow(_stmt, "cashierName")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfClosedAt: Int = getColumnIndexOrThrow(_stmt, "closedAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpeningFloat: Int = getColumnIndexOrThrow(_stmt, "openingFloat")
        val _columnIndexOfTotalCashSales: Int = getColumnIndexOrThrow(_stmt, "totalCashSales")
        val _columnIndexOfTotalUpiSales: Int = getColumnIndexOrThrow(_stmt, "totalUpiSales")
        val _columnIndexOfTotalCardSales: Int = getColumnIndexOrThrow(_stmt, "totalCardSales")
        val _columnIndexOfTotalRefunds: Int = getColumnIndexOrThrow(_stmt, "totalRefunds")
        val _columnIndexOfTotalPayIns: Int = getColumnIndexOrThrow(_stmt, "totalPayIns")
        val _columnIndexOfTotalPayOuts: Int = getColumnIndexOrThrow(_stmt, "totalPayOuts")
        val _columnIndexOfExpectedCash: Int = getColumnIndexOrThrow(_stmt, "expectedCash")
        val _columnIndexOfCountedCash: Int = getColumnIndexOrThrow(_stmt, "countedCash")
        val _columnIndexOfVariance: Int = getColumnIndexOrThrow(_stmt, "variance")
        val _columnIndexOfClosingNotes: Int = getColumnIndexOrThrow(_stmt, "closingNotes")
        // Starts empty, so a table with no rows returns an empty list.
        val _result: MutableList<ShiftEntity> = mutableListOf()
        // Every row is read before the statement closes, so the returned list does not depend on
        // the cursor afterwards.
        while (_stmt.step()) {
          val _item: ShiftEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftNumber: String
          _tmpShiftNumber = _stmt.getText(_columnIndexOfShiftNumber)
          val _tmpCashierName: String
          _tmpCashierName = _stmt.getText(_columnIndexOfCashierName)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpClosedAt: Long?
          if (_stmt.isNull(_columnIndexOfClosedAt)) {
            _tmpClosedAt = null
          } else {
            _tmpClosedAt = _stmt.getLong(_columnIndexOfClosedAt)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpeningFloat: Double
          _tmpOpeningFloat = _stmt.getDouble(_columnIndexOfOpeningFloat)
          val _tmpTotalCashSales: Double
          _tmpTotalCashSales = _stmt.getDouble(_columnIndexOfTotalCashSales)
          val _tmpTotalUpiSales: Double
          _tmpTotalUpiSales = _stmt.getDouble(_columnIndexOfTotalUpiSales)
          val _tmpTotalCardSales: Double
          _tmpTotalCardSales = _stmt.getDouble(_columnIndexOfTotalCardSales)
          val _tmpTotalRefunds: Double
          _tmpTotalRefunds = _stmt.getDouble(_columnIndexOfTotalRefunds)
          val _tmpTotalPayIns: Double
          _tmpTotalPayIns = _stmt.getDouble(_columnIndexOfTotalPayIns)
          val _tmpTotalPayOuts: Double
          _tmpTotalPayOuts = _stmt.getDouble(_columnIndexOfTotalPayOuts)
          val _tmpExpectedCash: Double
          _tmpExpectedCash = _stmt.getDouble(_columnIndexOfExpectedCash)
          val _tmpCountedCash: Double
          _tmpCountedCash = _stmt.getDouble(_columnIndexOfCountedCash)
          val _tmpVariance: Double
          _tmpVariance = _stmt.getDouble(_columnIndexOfVariance)
          val _tmpClosingNotes: String
          _tmpClosingNotes = _stmt.getText(_columnIndexOfClosingNotes)
          _item = ShiftEntity(_tmpId,_tmpShiftNumber,_tmpCashierName,_tmpOpenedAt,_tmpClosedAt,_tmpStatus,_tmpOpeningFloat,_tmpTotalCashSales,_tmpTotalUpiSales,_tmpTotalCardSales,_tmpTotalRefunds,_tmpTotalPayIns,_tmpTotalPayOuts,_tmpExpectedCash,_tmpCountedCash,_tmpVariance,_tmpClosingNotes)
          // Appending in step order keeps the newest-first order that the SQL set.
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of `shifts` inside one writable transaction. Collectors of the Flow queries
   * then receive null or an empty list.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM shifts"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // One step runs the DELETE. The statement produces no result rows, so nothing is read back.
      _stmt.step()
    } finally {
      // The statement is closed whether the delete succeeds or throws.
      _stmt.close()
    }
  }

  /**
   * Exposes to the database setup which type converter classes this code needs.
   */
  public companion object {
    /**
     * The list is empty because every column maps straight to a Long, String or Double through the
     * statement's own get and bind calls.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Stores and reads sales transactions and their line items in SQLite through Room, implementing
 * TransactionDao over one RoomDatabase. The init block builds two insert adapters once. Each
 * adapter holds the INSERT text for one table and binds entity fields to its placeholders. The
 * insert and clear methods run inside a write transaction. Reads come in two shapes. Flow methods
 * re-run their query whenever Room marks their table changed, and suspend methods run one
 * read-only query and return a list. Every read prepares a statement, finds column indexes by
 * name, maps each row to an entity and closes the statement in a finally block.
 */
package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class TransactionDao_Impl(
  __db: RoomDatabase,
) : TransactionDao {
  /**
   * Each performSuspending and createFlow call receives this object. Writes made through it are
   * what wake the Flow queries below.
   */
  private val __db: RoomDatabase

  /**
   * This adapter is shared by insertTransaction (one row, returns its id) and
   * insertAllTransactions (a list, returns nothing). Both therefore get the same REPLACE conflict
   * rule.
   */
  private val __insertAdapterOfTransactionEntity: EntityInsertAdapter<TransactionEntity>

  /**
   * Only insertTransactionItems uses this adapter, so the ABORT conflict rule applies to item rows
   * alone.
   */
  private val __insertAdapterOfTransactionItemEntity: EntityInsertAdapter<TransactionItemEntity>
  init {
    // The fields are declared without initializers, so init must assign each one exactly once
    // before any method runs.
    this.__db = __db
    // nullif(?, 0) lets SQLite assign a new row id when the entity id is 0
    this.__insertAdapterOfTransactionEntity = object : EntityInsertAdapter<TransactionEntity>() {
      // With OR REPLACE, a new row that collides with an existing key deletes the old row and
      // takes its place instead of failing. Saving id 5 when row 5 exists overwrites it, while id
      // 0 gets a fresh row id. The 21 column names pair by position with the 21 placeholders bound
      // below.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `transactions` (`id`,`receiptNo`,`timestamp`,`paymentType`,`subtotal`,`tax`,`discount`,`total`,`tipAmount`,`voucherAmount`,`cashTendered`,`changeGiven`,`memo`,`orderType`,`customerName`,`customerId`,`isRefund`,`originalReceiptNo`,`splitPaymentDetails`,`refundReason`,`costTotal`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes start at 1 and follow the column list in the query. Adding or
      // reordering a column means changing both the query text and these bind calls together, or
      // values land in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: TransactionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.receiptNo)
        statement.bindLong(3, entity.timestamp)
        statement.bindText(4, entity.paymentType)
        statement.bindDouble(5, entity.subtotal)
        statement.bindDouble(6, entity.tax)
        statement.bindDouble(7, entity.discount)
        statement.bindDouble(8, entity.total)
        statement.bindDouble(9, entity.tipAmount)
        statement.bindDouble(10, entity.voucherAmount)
        statement.bindDouble(11, entity.cashTendered)
        statement.bindDouble(12, entity.changeGiven)
        statement.bindText(13, entity.memo)
        statement.bindText(14, entity.orderType)
        statement.bindText(15, entity.customerName)
        statement.bindLong(16, entity.customerId)
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The read side turns any
        // nonzero value back into true.
        val _tmp: Int = if (entity.isRefund) 1 else 0
        statement.bindLong(17, _tmp.toLong())
        statement.bindText(18, entity.originalReceiptNo)
        statement.bindText(19, entity.splitPaymentDetails)
        statement.bindText(20, entity.refundReason)
        statement.bindDouble(21, entity.costTotal)
      }
    }
    // The item adapter pairs the item INSERT with its own binding. It is built after the
    // transaction adapter, but nothing depends on that order.
    this.__insertAdapterOfTransactionItemEntity = object : EntityInsertAdapter<TransactionItemEntity>() {
      // OR ABORT makes a key conflict throw and undo the current statement rather than replace the
      // old row, unlike the transactions table. The 12 columns match the 12 placeholders.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `transaction_items` (`id`,`transactionId`,`productId`,`productName`,`quantity`,`unitPrice`,`costPrice`,`discountValue`,`discountRate`,`totalPrice`,`batchNumber`,`expiryDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TransactionItemEntity) {
        // An id of 0 goes through nullif in the query, so SQLite picks the row id for a new item.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.transactionId)
        statement.bindLong(3, entity.productId)
        statement.bindText(4, entity.productName)
        // Quantity is an Int in the entity but is bound as a 64-bit integer. The read side narrows
        // it back with toInt.
        statement.bindLong(5, entity.quantity.toLong())
        statement.bindDouble(6, entity.unitPrice)
        statement.bindDouble(7, entity.costPrice)
        statement.bindDouble(8, entity.discountValue)
        statement.bindDouble(9, entity.discountRate)
        statement.bindDouble(10, entity.totalPrice)
        statement.bindText(11, entity.batchNumber)
        // expiryDate is the only nullable field bound here. Copying it to a local lets the null
        // check smart-cast, and null is stored as SQL NULL rather than 0, so the read side can
        // tell the two apart.
        val _tmpExpiryDate: Long? = entity.expiryDate
        if (_tmpExpiryDate == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpExpiryDate)
        }
      }
    }
  }

  /**
   * The call runs as a write (not read-only) inside a transaction. The result is the row id of the
   * inserted row. When the entity id is 0, that id is the one SQLite just assigned, and
   * getItemsForTransaction matches item rows against this kind of value.
   */
  public override suspend fun insertTransaction(transaction: TransactionEntity): Long = performSuspending(__db, false, true) { _connection ->
    var _result: Long = __insertAdapterOfTransactionEntity.insertAndReturnId(_connection, transaction)
    _result
  }

  /**
   * The whole list is written in one transaction. Because item inserts use ABORT, one conflicting
   * item throws, and the exception rolls back the items already inserted in this call. An empty
   * list writes nothing.
   */
  public override suspend fun insertTransactionItems(items: List<TransactionItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTransactionItemEntity.insert(_connection, items)
  }

  /**
   * Each transaction in the list is inserted with REPLACE semantics inside one write transaction.
   * No ids come back, so callers that need the new ids must use insertTransaction one row at a
   * time.
   */
  public override suspend fun insertAllTransactions(transactions: List<TransactionEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTransactionEntity.insert(_connection, transactions)
  }

  /**
   * The Flow emits the full list, newest timestamp first, and emits again whenever a Room write
   * touches the transactions table. It watches only that table, so changes to transaction_items
   * alone do not trigger a new emission.
   */
  public override fun getAllTransactions(): Flow<List<TransactionEntity>> {
    // This is the same query text as getAllTransactionsList, so if one changes, both must stay in
    // step to return the same ordering.
    val _sql: String = "SELECT * FROM transactions ORDER BY timestamp DESC"
    // The false argument means the query is not wrapped in a transaction. The table array names
    // which invalidations re-run the block.
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by column name on every run, so the column order of SELECT * does
        // not matter. A column missing from the table throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReceiptNo: Int = getColumnIndexOrThrow(_stmt, "receiptNo")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfPaymentType: Int = getColumnIndexOrThrow(_stmt, "paymentType")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTax: Int = getColumnIndexOrThrow(_stmt, "tax")
        val _columnIndexOfDiscount: Int = getColumnIndexOrThrow(_stmt, "discount")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfTipAmount: Int = getColumnIndexOrThrow(_stmt, "tipAmount")
        val _columnIndexOfVoucherAmount: Int = getColumnIndexOrThrow(_stmt, "voucherAmount")
        val _columnIndexOfCashTendered: Int = getColumnIndexOrThrow(_stmt, "cashTendered")
        val _columnIndexOfChangeGiven: Int = getColumnIndexOrThrow(_stmt, "changeGiven")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfOrderType: Int = getColumnIndexOrThrow(_stmt, "orderType")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfIsRefund: Int = getColumnIndexOrThrow(_stmt, "isRefund")
        val _columnIndexOfOriginalReceiptNo: Int = getColumnIndexOrThrow(_stmt, "originalReceiptNo")
        val _columnIndexOfSplitPaymentDetails: Int = getColumnIndexOrThrow(_stmt, "splitPaymentDetails")
        val _columnIndexOfRefundReason: Int = getColumnIndexOrThrow(_stmt, "refundReason")
        val _columnIndexOfCostTotal: Int = getColumnIndexOrThrow(_stmt, "costTotal")
        // The list starts empty, so an empty table yields an empty list rather than null.
        val _result: MutableList<TransactionEntity> = mutableListOf()
        // step moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpReceiptNo: String
          _tmpReceiptNo = _stmt.getText(_columnIndexOfReceiptNo)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpPaymentType: String
          _tmpPaymentType = _stmt.getText(_columnIndexOfPaymentType)
          val _tmpSubtotal: Double
          _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
          val _tmpTax: Double
          _tmpTax = _stmt.getDouble(_columnIndexOfTax)
          val _tmpDiscount: Double
          _tmpDiscount = _stmt.getDouble(_columnIndexOfDiscount)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpTipAmount: Double
          _tmpTipAmount = _stmt.getDouble(_columnIndexOfTipAmount)
          val _tmpVoucherAmount: Double
          _tmpVoucherAmount = _stmt.getDouble(_columnIndexOfVoucherAmount)
          val _tmpCashTendered: Double
          _tmpCashTendered = _stmt.getDouble(_columnIndexOfCashTendered)
          val _tmpChangeGiven: Double
          _tmpChangeGiven = _stmt.getDouble(_columnIndexOfChangeGiven)
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          val _tmpOrderType: String
          _tmpOrderType = _stmt.getText(_columnIndexOfOrderType)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerId: Long
          _tmpCustomerId = _stmt.getLong(_columnIndexOfCustomerId)
          val _tmpIsRefund: Boolean
          val _tmp: Int
          // Any nonzero stored value counts as a refund. For example, 1 gives true and 0 gives
          // false.
          _tmp = _stmt.getLong(_columnIndexOfIsRefund).toInt()
          _tmpIsRefund = _tmp != 0
          val _tmpOriginalReceiptNo: String
          _tmpOriginalReceiptNo = _stmt.getText(_columnIndexOfOriginalReceiptNo)
          val _tmpSplitPaymentDetails: String
          _tmpSplitPaymentDetails = _stmt.getText(_columnIndexOfSplitPaymentDetails)
          val _tmpRefundReason: String
          _tmpRefundReason = _stmt.getText(_columnIndexOfRefundReason)
          val _tmpCostTotal: Double
          _tmpCostTotal = _stmt.getDouble(_columnIndexOfCostTotal)
          // The arguments are positional and must follow the TransactionEntity constructor order
          // exactly. Reordering its parameters without changing this call would silently swap
          // fields of the same type.
          _item = TransactionEntity(_tmpId,_tmpReceiptNo,_tmpTimestamp,_tmpPaymentType,_tmpSubtotal,_tmpTax,_tmpDiscount,_tmpTotal,_tmpTipAmount,_tmpVoucherAmount,_tmpCashTendered,_tmpChangeGiven,_tmpMemo,_tmpOrderType,_tmpCustomerName,_tmpCustomerId,_tmpIsRefund,_tmpOriginalReceiptNo,_tmpSplitPaymentDetails,_tmpRefundReason,_tmpCostTotal)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement even when a column lookup or a row mapping
        // throws, so the prepared statement is not left open on the connection.
        _stmt.close()
      }
    }
  }

  /**
   * This runs one read-only query outside a transaction and returns a plain list, with no updates
   * afterward. An id with no matching items gives an empty list. The query has no ORDER BY, so row
   * order is whatever SQLite returns.
   */
  public override suspend fun getItemsForTransaction(transactionId: Long): List<TransactionItemEntity> {
    // The single placeholder is filled from transactionId below rather than pasted into the text.
    val _sql: String = "SELECT * FROM transaction_items WHERE transactionId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Index 1 is the only placeholder in the WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, transactionId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transactionId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnitPrice: Int = getColumnIndexOrThrow(_stmt, "unitPrice")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfDiscountValue: Int = getColumnIndexOrThrow(_stmt, "discountValue")
        val _columnIndexOfDiscountRate: Int = getColumnIndexOrThrow(_stmt, "discountRate")
        val _columnIndexOfTotalPrice: Int = getColumnIndexOrThrow(_stmt, "totalPrice")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _result: MutableList<TransactionItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTransactionId: Long
          _tmpTransactionId = _stmt.getLong(_columnIndexOfTransactionId)
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpQuantity: Int
          // The stored 64-bit value is narrowed with toInt, which keeps only the low 32 bits. A
          // value outside the Int range would therefore come back changed.
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpUnitPrice: Double
          _tmpUnitPrice = _stmt.getDouble(_columnIndexOfUnitPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpDiscountValue: Double
          _tmpDiscountValue = _stmt.getDouble(_columnIndexOfDiscountValue)
          val _tmpDiscountRate: Double
          _tmpDiscountRate = _stmt.getDouble(_columnIndexOfDiscountRate)
          val _tmpTotalPrice: Double
          _tmpTotalPrice = _stmt.getDouble(_columnIndexOfTotalPrice)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          // Arguments follow the TransactionItemEntity constructor order. The same mapping is
          // repeated in getAllTransactionItems and getAllTransactionItemsList, so all three must
          // change together.
          _item = TransactionItemEntity(_tmpId,_tmpTransactionId,_tmpProductId,_tmpProductName,_tmpQuantity,_tmpUnitPrice,_tmpCostPrice,_tmpDiscountValue,_tmpDiscountRate,_tmpTotalPrice,_tmpBatchNumber,_tmpExpiryDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This Flow re-queries every item row whenever transaction_items is written through Room. It
   * does not filter by transaction and has no ordering clause.
   */
  public override fun getAllTransactionItems(): Flow<List<TransactionItemEntity>> {
    val _sql: String = "SELECT * FROM transaction_items"
    // Only transaction_items is watched, so inserting a transaction without items does not make
    // this Flow emit.
    return createFlow(__db, false, arrayOf("transaction_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transactionId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnitPrice: Int = getColumnIndexOrThrow(_stmt, "unitPrice")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfDiscountValue: Int = getColumnIndexOrThrow(_stmt, "discountValue")
        val _columnIndexOfDiscountRate: Int = getColumnIndexOrThrow(_stmt, "discountRate")
        val _columnIndexOfTotalPrice: Int = getColumnIndexOrThrow(_stmt, "totalPrice")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _result: MutableList<TransactionItemEntity> = mutableListOf()
        // The row mapping matches getItemsForTransaction, including the NULL handling for
        // expiryDate.
        while (_stmt.step()) {
          val _item: TransactionItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTransactionId: Long
          _tmpTransactionId = _stmt.getLong(_columnIndexOfTransactionId)
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpUnitPrice: Double
          _tmpUnitPrice = _stmt.getDouble(_columnIndexOfUnitPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpDiscountValue: Double
          _tmpDiscountValue = _stmt.getDouble(_columnIndexOfDiscountValue)
          val _tmpDiscountRate: Double
          _tmpDiscountRate = _stmt.getDouble(_columnIndexOfDiscountRate)
          val _tmpTotalPrice: Double
          _tmpTotalPrice = _stmt.getDouble(_columnIndexOfTotalPrice)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          _item = TransactionItemEntity(_tmpId,_tmpTransactionId,_tmpProductId,_tmpProductName,_tmpQuantity,_tmpUnitPrice,_tmpCostPrice,_tmpDiscountValue,_tmpDiscountRate,_tmpTotalPrice,_tmpBatchNumber,_tmpExpiryDate)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement whether the loop finishes or throws.
        _stmt.close()
      }
    }
  }

  /**
   * This returns a one-time snapshot of all transactions, newest first, from a read-only
   * connection with no transaction. It uses the same query and mapping as getAllTransactions,
   * without ongoing updates.
   */
  public override suspend fun getAllTransactionsList(): List<TransactionEntity> {
    val _sql: String = "SELECT * FROM transactions ORDER BY timestamp DESC"
    // The true flag marks the block as read-only, and the false flag skips the transaction
    // wrapper.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReceiptNo: Int = getColumnIndexOrThrow(_stmt, "receiptNo")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfPaymentType: Int = getColumnIndexOrThrow(_stmt, "paymentType")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTax: Int = getColumnIndexOrThrow(_stmt, "tax")
        val _columnIndexOfDiscount: Int = getColumnIndexOrThrow(_stmt, "discount")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfTipAmount: Int = getColumnIndexOrThrow(_stmt, "tipAmount")
        val _columnIndexOfVoucherAmount: Int = getColumnIndexOrThrow(_stmt, "voucherAmount")
        val _columnIndexOfCashTendered: Int = getColumnIndexOrThrow(_stmt, "cashTendered")
        val _columnIndexOfChangeGiven: Int = getColumnIndexOrThrow(_stmt, "changeGiven")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfOrderType: Int = getColumnIndexOrThrow(_stmt, "orderType")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfIsRefund: Int = getColumnIndexOrThrow(_stmt, "isRefund")
        val _columnIndexOfOriginalReceiptNo: Int = getColumnIndexOrThrow(_stmt, "originalReceiptNo")
        val _columnIndexOfSplitPaymentDetails: Int = getColumnIndexOrThrow(_stmt, "splitPaymentDetails")
        val _columnIndexOfRefundReason: Int = getColumnIndexOrThrow(_stmt, "refundReason")
        val _columnIndexOfCostTotal: Int = getColumnIndexOrThrow(_stmt, "costTotal")
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpReceiptNo: String
          _tmpReceiptNo = _stmt.getText(_columnIndexOfReceiptNo)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpPaymentType: String
          _tmpPaymentType = _stmt.getText(_columnIndexOfPaymentType)
          val _tmpSubtotal: Double
          _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
          val _tmpTax: Double
          _tmpTax = _stmt.getDouble(_columnIndexOfTax)
          val _tmpDiscount: Double
          _tmpDiscount = _stmt.getDouble(_columnIndexOfDiscount)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpTipAmount: Double
          _tmpTipAmount = _stmt.getDouble(_columnIndexOfTipAmount)
          val _tmpVoucherAmount: Double
          _tmpVoucherAmount = _stmt.getDouble(_columnIndexOfVoucherAmount)
          val _tmpCashTendered: Double
          _tmpCashTendered = _stmt.getDouble(_columnIndexOfCashTendered)
          val _tmpChangeGiven: Double
          _tmpChangeGiven = _stmt.getDouble(_columnIndexOfChangeGiven)
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          val _tmpOrderType: String
          _tmpOrderType = _stmt.getText(_columnIndexOfOrderType)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerId: Long
          _tmpCustomerId = _stmt.getLong(_columnIndexOfCustomerId)
          val _tmpIsRefund: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRefund).toInt()
          // The refund flag decodes the same way as in getAllTransactions: any nonzero value is
          // true.
          _tmpIsRefund = _tmp != 0
          val _tmpOriginalReceiptNo: String
          _tmpOriginalReceiptNo = _stmt.getText(_columnIndexOfOriginalReceiptNo)
          val _tmpSplitPaymentDetails: String
          _tmpSplitPaymentDetails = _stmt.getText(_columnIndexOfSplitPaymentDetails)
          val _tmpRefundReason: String
          _tmpRefundReason = _stmt.getText(_columnIndexOfRefundReason)
          val _tmpCostTotal: Double
          _tmpCostTotal = _stmt.getDouble(_columnIndexOfCostTotal)
          _item = TransactionEntity(_tmpId,_tmpReceiptNo,_tmpTimestamp,_tmpPaymentType,_tmpSubtotal,_tmpTax,_tmpDiscount,_tmpTotal,_tmpTipAmount,_tmpVoucherAmount,_tmpCashTendered,_tmpChangeGiven,_tmpMemo,_tmpOrderType,_tmpCustomerName,_tmpCustomerId,_tmpIsRefund,_tmpOriginalReceiptNo,_tmpSplitPaymentDetails,_tmpRefundReason,_tmpCostTotal)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement on both normal return and exception.
        _stmt.close()
      }
    }
  }

  /**
   * This returns a one-time snapshot of every item row across all transactions, in no guaranteed
   * order. An empty table gives an empty list.
   */
  public override suspend fun getAllTransactionItemsList(): List<TransactionItemEntity> {
    val _sql: String = "SELECT * FROM transaction_items"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transactionId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnitPrice: Int = getColumnIndexOrThrow(_stmt, "unitPrice")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfDiscountValue: Int = getColumnIndexOrThrow(_stmt, "discountValue")
        val _columnIndexOfDiscountRate: Int = getColumnIndexOrThrow(_stmt, "discountRate")
        val _columnIndexOfTotalPrice: Int = getColumnIndexOrThrow(_stmt, "totalPrice")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _result: MutableList<TransactionItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTransactionId: Long
          _tmpTransactionId = _stmt.getLong(_columnIndexOfTransactionId)
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpQuantity: Int
          // Quantity is narrowed to Int here as in the other item reads.
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpUnitPrice: Double
          _tmpUnitPrice = _stmt.getDouble(_columnIndexOfUnitPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpDiscountValue: Double
          _tmpDiscountValue = _stmt.getDouble(_columnIndexOfDiscountValue)
          val _tmpDiscountRate: Double
          _tmpDiscountRate = _stmt.getDouble(_columnIndexOfDiscountRate)
          val _tmpTotalPrice: Double
          _tmpTotalPrice = _stmt.getDouble(_columnIndexOfTotalPrice)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          _item = TransactionItemEntity(_tmpId,_tmpTransactionId,_tmpProductId,_tmpProductName,_tmpQuantity,_tmpUnitPrice,_tmpCostPrice,_tmpDiscountValue,_tmpDiscountRate,_tmpTotalPrice,_tmpBatchNumber,_tmpExpiryDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This deletes every row of transactions inside a write transaction. Because it is a Room write,
   * Flows watching transactions emit an empty list afterward. Item rows are left to
   * clearAllTransactionItems.
   */
  public override suspend fun clearAllTransactions(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM transactions"
    // use closes the statement once step has run the DELETE. The Boolean that step returns is not
    // needed for a DELETE and is ignored.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * This deletes every row of transaction_items in a write transaction, which makes
   * getAllTransactionItems emit again. Transaction rows stay until clearAllTransactions runs.
   */
  public override suspend fun clearAllTransactionItems(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM transaction_items"
    // A single step executes the DELETE, and use closes the statement even if the step throws.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * The companion holds the converter list that Room queries for this DAO.
   */
  public companion object {
    /**
     * The list is empty because every field is bound and read directly as a Long, Double or
     * String. A field of another type would need a converter listed here.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

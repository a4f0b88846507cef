/*
 * Maps rows of the products table to ProductEntity objects and back, on the RoomDatabase passed to
 * the constructor. Writes go either through three statement adapters built once in init
 * (insert-or-replace, delete by id, update by id) or through small UPDATE and DELETE statements
 * prepared per call, and each write runs inside performSuspending on a writable connection in a
 * transaction. One-shot reads use performSuspending on a read-only connection and return a list,
 * one entity or null. Observable reads are wrapped in createFlow, which watches the products table
 * and re-runs the query after each committed change. Each statement prepared here is closed in a
 * finally block, so it is released whether the mapping finishes or throws.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.ProductEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * These suppressions only hide warnings; removing them changes nothing about how the class runs.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL")
/**
 * Holds no row data of its own, only the database and the three adapters, so one instance can
 * serve every caller while each call borrows its own connection from Room.
 */
public class ProductDao_Impl(
  __db: RoomDatabase,
) : ProductDao {
  /**
   * Supplies the connection for every call and the table-change signals that createFlow listens
   * to, so writes made through it reach the Flow queries.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insertProduct and insertAll. Its SQL column list and its bind positions are set in
   * init and must change together whenever a ProductEntity column is added or removed.
   */
  private val __insertAdapterOfProductEntity: EntityInsertAdapter<ProductEntity>

  /**
   * Matches on the id alone; every other field of the entity passed in is ignored.
   */
  private val __deleteAdapterOfProductEntity: EntityDeleteOrUpdateAdapter<ProductEntity>

  /**
   * Rewrites every column of the one row whose id equals the entity's id, and never creates a row.
   */
  private val __updateAdapterOfProductEntity: EntityDeleteOrUpdateAdapter<ProductEntity>
  /**
   * The constructor parameter has the same name as the field, so the explicit this. is what stores
   * it; the adapters are built here once and reused by every later write.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfProductEntity = object : EntityInsertAdapter<ProductEntity>() {
      // INSERT OR REPLACE first deletes any existing row that clashes with the new one on a
      // uniqueness constraint, such as the same id, and then writes the new row, so inserting an
      // entity whose id already exists overwrites that product. nullif(?, 0) turns an id of 0 into
      // NULL. When id is the table's integer primary key, SQLite then picks a fresh key, so an
      // entity with id 0 is added as a new row, while one with id 42 replaces row 42.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `products` (`id`,`name`,`barcode`,`category`,`price`,`costPrice`,`sku`,`unit`,`supplier`,`taxRate`,`isTaxFree`,`stock`,`refillBoundary`,`memo`,`iconEmoji`,`isActive`,`manufacturingDate`,`expiryDate`,`batchNumber`,`expiryWarningDays`,`isFavorite`,`imageUri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based and follow the column order in createQuery, from id at 1 and name
      // at 2 to imageUri at 22. A shift of one position would write each value into its
      // neighbour's column without any error when the types are compatible.
      protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        // The raw id is bound here; the nullif in the SQL, not this line, turns 0 into NULL.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.barcode)
        statement.bindText(4, entity.category)
        // Prices and the tax rate are stored as REAL from Kotlin doubles, so they read back as
        // exactly the double that was written, including its binary rounding.
        statement.bindDouble(5, entity.price)
        statement.bindDouble(6, entity.costPrice)
        statement.bindText(7, entity.sku)
        statement.bindText(8, entity.unit)
        statement.bindText(9, entity.supplier)
        statement.bindDouble(10, entity.taxRate)
        // SQLite has no boolean type, so flags are stored as 1 or 0; the readers below turn any
        // non-zero value back into true.
        statement.bindLong(11, if (entity.isTaxFree) 1L else 0L)
        // Int fields are widened to Long for binding, which cannot change their value.
        statement.bindLong(12, entity.stock.toLong())
        statement.bindLong(13, entity.refillBoundary.toLong())
        statement.bindText(14, entity.memo)
        statement.bindText(15, entity.iconEmoji)
        statement.bindLong(16, if (entity.isActive) 1L else 0L)
        // Copying the nullable date to a local lets Kotlin smart-cast it to Long for bindLong. A
        // null date is stored as SQL NULL, which the expiry queries skip with IS NOT NULL.
        val _tmpManufacturingDate: Long? = entity.manufacturingDate
        if (_tmpManufacturingDate == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpManufacturingDate)
        }
        // expiryDate follows the same null rule. It is the only column compared in
        // getExpiredProducts and getExpiringSoonProducts, so a product saved without one never
        // appears in either list.
        val _tmpExpiryDate: Long? = entity.expiryDate
        if (_tmpExpiryDate == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpExpiryDate)
        }
        // batchNumber, memo, iconEmoji and imageUri are bound as non-null text, so an empty value
        // is stored as an empty string, not as NULL.
        statement.bindText(19, entity.batchNumber)
        statement.bindLong(20, entity.expiryWarningDays.toLong())
        statement.bindLong(21, if (entity.isFavorite) 1L else 0L)
        // Position 22 is the last placeholder, matching the 22 columns named in the SQL.
        statement.bindText(22, entity.imageUri)
      }
    }
    // handle binds the entity and runs the DELETE. An id that matches no row deletes nothing and
    // raises no error.
    this.__deleteAdapterOfProductEntity = object : EntityDeleteOrUpdateAdapter<ProductEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `products` WHERE `id` = ?"

      // Only the key is needed, so a stale copy of the entity, with outdated price or stock, still
      // deletes the current row with that id.
      protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    // The update adapter is a separate object from the insert adapter, so a schema change has to
    // be applied to both bind methods.
    this.__updateAdapterOfProductEntity = object : EntityDeleteOrUpdateAdapter<ProductEntity>() {
      // UPDATE OR ABORT stops this one statement and undoes its changes if a constraint fails, and
      // the failure surfaces as an exception from updateProduct. The 23rd placeholder is the WHERE
      // key; id also appears in the SET list, so it is written back with the value it already has.
      protected override fun createQuery(): String = "UPDATE OR ABORT `products` SET `id` = ?,`name` = ?,`barcode` = ?,`category` = ?,`price` = ?,`costPrice` = ?,`sku` = ?,`unit` = ?,`supplier` = ?,`taxRate` = ?,`isTaxFree` = ?,`stock` = ?,`refillBoundary` = ?,`memo` = ?,`iconEmoji` = ?,`isActive` = ?,`manufacturingDate` = ?,`expiryDate` = ?,`batchNumber` = ?,`expiryWarningDays` = ?,`isFavorite` = ?,`imageUri` = ? WHERE `id` = ?"

      // Positions 1 to 22 mirror the insert bind exactly, and only the extra position 23 differs;
      // keep both in step.
      protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.barcode)
        statement.bindText(4, entity.category)
        statement.bindDouble(5, entity.price)
        statement.bindDouble(6, entity.costPrice)
        statement.bindText(7, entity.sku)
        statement.bindText(8, entity.unit)
        statement.bindText(9, entity.supplier)
        statement.bindDouble(10, entity.taxRate)
        statement.bindLong(11, if (entity.isTaxFree) 1L else 0L)
        statement.bindLong(12, entity.stock.toLong())
        statement.bindLong(13, entity.refillBoundary.toLong())
        statement.bindText(14, entity.memo)
        statement.bindText(15, entity.iconEmoji)
        statement.bindLong(16, if (entity.isActive) 1L else 0L)
        // Same nullable handling as the insert path, so a cleared date becomes NULL in the row
        // instead of keeping its old value.
        val _tmpManufacturingDate: Long? = entity.manufacturingDate
        if (_tmpManufacturingDate == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpManufacturingDate)
        }
        val _tmpExpiryDate: Long? = entity.expiryDate
        if (_tmpExpiryDate == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpExpiryDate)
        }
        statement.bindText(19, entity.batchNumber)
        statement.bindLong(20, entity.expiryWarningDays.toLong())
        statement.bindLong(21, if (entity.isFavorite) 1L else 0L)
        statement.bindText(22, entity.imageUri)
        // The WHERE key reuses entity.id, the same value bound at position 1, so this statement
        // can never move a row to a different id.
        statement.bindLong(23, entity.id)
      }
    }
  }

  /**
   * performSuspending(__db, false, true) runs the block on a writable connection inside a
   * transaction and suspends the caller until it commits. insertAndReturnId returns the row id of
   * the written row, so an entity passed with id 0 comes back with the key SQLite assigned, for
   * example 7, while one passed with id 42 returns 42.
   */
  public override suspend fun insertProduct(product: ProductEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductEntity.insertAndReturnId(_connection, product)
  }

  /**
   * The whole list is written in one transaction, so if one item fails the batch is rolled back
   * and none are kept; an empty list writes nothing. Items are written in list order under the
   * replace rule, so when two items share a non-zero id the later one is what remains.
   */
  public override suspend fun insertAll(products: List<ProductEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductEntity.insert(_connection, products)
  }

  /**
   * The number of deleted rows that handle reports is not passed on, so the caller cannot tell a
   * delete that matched nothing from one that removed a row.
   */
  public override suspend fun deleteProduct(product: ProductEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfProductEntity.handle(_connection, product)
  }

  /**
   * Nothing changes and no error is thrown when no row has the entity's id. The commit marks the
   * products table as changed, which makes each products Flow below run its query again.
   */
  public override suspend fun updateProduct(product: ProductEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfProductEntity.handle(_connection, product)
  }

  /**
   * Returns a cold Flow: the query runs when the Flow is collected and again after each committed
   * change to products through this database, emitting a fresh list each time. Rows are ordered by
   * category, then by name, with SQLite's default byte-wise text order unless the column declares
   * another collation, so 'Zucchini' sorts before 'banana'.
   */
  public override fun getAllProducts(): Flow<List<ProductEntity>> {
    val _sql: String = "SELECT * FROM products ORDER BY category ASC, name ASC"
    // false keeps the query outside a transaction. The array names the tables whose changes re-run
    // the query, so a query that also read another table would need that name listed as well.
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are looked up by name once per run, so SELECT * still maps correctly if the
        // table's physical column order differs from the entity. A missing column makes
        // getColumnIndexOrThrow throw instead of reading the wrong value.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfTaxRate: Int = getColumnIndexOrThrow(_stmt, "taxRate")
        val _columnIndexOfIsTaxFree: Int = getColumnIndexOrThrow(_stmt, "isTaxFree")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfRefillBoundary: Int = getColumnIndexOrThrow(_stmt, "refillBoundary")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfManufacturingDate: Int = getColumnIndexOrThrow(_stmt, "manufacturingDate")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryWarningDays: Int = getColumnIndexOrThrow(_stmt, "expiryWarningDays")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        // Stays empty when no row matches, so collectors get an empty list, never null.
        val _result: MutableList<ProductEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          // Text columns are read straight into non-null Strings; only the two date columns are
          // checked with isNull.
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpTaxRate: Double
          _tmpTaxRate = _stmt.getDouble(_columnIndexOfTaxRate)
          val _tmpIsTaxFree: Boolean
          val _tmp: Int
          // The flag is read as Long, narrowed to Int and then tested against 0, so the stored 1
          // gives true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsTaxFree).toInt()
          _tmpIsTaxFree = _tmp != 0
          val _tmpStock: Int
          // toInt keeps only the low 32 bits, so a stored value outside the Int range, such as
          // 2147483648, would come back as -2147483648.
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpRefillBoundary: Int
          _tmpRefillBoundary = _stmt.getLong(_columnIndexOfRefillBoundary).toInt()
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          // isNull is checked first so that a missing date becomes null instead of the 0 that
          // SQLite reports when a NULL column is read as an integer.
          val _tmpManufacturingDate: Long?
          if (_stmt.isNull(_columnIndexOfManufacturingDate)) {
            _tmpManufacturingDate = null
          } else {
            _tmpManufacturingDate = _stmt.getLong(_columnIndexOfManufacturingDate)
          }
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryWarningDays: Int
          _tmpExpiryWarningDays = _stmt.getLong(_columnIndexOfExpiryWarningDays).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpImageUri: String
          _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          // Arguments are positional and follow the table's column order. Swapping two fields of
          // the same type, such as price and costPrice, would still compile and silently mix their
          // values.
          _item = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpCategory,_tmpPrice,_tmpCostPrice,_tmpSku,_tmpUnit,_tmpSupplier,_tmpTaxRate,_tmpIsTaxFree,_tmpStock,_tmpRefillBoundary,_tmpMemo,_tmpIconEmoji,_tmpIsActive,_tmpManufacturingDate,_tmpExpiryDate,_tmpBatchNumber,_tmpExpiryWarningDays,_tmpIsFavorite,_tmpImageUri)
          _result.add(_item)
        }
        // The lambda's last expression is the list, which becomes the Flow's next emission.
        _result
      } finally {
        // Closing here instead of after the loop also covers a throw from getColumnIndexOrThrow or
        // from a row conversion.
        _stmt.close()
      }
    }
  }

  /**
   * A one-time snapshot of every row, inactive ones included, that does not update afterwards.
   * With no ORDER BY, the row order is whatever SQLite returns, so callers that need a stable
   * order must sort the list themselves.
   */
  public override suspend fun getAllProductsList(): List<ProductEntity> {
    val _sql: String = "SELECT * FROM products"
    // performSuspending(__db, true, false) uses a read-only connection and no transaction, which
    // suits a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfTaxRate: Int = getColumnIndexOrThrow(_stmt, "taxRate")
        val _columnIndexOfIsTaxFree: Int = getColumnIndexOrThrow(_stmt, "isTaxFree")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfRefillBoundary: Int = getColumnIndexOrThrow(_stmt, "refillBoundary")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfManufacturingDate: Int = getColumnIndexOrThrow(_stmt, "manufacturingDate")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryWarningDays: Int = getColumnIndexOrThrow(_stmt, "expiryWarningDays")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        // An empty table yields an empty list.
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpTaxRate: Double
          _tmpTaxRate = _stmt.getDouble(_columnIndexOfTaxRate)
          val _tmpIsTaxFree: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTaxFree).toInt()
          _tmpIsTaxFree = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpRefillBoundary: Int
          _tmpRefillBoundary = _stmt.getLong(_columnIndexOfRefillBoundary).toInt()
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpManufacturingDate: Long?
          if (_stmt.isNull(_columnIndexOfManufacturingDate)) {
            _tmpManufacturingDate = null
          } else {
            _tmpManufacturingDate = _stmt.getLong(_columnIndexOfManufacturingDate)
          }
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryWarningDays: Int
          _tmpExpiryWarningDays = _stmt.getLong(_columnIndexOfExpiryWarningDays).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpImageUri: String
          _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          _item = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpCategory,_tmpPrice,_tmpCostPrice,_tmpSku,_tmpUnit,_tmpSupplier,_tmpTaxRate,_tmpIsTaxFree,_tmpStock,_tmpRefillBoundary,_tmpMemo,_tmpIconEmoji,_tmpIsActive,_tmpManufacturingDate,_tmpExpiryDate,_tmpBatchNumber,_tmpExpiryWarningDays,_tmpIsFavorite,_tmpImageUri)
          _result.add(_item)
        }
        // Returned from the block and then from the suspend call once performSuspending resumes
        // the caller.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same mapping and order as getAllProducts, limited to rows whose isActive is stored as
   * 1. A row hidden with toggleActive(id, false) drops out on the next emission.
   */
  public override fun getActiveProducts(): Flow<List<ProductEntity>> {
    val _sql: String = "SELECT * FROM products WHERE isActive = 1 ORDER BY category ASC, name ASC"
    // Registered on the same table as the other Flows, so any write to products re-runs this
    // query, even one that changes no active row.
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfTaxRate: Int = getColumnIndexOrThrow(_stmt, "taxRate")
        val _columnIndexOfIsTaxFree: Int = getColumnIndexOrThrow(_stmt, "isTaxFree")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfRefillBoundary: Int = getColumnIndexOrThrow(_stmt, "refillBoundary")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfManufacturingDate: Int = getColumnIndexOrThrow(_stmt, "manufacturingDate")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryWarningDays: Int = getColumnIndexOrThrow(_stmt, "expiryWarningDays")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpTaxRate: Double
          _tmpTaxRate = _stmt.getDouble(_columnIndexOfTaxRate)
          val _tmpIsTaxFree: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTaxFree).toInt()
          _tmpIsTaxFree = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpRefillBoundary: Int
          _tmpRefillBoundary = _stmt.getLong(_columnIndexOfRefillBoundary).toInt()
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpManufacturingDate: Long?
          if (_stmt.isNull(_columnIndexOfManufacturingDate)) {
            _tmpManufacturingDate = null
          } else {
            _tmpManufacturingDate = _stmt.getLong(_columnIndexOfManufacturingDate)
          }
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryWarningDays: Int
          _tmpExpiryWarningDays = _stmt.getLong(_columnIndexOfExpiryWarningDays).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpImageUri: String
          _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          _item = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpCategory,_tmpPrice,_tmpCostPrice,_tmpSku,_tmpUnit,_tmpSupplier,_tmpTaxRate,_tmpIsTaxFree,_tmpStock,_tmpRefillBoundary,_tmpMemo,_tmpIconEmoji,_tmpIsActive,_tmpManufacturingDate,_tmpExpiryDate,_tmpBatchNumber,_tmpExpiryWarningDays,_tmpIsFavorite,_tmpImageUri)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exact match on the stored barcode using SQLite's default comparison, so case and surrounding
   * spaces matter. With LIMIT 1 and no ORDER BY, if several products share a barcode only one of
   * them is returned, and which one is not defined. Inactive products are found too.
   */
  public override suspend fun getProductByBarcode(barcode: String): ProductEntity? {
    val _sql: String = "SELECT * FROM products WHERE barcode = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bind positions start at 1, while result columns read with getLong(0) in getProductCount
        // start at 0.
        var _argIndex: Int = 1
        // The barcode is bound as a parameter rather than spliced into the SQL text, so quotes or
        // other characters in it cannot change the query.
        _stmt.bindText(_argIndex, barcode)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfTaxRate: Int = getColumnIndexOrThrow(_stmt, "taxRate")
        val _columnIndexOfIsTaxFree: Int = getColumnIndexOrThrow(_stmt, "isTaxFree")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfRefillBoundary: Int = getColumnIndexOrThrow(_stmt, "refillBoundary")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfManufacturingDate: Int = getColumnIndexOrThrow(_stmt, "manufacturingDate")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryWarningDays: Int = getColumnIndexOrThrow(_stmt, "expiryWarningDays")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        // Declared without a value so that each branch below has to assign it exactly once.
        val _result: ProductEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpTaxRate: Double
          _tmpTaxRate = _stmt.getDouble(_columnIndexOfTaxRate)
          val _tmpIsTaxFree: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTaxFree).toInt()
          _tmpIsTaxFree = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpRefillBoundary: Int
          _tmpRefillBoundary = _stmt.getLong(_columnIndexOfRefillBoundary).toInt()
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpManufacturingDate: Long?
          if (_stmt.isNull(_columnIndexOfManufacturingDate)) {
            _tmpManufacturingDate = null
          } else {
            _tmpManufacturingDate = _stmt.getLong(_columnIndexOfManufacturingDate)
          }
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryWarningDays: Int
          _tmpExpiryWarningDays = _stmt.getLong(_columnIndexOfExpiryWarningDays).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpImageUri: String
          _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          // Built from the first row only; any later rows are never stepped to.
          _result = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpCategory,_tmpPrice,_tmpCostPrice,_tmpSku,_tmpUnit,_tmpSupplier,_tmpTaxRate,_tmpIsTaxFree,_tmpStock,_tmpRefillBoundary,_tmpMemo,_tmpIconEmoji,_tmpIsActive,_tmpManufacturingDate,_tmpExpiryDate,_tmpBatchNumber,_tmpExpiryWarningDays,_tmpIsFavorite,_tmpImageUri)
        } else {
          // No matching row gives null rather than an exception, so callers test the result before
          // using it.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no row has that id. It reads through the same read-only, non-transactional
   * path as getProductByBarcode, so the row it returns can change right after the call.
   */
  public override suspend fun getProductById(id: Long): ProductEntity? {
    val _sql: String = "SELECT * FROM products WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound as a 64-bit integer, matching how bindLong stores it on insert.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfTaxRate: Int = getColumnIndexOrThrow(_stmt, "taxRate")
        val _columnIndexOfIsTaxFree: Int = getColumnIndexOrThrow(_stmt, "isTaxFree")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfRefillBoundary: Int = getColumnIndexOrThrow(_stmt, "refillBoundary")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfManufacturingDate: Int = getColumnIndexOrThrow(_stmt, "manufacturingDate")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryWarningDays: Int = getColumnIndexOrThrow(_stmt, "expiryWarningDays")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        val _result: ProductEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpTaxRate: Double
          _tmpTaxRate = _stmt.getDouble(_columnIndexOfTaxRate)
          val _tmpIsTaxFree: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTaxFree).toInt()
          _tmpIsTaxFree = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpRefillBoundary: Int
          _tmpRefillBoundary = _stmt.getLong(_columnIndexOfRefillBoundary).toInt()
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpManufacturingDate: Long?
          if (_stmt.isNull(_columnIndexOfManufacturingDate)) {
            _tmpManufacturingDate = null
          } else {
            _tmpManufacturingDate = _stmt.getLong(_columnIndexOfManufacturingDate)
          }
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryWarningDays: Int
          _tmpExpiryWarningDays = _stmt.getLong(_columnIndexOfExpiryWarningDays).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpImageUri: String
          _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          _result = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpCategory,_tmpPrice,_tmpCostPrice,_tmpSku,_tmpUnit,_tmpSupplier,_tmpTaxRate,_tmpIsTaxFree,_tmpStock,_tmpRefillBoundary,_tmpMemo,_tmpIconEmoji,_tmpIsActive,_tmpManufacturingDate,_tmpExpiryDate,_tmpBatchNumber,_tmpExpiryWarningDays,_tmpIsFavorite,_tmpImageUri)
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
   * A product is low when its stock is at or below its own refillBoundary: stock 3 with boundary 5
   * is included, 5 with 5 is included, and 6 with 5 is not. Only active rows are returned, and
   * with no ORDER BY the order is unspecified.
   */
  public override fun getLowStockProducts(): Flow<List<ProductEntity>> {
    // Both sides of the comparison come from the same row, so each product is judged against its
    // own threshold, not a shared one.
    val _sql: String = "SELECT * FROM products WHERE stock <= refillBoundary AND isActive = 1"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfTaxRate: Int = getColumnIndexOrThrow(_stmt, "taxRate")
        val _columnIndexOfIsTaxFree: Int = getColumnIndexOrThrow(_stmt, "isTaxFree")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfRefillBoundary: Int = getColumnIndexOrThrow(_stmt, "refillBoundary")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfManufacturingDate: Int = getColumnIndexOrThrow(_stmt, "manufacturingDate")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryWarningDays: Int = getColumnIndexOrThrow(_stmt, "expiryWarningDays")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpTaxRate: Double
          _tmpTaxRate = _stmt.getDouble(_columnIndexOfTaxRate)
          val _tmpIsTaxFree: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTaxFree).toInt()
          _tmpIsTaxFree = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpRefillBoundary: Int
          _tmpRefillBoundary = _stmt.getLong(_columnIndexOfRefillBoundary).toInt()
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpManufacturingDate: Long?
          if (_stmt.isNull(_columnIndexOfManufacturingDate)) {
            _tmpManufacturingDate = null
          } else {
            _tmpManufacturingDate = _stmt.getLong(_columnIndexOfManufacturingDate)
          }
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryWarningDays: Int
          _tmpExpiryWarningDays = _stmt.getLong(_columnIndexOfExpiryWarningDays).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpImageUri: String
          _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          _item = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpCategory,_tmpPrice,_tmpCostPrice,_tmpSku,_tmpUnit,_tmpSupplier,_tmpTaxRate,_tmpIsTaxFree,_tmpStock,_tmpRefillBoundary,_tmpMemo,_tmpIconEmoji,_tmpIsActive,_tmpManufacturingDate,_tmpExpiryDate,_tmpBatchNumber,_tmpExpiryWarningDays,_tmpIsFavorite,_tmpImageUri)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses <= 0, so a negative stock, which addStock or updateStock can store, is listed as well.
   * Unlike the low-stock query there is no isActive filter, so inactive products appear here.
   */
  public override fun getOutOfStockProducts(): Flow<List<ProductEntity>> {
    val _sql: String = "SELECT * FROM products WHERE stock <= 0"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfTaxRate: Int = getColumnIndexOrThrow(_stmt, "taxRate")
        val _columnIndexOfIsTaxFree: Int = getColumnIndexOrThrow(_stmt, "isTaxFree")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfRefillBoundary: Int = getColumnIndexOrThrow(_stmt, "refillBoundary")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfManufacturingDate: Int = getColumnIndexOrThrow(_stmt, "manufacturingDate")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryWarningDays: Int = getColumnIndexOrThrow(_stmt, "expiryWarningDays")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        // A product with stock 0 appears both here and, if it is active and its refillBoundary is
        // 0 or more, in getLowStockProducts.
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpTaxRate: Double
          _tmpTaxRate = _stmt.getDouble(_columnIndexOfTaxRate)
          val _tmpIsTaxFree: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTaxFree).toInt()
          _tmpIsTaxFree = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpRefillBoundary: Int
          _tmpRefillBoundary = _stmt.getLong(_columnIndexOfRefillBoundary).toInt()
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpManufacturingDate: Long?
          if (_stmt.isNull(_columnIndexOfManufacturingDate)) {
            _tmpManufacturingDate = null
          } else {
            _tmpManufacturingDate = _stmt.getLong(_columnIndexOfManufacturingDate)
          }
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryWarningDays: Int
          _tmpExpiryWarningDays = _stmt.getLong(_columnIndexOfExpiryWarningDays).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpImageUri: String
          _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          _item = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpCategory,_tmpPrice,_tmpCostPrice,_tmpSku,_tmpUnit,_tmpSupplier,_tmpTaxRate,_tmpIsTaxFree,_tmpStock,_tmpRefillBoundary,_tmpMemo,_tmpIconEmoji,_tmpIsActive,_tmpManufacturingDate,_tmpExpiryDate,_tmpBatchNumber,_tmpExpiryWarningDays,_tmpIsFavorite,_tmpImageUri)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Expired means strictly before now: with now = 1000, an expiryDate of 999 is expired and one of
   * 1000 is not. now must be in the same unit as the stored dates. Rows without an expiry date are
   * left out, and inactive products are included.
   */
  public override fun getExpiredProducts(now: Long): Flow<List<ProductEntity>> {
    val _sql: String = "SELECT * FROM products WHERE expiryDate IS NOT NULL AND expiryDate < ?"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The value is captured when the Flow is built and bound again on every re-run, so a
        // collected Flow keeps comparing against that one moment; a product only moves into this
        // list after a new Flow is built with a later now.
        _stmt.bindLong(_argIndex, now)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfTaxRate: Int = getColumnIndexOrThrow(_stmt, "taxRate")
        val _columnIndexOfIsTaxFree: Int = getColumnIndexOrThrow(_stmt, "isTaxFree")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfRefillBoundary: Int = getColumnIndexOrThrow(_stmt, "refillBoundary")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfManufacturingDate: Int = getColumnIndexOrThrow(_stmt, "manufacturingDate")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryWarningDays: Int = getColumnIndexOrThrow(_stmt, "expiryWarningDays")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpTaxRate: Double
          _tmpTaxRate = _stmt.getDouble(_columnIndexOfTaxRate)
          val _tmpIsTaxFree: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTaxFree).toInt()
          _tmpIsTaxFree = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpRefillBoundary: Int
          _tmpRefillBoundary = _stmt.getLong(_columnIndexOfRefillBoundary).toInt()
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpManufacturingDate: Long?
          if (_stmt.isNull(_columnIndexOfManufacturingDate)) {
            _tmpManufacturingDate = null
          } else {
            _tmpManufacturingDate = _stmt.getLong(_columnIndexOfManufacturingDate)
          }
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryWarningDays: Int
          _tmpExpiryWarningDays = _stmt.getLong(_columnIndexOfExpiryWarningDays).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpImageUri: String
          _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          _item = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpCategory,_tmpPrice,_tmpCostPrice,_tmpSku,_tmpUnit,_tmpSupplier,_tmpTaxRate,_tmpIsTaxFree,_tmpStock,_tmpRefillBoundary,_tmpMemo,_tmpIconEmoji,_tmpIsActive,_tmpManufacturingDate,_tmpExpiryDate,_tmpBatchNumber,_tmpExpiryWarningDays,_tmpIsFavorite,_tmpImageUri)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Selects an inclusive window now <= expiryDate <= until. With now = 1000 and until = 2000,
   * dates 1000 and 2000 are included and 999 is not. A date exactly at now is listed here and not
   * in getExpiredProducts, so for the same now the two lists never overlap. If until is less than
   * now, the list is empty.
   */
  public override fun getExpiringSoonProducts(now: Long, until: Long): Flow<List<ProductEntity>> {
    val _sql: String = "SELECT * FROM products WHERE expiryDate IS NOT NULL AND expiryDate >= ? AND expiryDate <= ?"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        // The second placeholder is the upper bound; passing the arguments the other way round
        // gives an empty window whenever until is greater than now.
        _argIndex = 2
        _stmt.bindLong(_argIndex, until)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfTaxRate: Int = getColumnIndexOrThrow(_stmt, "taxRate")
        val _columnIndexOfIsTaxFree: Int = getColumnIndexOrThrow(_stmt, "isTaxFree")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfRefillBoundary: Int = getColumnIndexOrThrow(_stmt, "refillBoundary")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfManufacturingDate: Int = getColumnIndexOrThrow(_stmt, "manufacturingDate")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryWarningDays: Int = getColumnIndexOrThrow(_stmt, "expiryWarningDays")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpTaxRate: Double
          _tmpTaxRate = _stmt.getDouble(_columnIndexOfTaxRate)
          val _tmpIsTaxFree: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTaxFree).toInt()
          _tmpIsTaxFree = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpRefillBoundary: Int
          _tmpRefillBoundary = _stmt.getLong(_columnIndexOfRefillBoundary).toInt()
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpManufacturingDate: Long?
          if (_stmt.isNull(_columnIndexOfManufacturingDate)) {
            _tmpManufacturingDate = null
          } else {
            _tmpManufacturingDate = _stmt.getLong(_columnIndexOfManufacturingDate)
          }
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryWarningDays: Int
          _tmpExpiryWarningDays = _stmt.getLong(_columnIndexOfExpiryWarningDays).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpImageUri: String
          _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          _item = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpCategory,_tmpPrice,_tmpCostPrice,_tmpSku,_tmpUnit,_tmpSupplier,_tmpTaxRate,_tmpIsTaxFree,_tmpStock,_tmpRefillBoundary,_tmpMemo,_tmpIconEmoji,_tmpIsActive,_tmpManufacturingDate,_tmpExpiryDate,_tmpBatchNumber,_tmpExpiryWarningDays,_tmpIsFavorite,_tmpImageUri)
          _result.add(_item)
        }
        // Like the other Flows, the list is re-queried only on table changes, not as time passes.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row, active or not.
   */
  public override suspend fun getProductCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM products"
    // Runs on a read-only connection like the other one-shot reads, so the count can be out of
    // date as soon as another write commits.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields exactly one row, even on an empty table, so this branch is the
        // normal path and the else branch is only a fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read from the first result column and narrowed with toInt.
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
   * Both flags must be stored as 1, so an inactive favourite is hidden here while keeping its
   * isFavorite value. The list is sorted by name only, with no category grouping.
   */
  public override fun getFavoriteProducts(): Flow<List<ProductEntity>> {
    val _sql: String = "SELECT * FROM products WHERE isFavorite = 1 AND isActive = 1 ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCostPrice: Int = getColumnIndexOrThrow(_stmt, "costPrice")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfTaxRate: Int = getColumnIndexOrThrow(_stmt, "taxRate")
        val _columnIndexOfIsTaxFree: Int = getColumnIndexOrThrow(_stmt, "isTaxFree")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfRefillBoundary: Int = getColumnIndexOrThrow(_stmt, "refillBoundary")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfIconEmoji: Int = getColumnIndexOrThrow(_stmt, "iconEmoji")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfManufacturingDate: Int = getColumnIndexOrThrow(_stmt, "manufacturingDate")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryWarningDays: Int = getColumnIndexOrThrow(_stmt, "expiryWarningDays")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpCostPrice: Double
          _tmpCostPrice = _stmt.getDouble(_columnIndexOfCostPrice)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpTaxRate: Double
          _tmpTaxRate = _stmt.getDouble(_columnIndexOfTaxRate)
          val _tmpIsTaxFree: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTaxFree).toInt()
          _tmpIsTaxFree = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpRefillBoundary: Int
          _tmpRefillBoundary = _stmt.getLong(_columnIndexOfRefillBoundary).toInt()
          val _tmpMemo: String
          _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          val _tmpIconEmoji: String
          _tmpIconEmoji = _stmt.getText(_columnIndexOfIconEmoji)
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpManufacturingDate: Long?
          if (_stmt.isNull(_columnIndexOfManufacturingDate)) {
            _tmpManufacturingDate = null
          } else {
            _tmpManufacturingDate = _stmt.getLong(_columnIndexOfManufacturingDate)
          }
          val _tmpExpiryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate)
          }
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryWarningDays: Int
          _tmpExpiryWarningDays = _stmt.getLong(_columnIndexOfExpiryWarningDays).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpImageUri: String
          _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          _item = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpCategory,_tmpPrice,_tmpCostPrice,_tmpSku,_tmpUnit,_tmpSupplier,_tmpTaxRate,_tmpIsTaxFree,_tmpStock,_tmpRefillBoundary,_tmpMemo,_tmpIconEmoji,_tmpIsActive,_tmpManufacturingDate,_tmpExpiryDate,_tmpBatchNumber,_tmpExpiryWarningDays,_tmpIsFavorite,_tmpImageUri)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * MAX(0, stock - ?) clamps at zero: stock 3 minus quantity 5 stores 0, not -2. A negative
   * quantity raises stock instead, so stock 3 with quantity -2 stores 5. The arithmetic runs in
   * SQL on the current value, so the caller needs no up-to-date entity and no read before the
   * write.
   */
  public override suspend fun deductStock(productId: Long, quantity: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET stock = MAX(0, stock - ?) WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Quantity is placeholder 1 and productId is placeholder 2, in the order they appear in the
      // SQL text.
      _stmt.bindLong(_argIndex, quantity.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, productId)
      // step() executes the UPDATE. An id that matches no row changes nothing and returns
      // normally, so the caller cannot tell the two cases apart.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * No clamp is applied: stock 2 with quantity -5 stores -3, which getOutOfStockProducts still
   * lists through its <= 0 test. As in deductStock, the addition happens in SQL, so the row is not
   * read first.
   */
  public override suspend fun addStock(productId: Long, quantity: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET stock = stock + ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, quantity.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, productId)
      // One step completes the UPDATE, and the transaction commit that follows is what makes the
      // Flows re-run.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Overwrites stock with the given value and, unlike deductStock, applies no lower bound, so a
   * negative number is stored as given.
   */
  public override suspend fun updateStock(productId: Long, newStock: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET stock = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, newStock.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, productId)
      // Unlike addStock, the old value plays no part, so two calls with the same newStock leave
      // the same result.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets isActive to the given value rather than flipping it, so calling it twice with true leaves
   * the product active. Only the flag changes; stock and favourite status stay as they were.
   */
  public override suspend fun toggleActive(productId: Long, isActive: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET isActive = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Converted to 1 or 0 so that the isActive = 1 filters in the read queries match.
      val _tmp: Int = if (isActive) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, productId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Also sets rather than flips. Only rows that are active as well show up in getFavoriteProducts,
   * so favouriting an inactive product has no visible effect there until it is reactivated.
   */
  public override suspend fun toggleFavorite(productId: Long, isFavorite: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET isFavorite = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Stored as 1 or 0, the same encoding the insert and update adapters use for this flag.
      val _tmp: Int = if (isFavorite) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, productId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every product row in one transaction. Afterwards each products Flow re-emits an empty
   * list and getProductCount returns 0.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM products"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A DELETE returns no rows, so one step() call completes it.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Holds the one lookup Room makes on this DAO class itself, not on an instance.
   */
  public companion object {
    /**
     * The list is empty because every ProductEntity field is written with a plain text, real or
     * integer bind, with NULL for the two dates, so this DAO needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

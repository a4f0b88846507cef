package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.dao.CashMovementDao
import com.example.data.dao.ShiftDao
import com.example.data.model.CashMovementEntity
import com.example.data.model.ReturnItemSelection
import com.example.data.model.ShiftEntity
import com.example.data.model.TransactionEntity
import com.example.util.SplitPaymentHelper
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class PosViewModel(
    application: Application,
    private val cashDao: CashMovementDao,
    private val shiftDao: ShiftDao
) : AndroidViewModel(application) {

    private val selectedOrderType = MutableStateFlow("DINE IN")
    private val tipAmount = MutableStateFlow(0.0)

    fun openShift(cashierName: String = "Cashier 1", openingFloat: Double = 0.0, onOpened: ((ShiftEntity) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val activeEntity = shiftDao.getActiveShiftDirect()
            // With a shift already open, that shift goes to the callback and no second one is
            // created.
            if (activeEntity != null) {
                withContext(Dispatchers.Main) {
                    onOpened?.invoke(activeEntity)
                }
                return@launch
            }
            val now = System.currentTimeMillis()
            // Locale.US keeps the timestamp digits in ASCII on any device locale.
            val shiftNumber = "SH-${java.text.SimpleDateFormat("yyyyMMdd-HHmmss", java.util.Locale.US).format(java.util.Date(now))}"
            val newShift = ShiftEntity(
                cashierName = cashierName.ifBlank { "Cashier 1" },
                startTime = now,
                status = "OPEN",
                openingFloat = openingFloat,
                expectedCashInDrawer = openingFloat,
                shiftNumber = shiftNumber
            )
            val insertId = shiftDao.insertShift(newShift)
            // A zero or negative float records no cash movement.
            if (openingFloat > 0) {
                cashDao.insertMovement(
                    CashMovementEntity(
                        type = "FLOAT",
                        amount = openingFloat,
                        reason = "Opening Shift Float ($shiftNumber)",
                        timestamp = now,
                        cashierName = cashierName
                    )
                )
            }
            // The copy carries the database-assigned id for the callback.
            val createdShift = newShift.copy(id = insertId)
            withContext(Dispatchers.Main) {
                onOpened?.invoke(createdShift)
            }
        }
    }

    fun closeActiveShift(countedCash: Double, closingNotes: String = "", onClosed: ((ShiftEntity) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            // Without an open shift nothing is written and the callback never runs.
            val activeEntity = shiftDao.getActiveShiftDirect() ?: return@launch
            val shiftSales = activeShiftTransactions.value
            val payIns = activeShiftCashMovements.value

            // Refunds are excluded so each sales total counts only money taken in.
            val totalCashSales = shiftSales.filter { !it.isRefund() }.sumOf { SplitPaymentHelper.getCashAmount(it) }
            val totalUpiSales = shiftSales.filter { !it.isRefund() }.sumOf { SplitPaymentHelper.getUpiAmount(it) }
            val totalCardSales = shiftSales.filter { !it.isRefund() }.sumOf { SplitPaymentHelper.getCardAmount(it) }
            
            // abs() counts each refund total as a positive amount, whatever its sign.
            val totalRefunds = shiftSales.filter { it.isRefund() }.sumOf { abs(it.total) }
            // Only refunds whose payment type is exactly "Cash" come out of the drawer.
            val cashRefunds = shiftSales.filter { it.isRefund() && it.paymentType == "Cash" }.sumOf { abs(it.total) }

            // Pay-ins recorded for POS sales are left out here
            val sumPayIn = payIns.filter { it.type == "PAY_IN" && !it.reason.startsWith("POS Sale") }.sumOf { it.amount }
            val sumPayOut = payIns.filter { it.type == "PAY_OUT" }.sumOf { it.amount }

            // Expected drawer cash is the opening float plus cash sales and pay-ins, minus
            // pay-outs and cash refunds, floored at zero. Example: 100 + 500 + 50 - 30 - 20 = 600.
            val expectedCashInDrawer = (activeEntity.openingFloat + totalCashSales + sumPayIn - sumPayOut - cashRefunds).coerceAtLeast(0.0)
            // Positive means the drawer is over, negative means it is short.
            val cashDifference = countedCash - expectedCashInDrawer

            val closedEntity = activeEntity.copy(
                endTime = System.currentTimeMillis(),
                status = "CLOSED",
                totalSales = totalCashSales,
                totalUpiSales = totalUpiSales,
                totalCardSales = totalCardSales,
                totalRefunds = totalRefunds,
                payInTotal = sumPayIn,
                payOutTotal = sumPayOut,
                expectedCashInDrawer = expectedCashInDrawer,
                countedCash = countedCash,
                cashDifference = cashDifference,
                closingNotes = closingNotes
            )
            shiftDao.updateShift(closedEntity)
            withContext(Dispatchers.Main) {
                onClosed?.invoke(closedEntity)
            }
        }
    }

    fun checkout(
        paymentType: String,
        cashTendered: Double,
        voucherAmount: Double = 0.0,
        memo: String = "",
        splitDetails: String = "",
        isSplit: Boolean = false,
        onSuccess: ((TransactionEntity) -> Unit)? = null
    ) {
        // Tip and order type are read from their current state at checkout time.
        processCheckout(paymentType, cashTendered, voucherAmount, memo, splitDetails, tipAmount.value, selectedOrderType.value, onSuccess = { tx -> onSuccess?.invoke(tx) })
    }

    fun processRefund(originalTx: TransactionEntity, itemsToReturn: List<ReturnItemSelection>, reason: String, onSuccess: (TransactionEntity) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            processRefundWork(itemsToReturn, originalTx, reason, this@PosViewModel, onSuccess)
        }
    }
}

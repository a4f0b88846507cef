package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.model.CashMovementEntity
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.util.SplitPaymentHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PosViewModel(application: Application) : AndroidViewModel(application) {
    private val db = AppDatabase.getDatabase(application)
    private val productDao = db.productDao()
    private val txDao = db.transactionDao()
    private val customerDao = db.customerDao()
    private val cashDao = db.cashMovementDao()

    private val _storeSettings = MutableStateFlow(StoreSettings())
    private val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
    fun processCheckout(
        paymentType: String,
        cashTendered: Double,
        voucherAmount: Double,
        memo: String,
        splitDetails: String,
        tip: Double,
        orderType: String,
        showGlobalReceiptDialog: Boolean,
        onSuccess: (TransactionEntity) -> Unit
    ) {
        val currentItems = _cartItems.value
        // An empty cart saves nothing and never calls onSuccess.
        if (currentItems.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            // Totals are read when the coroutine runs, not when checkout was called; the items
            // were captured before launch.
            val grandTotal = cartGrandTotal.value
            val subT = cartSubtotal.value
            val totalDisc = cartTotalDiscount.value
            val taxCalc = cartTax.value

            // Placeholder transaction used only to work out the cash share of a split tender
            val fakeTx = TransactionEntity(
                receiptNumber = "", paymentType = paymentType,
                subtotal = 0.0, taxAmount = 0.0, totalAmount = grandTotal,
                cashTendered = cashTendered,
                paymentSplitDetails = splitDetails
            )
            val cashPart = if (paymentType == "Split Tender") SplitPaymentHelper.getCashAmount(fakeTx) else grandTotal
            val totalCost = currentItems.sumOf { it.lineCost }

            // Suffix is the epoch millis modulo 1,000,000, so 5000123456 gives "REC-123456"; it
            // wraps every 1,000,000 ms, so the same number can recur.
            val receiptNo = "REC-${System.currentTimeMillis() % 1000000}"
            val activeCust = selectedCustomer.value
            val txEntity = TransactionEntity(
                receiptNumber = receiptNo,
                timestamp = System.currentTimeMillis(),
                paymentType = paymentType,
                subtotal = subT,
                taxAmount = taxCalc,
                discountTotal = totalDisc,
                totalAmount = grandTotal,
                tipAmount = tip,
                voucherAmount = voucherAmount,
                cashTendered = if (paymentType == "Cash" || paymentType == "Split Tender") cashTendered else grandTotal,
                changeGiven = if (paymentType == "Cash") (cashTendered - grandTotal).coerceAtLeast(0.0) else if (paymentType == "Split Tender") {
                    (cashTendered - cashPart).coerceAtLeast(0.0)
                } else 0.0,
                paymentSplitDetails = splitDetails,
                memo = memo,
                orderType = orderType,
                customerName = activeCust?.name ?: "Walk-in Customer",
                customerId = activeCust?.id ?: 0L,
                totalCost = totalCost
            )
            
            // The header is inserted first because each item row needs its generated id.
            val txId = txDao.insertTransaction(txEntity)
            
            val itemsToSave = currentItems.map { item ->
                // Deduct inventory stock for catalogue products; custom items carry no stock
                if (!item.product.barcode.startsWith("CUSTOM-")) {
                    productDao.deductStock(item.product.id, item.quantity)
                }
                TransactionItemEntity(
                    transactionId = txId,
                    productId = item.product.id,
                    productName = item.product.name,
                    quantity = item.quantity,
                    unitPrice = item.product.price,
                    unitCost = item.product.costPrice,
                    itemDiscount = item.discountValue,
                    itemDiscountPercent = item.discountRate,
                    lineTotal = item.lineTotal,
                    batchNumber = item.product.batchNumber,
                    expiryDate = item.product.expiryDate
                )
            }
            txDao.insertTransactionItems(itemsToSave)
            
            // Adjust Customer Loyalty Points & Ledger
            if (activeCust != null && activeCust.id > 0) {
                // Earn points
                val earn = (grandTotal * _storeSettings.value.loyaltyRatePerUnit).toInt()
                // Redeemed points are subtracted from points earned; total 25.0 at rate 1.0 earns
                // 25, and redeeming 40 leaves -15. The earned part is truncated by toInt.
                val netPts = earn - redeemedLoyaltyPoints.value
                if (netPts != 0) {
                    customerDao.addLoyaltyPoints(activeCust.id, netPts)
                }
                
                // Credit ledger update if store credit or on-account payment used
                if (paymentType.contains("Store Credit", true) || paymentType.contains("On Account", true)) {
                    // Store credit and on-account sales add the full total to the customer's
                    // balance.
                    customerDao.adjustOutstandingBalance(activeCust.id, grandTotal)
                }
            }

            // Record Cash Movement record if Cash
            if (paymentType == "Cash" || splitDetails.contains("Cash")) {
                val pureCash = if (paymentType == "Cash") grandTotal else cashPart
                // Zero or negative cash shares write no movement.
                if (pureCash > 0) {
                    cashDao.insertMovement(
                        CashMovementEntity(
                            type = "PAY_IN",
                            amount = pureCash,
                            reason = "POS Sale $receiptNo",
                            timestamp = System.currentTimeMillis()
                        )
                    )
                }
            }
            
            // Flush inputs
            _cartItems.value = emptyList()
            selectedCustomer.value = null
            redeemedLoyaltyPoints.value = 0
            cartLevelDiscountFixed.value = 0.0
            cartLevelDiscountPercent.value = 0.0
            tipAmount.value = 0.0
            selectedOrderType.value = "In-Store"
            
            // Store completion state
            receiptItems.value = itemsToSave
            
            // The id comes from the insert, since the entity was built before it existed.
            val finishedTx = txEntity.copy(id = txId)
            if (showGlobalReceiptDialog) {
                completedReceipt.value = finishedTx
            }
            // Runs on the IO dispatcher, so callers must switch threads before touching UI.
            onSuccess(finishedTx)
        }
    }

}

/*
 * Records a customer's repayment of credit in a fixed order: it lowers the stored balance, writes
 * a receipt transaction, and logs a cash pay-in when the method names cash. Then, on the main
 * thread, it refreshes the selected customer and passes the saved receipt to the optional
 * callback.
 */
package com.example.ui

import com.example.data.model.CashMovementEntity
import com.example.data.model.CustomerEntity
import com.example.data.model.TransactionEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PosViewModelSettleCustomerKhataClosure(
    private val customer: CustomerEntity,
    private val repaymentAmount: Double,
    private val viewModel: PosViewModel,
    private val paymentMethod: String,
    private val memo: String,
    private val onReceipt: ((TransactionEntity) -> Unit)?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val current = customer.outstandingBalance
        // Overpayment stops at zero; for example, a balance of 50 minus a repayment of 80 gives 0,
        // not -30.
        val newBalance = (current - repaymentAmount).coerceAtLeast(0.0)
        
        // 1. Commit to DB
        viewModel.customerDao.updateOutstandingBalance(customer.id, newBalance)
        
        // 2. Create receipt/tx log
        val receiptTx = TransactionEntity(
            0L,
            "KHATA-${System.currentTimeMillis() % 1000000}",
            System.currentTimeMillis(),
            "Khata Repayment ($paymentMethod)",
            repaymentAmount,
            0.0,
            0.0,
            repaymentAmount,
            0.0,
            0.0,
            repaymentAmount,
            0.0,
            "$memo. Remaining Debt: ${viewModel.formatCurrency(newBalance)}",
            "Account Settlement",
            customer.name,
            customer.id
        )
        
        // The returned row id is kept so that the receipt given to the callback carries its stored
        // id instead of 0.
        val txId = viewModel.txDao.insertTransaction(receiptTx)
        
        // 3. Log to cash ledger if cash
        if (paymentMethod.contains("Cash", ignoreCase = true)) {
            // Matching ignores case and looks for a substring, so any method name containing cash
            // logs a pay-in for the full repayment.
            viewModel.cashDao.insertMovement(
                CashMovementEntity(
                    type = "PAY_IN",
                    amount = repaymentAmount,
                    reason = "Customer Khata Settle: ${customer.name}",
                    timestamp = System.currentTimeMillis()
                )
            )
        }
        
        withContext(Dispatchers.Main) {
            // Update selected instance if matching
            if (viewModel.selectedCustomer.value?.id == customer.id) {
                // The copy starts from the customer as passed in, with only the balance replaced.
                viewModel.selectedCustomer.value = customer.copy(outstandingBalance = newBalance)
            }
            onReceipt?.invoke(receiptTx.copy(id = txId))
        }
    }
}

/*
 * Stores one new expense made from the captured values, with the total set to net plus tax, and
 * then hides the add-expense dialog.
 */
package com.example.ui

import com.example.data.model.ExpenseEntity
import kotlinx.coroutines.CoroutineScope

internal class PosViewModelAddExpenseClosure(
    private val net: Double,
    private val tax: Double,
    private val viewModel: PosViewModel,
    private val title: String,
    private val category: String,
    private val memo: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Example: net 40.0 and tax 7.2 are stored with a total of 47.2.
        val amount = net + tax
        viewModel.expenseDao.insertExpense(
            ExpenseEntity(
                title = title,
                category = category,
                netAmount = net,
                taxAmount = tax,
                totalAmount = amount,
                memo = memo
            )
        )
        // This runs only after the insert returns. If the insert throws, the dialog stays open.
        viewModel.showAddExpenseDialog.value = false
    }
}

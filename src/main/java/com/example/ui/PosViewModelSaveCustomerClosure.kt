/*
 * Saves a customer through the view model's customer DAO, choosing between insert and update.
 */
package com.example.ui

import com.example.data.model.CustomerEntity
import kotlinx.coroutines.CoroutineScope

internal class PosViewModelSaveCustomerClosure(
    private val customer: CustomerEntity,
    private val viewModel: PosViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // An id of 0 means the customer is not stored yet, so it is inserted; any other id updates
        // that row.
        if (customer.id == 0L) {
            viewModel.customerDao.insertCustomer(customer)
        } else {
            viewModel.customerDao.updateCustomer(customer)
        }
    }
}

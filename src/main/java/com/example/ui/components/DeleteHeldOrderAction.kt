/*
 * Wraps deleting one held order, by its id through the view model, as a no-argument callback.
 */
package com.example.ui.components

import com.example.data.model.HeldOrder
import com.example.ui.PosViewModel

internal class DeleteHeldOrderAction(
    private val viewModel: PosViewModel,
    private val order: HeldOrder,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteHeldOrder(order.id)
    }
}

/*
 * A no-argument callback that resumes one held order in the view model by its id, then dismisses.
 */
package com.example.ui.components

import com.example.data.model.HeldOrder
import com.example.ui.PosViewModel

internal class ResumeHeldOrderAction(
    private val viewModel: PosViewModel,
    private val order: HeldOrder,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        viewModel.resumeHeldOrder(order.id)
        // Dismissal runs only after the resume call returns.
        onDismiss()
    }
}

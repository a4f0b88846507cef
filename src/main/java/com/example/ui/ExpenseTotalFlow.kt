package com.example.ui

import com.example.data.model.ExpenseEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

// Emits the summed total amount of the expenses in the first group.
class ExpenseTotalFlow(
    private val flows: Array<Flow<List<ExpenseEntity>>>,
) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        // Nothing is emitted until each flow has emitted once; later flows only retrigger the sum.
        // An empty group emits 0.0.
        combineTransform(*flows) { expenseGroups ->
            val expenseTotal = expenseGroups[0].sumOf { expense -> expense.totalAmount }
            emit(expenseTotal)
        }.collect(collector)
    }
}

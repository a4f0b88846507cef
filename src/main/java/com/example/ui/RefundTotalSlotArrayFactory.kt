/*
 * Each call creates an all-null list array with one slot per flow.
 */
package com.example.ui

import kotlinx.coroutines.flow.Flow

class RefundTotalSlotArrayFactory(private val flows: Array<out Flow<*>>) : () -> Array<List<*>?> {
    override fun invoke(): Array<List<*>?> = arrayOfNulls(flows.size)
}

/*
 * Builds an array of nulls with one slot for each flow it was given.
 */
package com.example.ui

import kotlinx.coroutines.flow.Flow

class ExpiredProductsSlotArrayFactory(private val flows: Array<out Flow<*>>) : Function0<Array<List<*>?>> {
    override fun invoke(): Array<List<*>?> = arrayOfNulls(flows.size)
}

/*
 * Key function that returns null for every nearby scanner entry it is given.
 */
package com.example.ui.components

internal object HardwareScannerNearbyNullKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}

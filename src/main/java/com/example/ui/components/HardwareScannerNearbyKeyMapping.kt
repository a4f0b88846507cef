/*
 * Turns a per-item key function into an index lookup over nearby scanner entries.
 */
package com.example.ui.components

internal class HardwareScannerNearbyKeyMapping(
    private val key: (Any?) -> Any?,
    private val values: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(values[index])
}

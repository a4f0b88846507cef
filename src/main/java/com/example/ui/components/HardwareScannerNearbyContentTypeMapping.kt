/*
 * Maps a list index to the content type of the nearby scanner entry at that index.
 */
package com.example.ui.components

internal class HardwareScannerNearbyContentTypeMapping(
    private val contentType: (Any?) -> Any?,
    private val values: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(values[index])
}

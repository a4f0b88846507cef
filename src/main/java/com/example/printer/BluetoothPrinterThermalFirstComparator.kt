/*
 * Sorts discovered printers so those flagged as likely thermal come first.
 */
package com.example.printer

// Orders likely thermal printers first.
class BluetoothPrinterThermalFirstComparator<T> : Comparator<T> {
    /**
     * Passing the arguments swapped makes true sort before false; any element that is not a
     * DiscoveredPrinter throws ClassCastException.
     */
    override fun compare(
        first: T,
        second: T
    ): Int = compareValues(
        (second as DiscoveredPrinter).isLikelyThermalPrinter,
        (first as DiscoveredPrinter).isLikelyThermalPrinter
    )
}

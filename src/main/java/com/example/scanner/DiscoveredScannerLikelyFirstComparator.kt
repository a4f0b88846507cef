/*
 * Ranks scanners found during discovery so those flagged as likely scanners come first.
 */
package com.example.scanner

// Orders likely scanners first.
class DiscoveredScannerLikelyFirstComparator<T> :
    Comparator<T> {
    /**
     * Reversed argument order sorts true ahead of false; elements that are not
     * DiscoveredScannerDevice throw ClassCastException.
     */
    override fun compare(
        first: T,
        second: T
    ): Int = compareValues(
        (second as DiscoveredScannerDevice).isLikelyScanner,
        (first as DiscoveredScannerDevice).isLikelyScanner
    )
}

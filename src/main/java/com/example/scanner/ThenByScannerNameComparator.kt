package com.example.scanner

// Applies the given comparator, then breaks ties by device name.
class ThenByScannerNameComparator<T>(
    private val comparator: Comparator<T>
) : Comparator<T> {
    /**
     * Name comparison is ascending and case-sensitive; equal names with equal primary order
     * compare as 0.
     */
    override fun compare(first: T, second: T): Int {
        val primary = comparator.compare(first, second)
        if (primary != 0) return primary
        return compareValues(
            (first as DiscoveredScannerDevice).name,
            (second as DiscoveredScannerDevice).name
        )
    }
}

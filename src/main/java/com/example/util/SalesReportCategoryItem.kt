/*
 * One row of a sales report breakdown, pairing a label with figures.
 */
package com.example.util

data class SalesReportCategoryItem(
    val label: String,
    val count: Int,
    val amount: Double,
    val percentage: Double
)

/*
 * One day's cash, UPI-and-card and other amounts; total sums all three.
 */
package com.example.ui.screens

data class DayBarData(
    val day: String,
    val cash: Double,
    val upiAndCard: Double,
    val other: Double,
    val txCount: Int = 1
) {
    val total get() = cash + upiAndCard + other
}

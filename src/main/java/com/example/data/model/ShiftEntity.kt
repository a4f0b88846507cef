/*
 * Room entity holding one cashier shift: its open time, running payment totals and closing cash
 * figures. Derived properties compute duration, formatted times, gross sales and the variance
 * checks. While closedAt is null, duration reads the current clock, so an open shift gives a new
 * result on each call.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Entity(tableName = "shifts")
data class ShiftEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val shiftNumber: String,
    val cashierName: String,
    val openedAt: Long = System.currentTimeMillis(),
    val closedAt: Long? = null,       // Null if still open
    val status: String = "OPEN",

    // Opening cash value
    val openingFloat: Double = 0.0,

    // Accumulated transaction sums during shift
    val totalCashSales: Double = 0.0,
    val totalUpiSales: Double = 0.0,
    val totalCardSales: Double = 0.0,
    val totalRefunds: Double = 0.0,
    val totalPayIns: Double = 0.0,
    val totalPayOuts: Double = 0.0,

    // Closing values
    val expectedCash: Double = 0.0,
    val countedCash: Double = 0.0,     // Physical cash counted by cashier
    val variance: Double = 0.0,

    val closingNotes: String = ""
) {
    /**
     * Both conditions must hold, so a row with status "OPEN" but a closedAt set counts as closed.
     */
    fun isOpen(): Boolean = status == "OPEN" && closedAt == null
    
    fun getDurationMs(): Long {
        val endTime = closedAt ?: System.currentTimeMillis()
        return endTime - openedAt
    }

    val formattedDuration: String get() {
        // Integer division truncates: 3,725,000 ms gives 3725 s, which is 1 h and 2 m, shown as
        // "1h 2m".
        val totalSeconds = getDurationMs() / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        return if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m"
    }

    val formattedOpenedAt: String get() {
        val sdf = SimpleDateFormat("dd/MM/yyyy • hh:mm a", Locale.getDefault())
        return sdf.format(Date(openedAt))
    }

    val formattedClosedAt: String get() {
        return if (closedAt != null) {
            val sdf = SimpleDateFormat("dd/MM/yyyy • hh:mm a", Locale.getDefault())
            sdf.format(Date(closedAt))
        } else {
            "Active (In-Progress)"
        }
    }

    /**
     * Refunds, pay-ins and pay-outs are not included.
     */
    val totalSalesGross: Double get() = totalCashSales + totalUpiSales + totalCardSales

    /**
     * A variance of exactly 0.01 or -0.01 is neither balanced, over nor short.
     */
    val isBalanced: Boolean get() = kotlin.math.abs(variance) < 0.01
    val isOver: Boolean get() = variance > 0.01
    fun isShort(): Boolean = variance < -0.01
}

package com.example.util

/**
 * UPI payment parameters.
 */
data class UpiData(
    val rawUri: String,
    val payeeVpa: String,           // Virtual Payment Address, e.g. merchant@upi
    val payeeName: String = "",     // Payee Name
    val merchantCode: String = "",  // Merchant Code
    val transactionRef: String = "", // Transaction Reference
    val amount: String = "",        // Transaction amount
    val currency: String = "INR",   // Currency, default INR
    val transactionNote: String = ""// Transaction Note/Remark
) {
    /**
     * Basic validation check for UPI VPA address validity
     */
    val isValidVpa: Boolean
        get() = payeeVpa.contains("@") && payeeVpa.length >= 5
}

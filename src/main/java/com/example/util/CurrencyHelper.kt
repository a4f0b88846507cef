/*
 * Supplies a fixed menu of currencies, derives one from the JVM default locale, and turns amounts
 * into display strings. The preset list opens with an AUTO placeholder. detectDeviceCurrency
 * returns a concrete CurrencyInfo with the same isAutoDetected flag, and falls back to US dollars
 * when the lookup throws. format needs no state from the other two: callers pass a symbol and a
 * decimal count, such as those held in a CurrencyInfo.
 */
package com.example.util

import java.util.Currency
import java.util.Locale

object CurrencyHelper {

    /**
     * Entry order is the display order, and the first entry is the AUTO placeholder, whose symbol
     * is not a real one. JPY and CNY both use "¥", so match on code rather than symbol; JPY and
     * KRW carry 0 decimals.
     */
    val presetCurrencies: List<CurrencyInfo> = listOf(
        CurrencyInfo(code = "AUTO", symbol = "Auto", name = "Auto-Detect (Device Region)", decimals = 2, isAutoDetected = true),
        CurrencyInfo(code = "USD", symbol = "$", name = "US Dollar ($)", decimals = 2),
        CurrencyInfo(code = "EUR", symbol = "€", name = "Euro (€)", decimals = 2),
        CurrencyInfo(code = "GBP", symbol = "£", name = "British Pound (£)", decimals = 2),
        CurrencyInfo(code = "JPY", symbol = "¥", name = "Japanese Yen (¥)", decimals = 0),
        CurrencyInfo(code = "INR", symbol = "₹", name = "Indian Rupee (₹)", decimals = 2),
        CurrencyInfo(code = "BDT", symbol = "৳", name = "Bangladeshi Taka (৳)", decimals = 2),
        CurrencyInfo(code = "CAD", symbol = "CA$", name = "Canadian Dollar (CA$)", decimals = 2),
        CurrencyInfo(code = "AUD", symbol = "A$", name = "Australian Dollar (A$)", decimals = 2),
        CurrencyInfo(code = "CNY", symbol = "¥", name = "Chinese Yuan (¥)", decimals = 2),
        CurrencyInfo(code = "BRL", symbol = "R$", name = "Brazilian Real (R$)", decimals = 2),
        CurrencyInfo(code = "MXN", symbol = "Mex$", name = "Mexican Peso (Mex$)", decimals = 2),
        CurrencyInfo(code = "AED", symbol = "AED", name = "UAE Dirham (AED)", decimals = 2),
        CurrencyInfo(code = "SAR", symbol = "SAR", name = "Saudi Riyal (SAR)", decimals = 2),
        CurrencyInfo(code = "SGD", symbol = "S$", name = "Singapore Dollar (S$)", decimals = 2),
        CurrencyInfo(code = "PHP", symbol = "₱", name = "Philippine Peso (₱)", decimals = 2),
        CurrencyInfo(code = "KRW", symbol = "₩", name = "South Korean Won (₩)", decimals = 0),
        CurrencyInfo(code = "ZAR", symbol = "R", name = "South African Rand (R)", decimals = 2)
    )

    fun detectDeviceCurrency(): CurrencyInfo {
        return try {
            val locale = Locale.getDefault()
            // getInstance returns null for a region without a currency, which then falls back to
            // USD; a locale whose country is unsupported throws instead and lands in the catch.
            val currency = Currency.getInstance(locale) ?: Currency.getInstance("USD")
            val symbol = currency.getSymbol(locale)
            // Pseudo-currencies report -1 fraction digits, so they are given 2.
            val decimals = if (currency.defaultFractionDigits >= 0) currency.defaultFractionDigits else 2
            CurrencyInfo(
                code = currency.currencyCode,
                symbol = symbol,
                name = "${currency.displayName} ($symbol)",
                decimals = decimals,
                isAutoDetected = true
            )
        } catch (e: Exception) {
            CurrencyInfo(code = "USD", symbol = "$", name = "US Dollar ($)", decimals = 2, isAutoDetected = true)
        }
    }

    /**
     * Formats an amount with the given symbol, using no decimals when [decimals] is 0 and two otherwise;
     * [showSymbol] false leaves the symbol out.
     */
    fun format(amount: Double, symbol: String, decimals: Int = 2, spaceAfterSymbol: Boolean = false, showSymbol: Boolean = true): String {
        val absVal = Math.abs(amount)
        val formattedNum = if (decimals == 0) {
            // Locale.US fixes comma grouping and a dot decimal whatever the device locale, so
            // 1234.5 becomes "1,235" here and "1,234.50" below.
            String.format(Locale.US, "%,.0f", absVal)
        } else {
            String.format(Locale.US, "%,.2f", absVal)
        }
        // The sign goes before the symbol, so -5 with "$" gives "-$5.00" rather than "$-5.00"; an
        // amount that rounds to zero gets none.
        val sign = if (amount < 0 && formattedNum.any { it in '1'..'9' }) "-" else ""
        // Only multi-character symbols get the space: "CA$" gives "CA$ 5.00", but "$" stays
        // "$5.00".
        val space = if (spaceAfterSymbol && symbol.length > 1) " " else ""
        if (!showSymbol) return "$sign$formattedNum"
        return "$sign$symbol$space$formattedNum"
    }
}

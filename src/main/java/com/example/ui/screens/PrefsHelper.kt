/*
 * Each getter opens the same private preferences file by name and reads one key with a fallback.
 * Nothing is cached, so every call sees the latest stored value. Date fallbacks come from the
 * calendar at the moment of the call, so an unset range moves forward as the days pass.
 */
package com.example.ui.screens

import android.content.Context
import java.util.Calendar

/**
 * Stored printer-paper and printable sales-report choices, read from the store's preferences. The
 * printer address and paper width are the store settings' own keys; a key never written gives the
 * report's starting value (this month from the 1st to today, upright, simple layout).
 */
object PrefsHelper {
    private fun prefs(context: Context) = context.getSharedPreferences("pos_store_settings", Context.MODE_PRIVATE)
    /**
     * The elvis operator keeps the result non-null even if getString returns null for a stored
     * key.
     */
    private fun string(context: Context, key: String, default: String) = prefs(context).getString(key, default) ?: default
    private fun int(context: Context, key: String, default: Int) = prefs(context).getInt(key, default)
    /**
     * Calendar.MONTH is zero-based, which is why both month getters add 1: in March it returns 2,
     * and the getter yields 3.
     */
    private fun today(field: Int) = Calendar.getInstance().get(field)

    /**
     * Unlike the other string getters, this returns null when no address has been stored.
     */
    fun getPaperAddress(context: Context): String? = prefs(context).getString("selectedBluetoothAddress", null)
    fun getPaperOrientation(context: Context) = string(context, "paperOrientation", "LEFT")
    /**
     * Only the digits are kept, so "80mm" gives 80 and a value with no digits falls back to 58.
     * Digits are joined across any gap, so "2x58" would give 258.
     */
    fun getPaperSize(context: Context) = string(context, "printerPaperWidth", "58mm").filter { it.isDigit() }.toIntOrNull() ?: 58
    fun getPaperMode(context: Context) = string(context, "paperMode", "SIMPLE")
    fun getSalesReportDateMode(context: Context) = string(context, "salesReportDateMode", "ROMANIZED")
    fun getSalesReportFromYear(context: Context) = int(context, "salesReportFromYear", today(Calendar.YEAR))
    fun getSalesReportFromMonth(context: Context) = int(context, "salesReportFromMonth", today(Calendar.MONTH) + 1)
    fun getSalesReportFromDay(context: Context) = int(context, "salesReportFromDay", 1)
    fun getSalesReportToYear(context: Context) = int(context, "salesReportToYear", today(Calendar.YEAR))
    fun getSalesReportToMonth(context: Context) = int(context, "salesReportToMonth", today(Calendar.MONTH) + 1)
    fun getSalesReportToDay(context: Context) = int(context, "salesReportToDay", today(Calendar.DAY_OF_MONTH))
    fun getSalesReportFromNepaliDate(context: Context) = string(context, "salesReportFromNepaliDate", "")
    fun getSalesReportToNepaliDate(context: Context) = string(context, "salesReportToNepaliDate", "")
    fun getSalesReportFromEnglishDate(context: Context) = string(context, "salesReportFromEnglishDate", "")
    fun getSalesReportToEnglishDate(context: Context) = string(context, "salesReportToEnglishDate", "")
    fun getSalesReportFromRomanizedNepali(context: Context) = string(context, "salesReportFromRomanizedNepali", "")
    fun getSalesReportToRomanizedNepali(context: Context) = string(context, "salesReportToRomanizedNepali", "")
    fun getSalesReportFromRomanizedEnglish(context: Context) = string(context, "salesReportFromRomanizedEnglish", "")
    fun getSalesReportToRomanizedEnglish(context: Context) = string(context, "salesReportToRomanizedEnglish", "")
    /**
     * Reads a plain integer that defaults to 0 when the key has never been written.
     */
    fun getSalesReportPrintTrigger(context: Context) = int(context, "salesReportPrintTrigger", 0)
}

/*
 * Lists eight lockable screens, each with a display title; declaration order sets ordinals and
 * iteration order.
 */
package com.example.ui

enum class LockedWindow(val title: String) {
    SETTINGS("Store Settings"),
    HOME("Home Dashboard"),
    REGISTER("Register / POS"),
    INVENTORY("Inventory & Stock"),
    LEDGER("Transaction Ledger"),
    REPORTS("Sales Reports"),
    TRENDS("Trends & Analytics"),
    PROFIT("Profit & Loss (P&L)")
}

/*
 * Models a protectable area, either a navigation screen or the settings area, and gives each a
 * display label.
 */
package com.example.ui

sealed class SecurityTarget {
    /**
     * The inner when is an expression with no else, so a new destination value needs a label here;
     * Settings and Screen(SETTINGS) share one label.
     */
    val displayName: String
        get() = when (this) {
            is Screen -> when (destination) {
                PosNavigationDestination.HOME -> "Home Dashboard"
                PosNavigationDestination.CHECKOUT -> "Register (POS Terminal)"
                PosNavigationDestination.GOODS_STOCK -> "Inventory & Stock"
                PosNavigationDestination.PAYMENT_LIST -> "Transaction Ledger"
                PosNavigationDestination.SALES_REPORT -> "Sales Reports"
                PosNavigationDestination.PROFIT -> "Profit & Loss (P&L)"
                PosNavigationDestination.STATISTICS -> "Trends & Analytics"
                PosNavigationDestination.SETTINGS -> "Store Settings"
            }
            is Settings -> "Store Settings"
        }

    data class Screen(val destination: PosNavigationDestination) : SecurityTarget()
    object Settings : SecurityTarget()
}

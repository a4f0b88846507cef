/*
 * Names eight screen destinations as plain constants carrying no data.
 */
package com.example.ui

enum class PosNavigationDestination {
    HOME,
    CHECKOUT,
    GOODS_STOCK,
    PAYMENT_LIST,
    SALES_REPORT,
    PROFIT,
    STATISTICS,
    SETTINGS
}

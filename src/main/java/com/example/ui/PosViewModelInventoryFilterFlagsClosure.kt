/*
 * Packs the five inventory filter toggles into one array in a fixed order: inactive, low stock,
 * out of stock, expired, then expiring soon.
 */
package com.example.ui

internal class PosViewModelInventoryFilterFlagsClosure :
    suspend (Boolean, Boolean, Boolean, Boolean, Boolean) -> Array<Boolean> {
    override suspend fun invoke(
        showInactive: Boolean,
        showLowStock: Boolean,
        showOutOfStock: Boolean,
        showExpired: Boolean,
        showExpiringSoon: Boolean
    ): Array<Boolean> = arrayOf(showInactive, showLowStock, showOutOfStock, showExpired, showExpiringSoon)
}

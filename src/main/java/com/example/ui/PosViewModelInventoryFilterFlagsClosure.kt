package com.example.ui

internal class PosViewModelInventoryFilterFlagsClosure :
    suspend (Boolean, Boolean, Boolean, Boolean, Boolean) -> Array<Boolean> {
    /**
     * Element order is fixed by parameter position; callers index the array, so reordering
     * parameters silently changes meaning.
     */
    override suspend fun invoke(
        showAll: Boolean,
        showLowStock: Boolean,
        showOutOfStock: Boolean,
        showHighMarginOrHot: Boolean,
        hotOnly: Boolean
    ): Array<Boolean> = arrayOf(showAll, showLowStock, showOutOfStock, showHighMarginOrHot, hotOnly)
}

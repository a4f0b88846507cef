/*
 * Picks the currency symbol to show: the store's custom symbol when it has any non-whitespace
 * text, otherwise the currency's own symbol.
 */
package com.example.ui

import com.example.data.model.StoreSettings
import com.example.util.CurrencyInfo

internal class PosViewModelCurrencySymbolClosure : suspend (CurrencyInfo, StoreSettings) -> String {
    override suspend fun invoke(info: CurrencyInfo, settings: StoreSettings): String =
        if (settings.customCurrencySymbol.isNotBlank()) settings.customCurrencySymbol else info.symbol
}

/*
 * Click handler that makes one currency the current choice in both the local Compose state and the
 * view model.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState

import com.example.ui.PosViewModel
import com.example.util.CurrencyInfo

internal class CurrencySelectAction(
    private val curr: CurrencyInfo,
    private val viewModel: PosViewModel,
    private val selectedCurrencyCode: MutableState<String>,
    private val customCurrencySymbol: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedCurrencyCode.value = curr.code
        viewModel.selectCurrency(curr)
        // Choosing AUTO clears the custom symbol, and any other choice copies that currency's own
        // symbol.
        customCurrencySymbol.value = if (curr.code == "AUTO") "" else curr.symbol
    }
}

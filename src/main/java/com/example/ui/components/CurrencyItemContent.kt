/*
 * Renders one row of a lazy currency list, given its index. It reads the currency at that index
 * and decides whether the row is selected by comparing it with the shared selected-code state. A
 * remembered CurrencySelectAction handles clicks. The selection flag drives the row's background
 * colour, its border colour and the CurrencyRowContent body.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.ui.PosViewModel
import com.example.ui.theme.BentoBorder
import com.example.ui.theme.BentoPrimaryContainer
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSurfaceVariant
import com.example.util.CurrencyInfo

class CurrencyItemContent(
    private val items: List<CurrencyInfo>,
    private val viewModel: PosViewModel,
    private val selectedCurrencyCode: MutableState<String>,
    private val customCurrencySymbol: MutableState<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items.
        val curr = items[index]
        // "AUTO" is only selected when the stored code is "AUTO"; any other option matches by code
        val isSelected = (curr.code == "AUTO" && selectedCurrencyCode.value == "AUTO") || (curr.code == selectedCurrencyCode.value && selectedCurrencyCode.value != "AUTO")

        // Keyed on the currency and the view model, so the same click action is reused across
        // recompositions until either one changes.
        val onClick = remember(curr, viewModel) {
            CurrencySelectAction(curr, viewModel, selectedCurrencyCode, customCurrencySymbol)
        }

        Surface(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).testTag("currency_option_${curr.code}"),
            shape = RoundedCornerShape(12.dp),
            color = if (isSelected) BentoPrimaryContainer.copy(alpha = 0.6f) else BentoSurfaceVariant,
            content = CurrencyRowContent(isSelected, curr),
            border = BorderStroke(1.dp, if (isSelected) BentoPrimaryDark else BentoBorder)
        )
    }
}

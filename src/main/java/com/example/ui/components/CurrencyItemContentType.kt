/*
 * Adapts a per-currency content-type function to the index-based lookup a lazy list expects, by
 * passing it items[index].
 */
package com.example.ui.components

import com.example.util.CurrencyInfo

class CurrencyItemContentType(
    private val contentType: (CurrencyInfo) -> Any?,
    private val items: List<CurrencyInfo>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val info = items[index]
        return contentType(info)
    }
}

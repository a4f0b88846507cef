/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.example.ui.components

object CurrencyNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}

/*
 * Function object whose invoke ignores its argument and always returns null.
 */
package com.example.ui.screens

object StatisticsTableNullContentType: Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}

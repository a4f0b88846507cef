package com.example.ui.screens

import kotlin.jvm.internal.Lambda

class CheckoutScreenCheckoutScreenLambdaLambdaLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure242x241x240x239x227x226x4(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(
            items[index]
        )
    }
}

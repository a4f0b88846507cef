package com.example.ui.screens

// Default content type for list items: always null
object CheckoutScreenContinuousCheckoutWizardModalLambdaLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure754x753x752x627x626x1 : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}

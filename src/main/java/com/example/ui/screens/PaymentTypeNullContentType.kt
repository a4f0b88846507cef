package com.example.ui.screens

// Default content type for list items: always null
object PaymentTypeNullContentType : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}

package com.example.ui.components

object StoreSettingsModalStoreSettingsModalLambdaLambdaLambdaInlinedItemsDefaultClosure544x232x231x1 : (Any?) -> Any? {
    /**
     * Default item key provider. Returning null makes the lazy list key each item by its position.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}

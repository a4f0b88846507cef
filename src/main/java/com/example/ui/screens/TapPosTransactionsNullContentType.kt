/*
 * Singleton function mapping any input, of any type, to null.
 */
package com.example.ui.screens

internal object TapPosTransactionsNullContentType : (Any?) -> Nothing? {
        override fun invoke(item: Any?): Nothing? {
          return null
        }
      }

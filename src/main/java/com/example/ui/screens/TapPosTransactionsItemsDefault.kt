package com.example.ui.screens

/**
 * Returns null for every argument, including null.
 */
internal object TapPosTransactionsItemsDefault : (Any?) -> Nothing? {
        override fun invoke(p1: Any?): Nothing? {
          return null
        }
      }

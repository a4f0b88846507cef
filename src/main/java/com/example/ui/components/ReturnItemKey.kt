package com.example.ui.components

import kotlin.jvm.internal.Lambda

// Maps a list position to the key of the item at that position.
class ReturnItemKey(
  private val key: (Any?) -> Any,
  private val items: List<*>,
) : Lambda<Any>(1),
  Function1<Int, Any> {
  /**
   * Looks up the item at this position in the list and hands it to the key selector, so the key
   * follows the item rather than its position.
   */
  override operator fun invoke(index: Int): Any = key.invoke(items[index])
}

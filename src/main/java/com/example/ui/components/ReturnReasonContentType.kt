/*
 * Turns an item-based content-type function into an index-based one by looking up items[index]
 * first.
 */
package com.example.ui.components

import kotlin.jvm.internal.Lambda

class ReturnReasonContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

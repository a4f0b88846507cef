/*
 * Supplies a content-type function that returns null for every item.
 */
package com.example.ui.components

import kotlin.jvm.internal.Lambda

object ReturnDialogNullContentType :
  Lambda<Nothing?>(1),
  Function1<Any?, Nothing?> {
  override operator fun invoke(item: Any?): Nothing? = null
}

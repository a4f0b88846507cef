/*
 * Renders one row of a lazy list of return items as a rounded, bordered surface. Each list entry
 * is a number that indexes into returnItems; the selection found there is passed with the view
 * model, the full list and that index to ReturnItemRowContent, whose result is invoked as the
 * surface content.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.example.data.model.ReturnItemSelection
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoBackground
import com.example.ui.theme.BentoBorder

import kotlin.jvm.internal.Lambda

class ReturnItemContent(
  private val items: List<*>,
  private val returnItems: SnapshotStateList<*>,
  private val viewModel: PosViewModel,
) : Lambda<Unit>(4),
  @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
      // The entry is an index, not an item itself: items = [3, 5] makes row 1 show returnItems[5].
      val itemIndex: Int = (items[index] as Number).toInt()
      val selection: ReturnItemSelection = returnItems[itemIndex] as ReturnItemSelection
      Surface(
        Modifier.fillMaxWidth(),
        RoundedCornerShape(Dp(12f)),
        BentoBackground,
        border = BorderStroke(Dp(1f), BentoBorder),
        content = { ReturnItemRowContent(selection, viewModel, returnItems, itemIndex)() },
      )
  }
}

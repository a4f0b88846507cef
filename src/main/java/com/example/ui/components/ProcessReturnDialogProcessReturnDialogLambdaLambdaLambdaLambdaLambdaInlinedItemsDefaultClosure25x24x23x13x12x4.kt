package com.example.ui.components

import androidx.compose.foundation.BorderStroke_cXLIe8U
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape_0680j_4
import androidx.compose.material3.Surface_T9BRK9s
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.example.data.model.ReturnItemSelection
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoBackground
import com.example.ui.theme.BentoBorder

import kotlin.jvm.internal.Lambda

/**
 * Draws one row of the return dialog for a single entry of items, bound to the matching selection
 * in returnItems.
 */
class ProcessReturnDialogProcessReturnDialogLambdaLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure25x24x23x13x12x4(
  private val items: List<*>,
  private val returnItems: SnapshotStateList<*>,
  private val viewModel: PosViewModel,
) : Lambda<Unit>(4),
  Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
    var dirty: Int = changed
    // The low bits of changed carry what the caller already knows about scope. Only when they are
    // zero does the composer have to compare scope itself.
    if ((changed and 0b0110) == 0) {
      dirty = dirty or (if (composer.changed(scope)) 0b0100 else 0b0010)
    }
    if ((changed and 0b00110000) == 0) {
      // The next two bits do the same for index.
      dirty = dirty or (if (composer.changed(index)) 0b00100000 else 0b00010000)
    }
    // Skip recomposition when neither the scope nor the index changed.
    if ((dirty and 0b10010011) == 0b10010010 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
          -632812321,
          dirty,
          -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
        )
      }
      // Each entry of items is a number that indexes into returnItems, not the selection itself.
      // It must be below the size of returnItems or the lookup throws.
      val itemIndex: Int = (items[index] as Number).toInt()
      composer.startReplaceGroup(1201645991)
      sourceInformation(composer, "C*176@7160L3192,171@6876L3476:ProcessReturnDialog.kt#qonjpd")
      // The selection is re-read on every recomposition, so a row shows whatever returnItems
      // currently holds at that position.
      val selection: ReturnItemSelection = returnItems[itemIndex] as ReturnItemSelection
      Surface_T9BRK9s(
        Modifier.fillMaxWidth(),
        RoundedCornerShape_0680j_4(Dp(12f)),
        BentoBackground,
        0L,
        0f,
        0f,
        BorderStroke_cXLIe8U(Dp(1f), BentoBorder),
        rememberComposableLambda(
          1733046477,
          true,
          ProcessReturnDialogProcessReturnDialogClosure1x1x1x2x1x1x1(selection, viewModel, returnItems, itemIndex),
          composer,
          54,
        ),
        composer,
        14156166,
        56,
      )
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}

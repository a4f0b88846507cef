package com.example.ui.components

import androidx.compose.foundation.clickable_XHw0xAI
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape_0680j_4
import androidx.compose.material3.Surface_T9BRK9s
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSurfaceVariant

import kotlin.jvm.internal.Lambda

/**
 * Draws one selectable row for a reason string, highlighted when it matches the chosen reason held
 * in selectedReasonDelegate.
 */
class ProcessReturnDialogProcessReturnDialogLambdaLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure25x24x23x17x16x4(
  private val items: List<*>,
  private val selectedReasonDelegate: MutableState<String>,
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
    if ((changed and 0b0110) == 0) {
      dirty = dirty or (if (composer.changed(scope)) 0b0100 else 0b0010)
    }
    if ((changed and 0b00110000) == 0) {
      dirty = dirty or (if (composer.changed(index)) 0b00100000 else 0b00010000)
    }
    // Skip recomposition when neither the scope nor the index changed.
    if ((dirty and 0b10010011) == 0b10010010 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
      }
      // Each entry of items must be a String, or this cast throws.
      val reason: String = items[index] as String
      composer.startReplaceGroup(-669820838)
      sourceInformation(
        composer,
        "C*251@11194L27,254@11405L477,248@11046L836:ProcessReturnDialog.kt#qonjpd",
      )
      // Reading the state here makes the row recompose whenever the chosen reason changes, so only
      // the matching row shows as selected.
      val selected: Boolean = selectedReasonDelegate.value == reason
      val modifier: Modifier = Modifier.fillMaxWidth()
      sourceInformationMarkerStart(composer, 948230174, "CC(remember):ProcessReturnDialog.kt#9igjgp")
      // The click handler is rebuilt only when reason changes. Otherwise the remembered handler is
      // reused, so clicking stays bound to this row's reason.
      val reasonChanged: Boolean = composer.changed(reason)
      var remembered: Any? = composer.rememberedValue()
      // Composer.Empty marks the first composition, when nothing has been stored yet.
      if (reasonChanged || remembered === Composer.Empty) {
        remembered = ProcessReturnDialogProcessReturnDialogClosure1x1x1x3x1x1x1x1(reason, selectedReasonDelegate)
        composer.updateRememberedValue(remembered)
      }
      val onClick: () -> Unit = remembered as () -> Unit
      sourceInformationMarkerEnd(composer)
      Surface_T9BRK9s(
        modifier.clickable_XHw0xAI(onClick = onClick),
        RoundedCornerShape_0680j_4(Dp(8f)),
        if (selected) BentoPrimaryDark else BentoSurfaceVariant,
        0L,
        0f,
        0f,
        null,
        rememberComposableLambda(
          -581219896,
          true,
          ProcessReturnDialogProcessReturnDialogClosure1x1x1x3x1x1x2(selected, reason),
          composer,
          54,
        ),
        composer,
        12582912,
        120,
      )
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}

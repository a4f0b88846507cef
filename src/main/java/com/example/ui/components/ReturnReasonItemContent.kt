/*
 * Renders one tappable row in a lazy list of reason strings. Every row shares the same
 * selectedReason state. A tap runs a SelectReturnReasonAction built from the row's reason and that
 * shared state.
 */
package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSurfaceVariant

import kotlin.jvm.internal.Lambda

/**
 * Draws one selectable row for a reason string, highlighted when it matches the chosen reason held
 * in selectedReason.
 */
class ReturnReasonItemContent(
  private val items: List<*>,
  private val selectedReason: MutableState<String>,
) : Lambda<Unit>(4),
  @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
      val reason: String = items[index] as String
      // Uses exact string equality. Reading value during composition makes the row recompose
      // whenever the chosen reason changes.
      val selected: Boolean = selectedReason.value == reason
      val modifier: Modifier = Modifier.fillMaxWidth()
      // Keyed on reason, so the same click action is reused across recompositions until the row
      // shows a different reason.
      val onClick: () -> Unit = remember(reason) {
        SelectReturnReasonAction(reason, selectedReason)
      }
      Surface(
        modifier.clickable(onClick = onClick),
        RoundedCornerShape(Dp(8f)),
        if (selected) BentoPrimaryDark else BentoSurfaceVariant,
        content = { ReturnReasonRowContent(selected, reason)() },
      )
  }
}

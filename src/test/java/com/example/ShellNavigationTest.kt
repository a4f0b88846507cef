/*
 * Drives the app shell, composed around a PosViewModel that the test holds, through Robolectric
 * clicks, and reads the view model's currentDestination after each step to see where navigation
 * landed. The helper open starts and ends on HOME, so the tiles it clicks by their text are on
 * screen each time. The test chains calls to it, then locks one window and checks that its PIN
 * dialog gates entry.
 */
package com.example

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.ui.LockedWindow
import com.example.ui.PosNavigationDestination
import com.example.ui.PosViewModel
import com.example.ui.theme.MyApplicationTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The shell set behind the gate, as tries do: every destination is reached from the home tiles and
 * left through the top bar, and a locked window asks for its PIN.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp")
class ShellNavigationTest {
    @get:Rule
    val composeRule = createComposeRule()
    /**
     * The same instance is passed to PosAppShell, so the destination the UI changes is the one the
     * assertions read.
     */
    private val viewModel = PosViewModel(ApplicationProvider.getApplicationContext<Application>())

    private fun open(tile: String, expected: PosNavigationDestination) {
        composeRule.onNodeWithText(tile).performClick()
        // The rule's finders wait for the UI on their own, but this read of the view model does
        // not go through them, so the test waits explicitly before it.
        composeRule.waitForIdle()
        assertEquals(expected, viewModel.currentDestination.value)
        // Every screen's top bar leads home.
        composeRule.onAllNodesWithContentDescription("Home")[0].performClick()
        composeRule.waitForIdle()
        assertEquals(PosNavigationDestination.HOME, viewModel.currentDestination.value)
    }

    @Test
    fun everyDestinationIsReachedAndALockedWindowAsksForItsPin() {
        composeRule.setContent { MyApplicationTheme(darkTheme = false, dynamicColor = false) { PosAppShell(viewModel) } }
        open("Register", PosNavigationDestination.CHECKOUT)
        open("Goods & Stock", PosNavigationDestination.GOODS_STOCK)
        open("Transactions", PosNavigationDestination.PAYMENT_LIST)
        open("Sales Report", PosNavigationDestination.SALES_REPORT)
        open("Statistics", PosNavigationDestination.STATISTICS)
        open("Profit & Loss", PosNavigationDestination.PROFIT)
        // Here Register is reached through a node described as Register, not through the tile text
        // used above.
        composeRule.onAllNodesWithContentDescription("Register")[0].performClick()
        composeRule.waitForIdle()
        assertEquals(PosNavigationDestination.CHECKOUT, viewModel.currentDestination.value)
        composeRule.onAllNodesWithContentDescription("Home")[0].performClick()

        viewModel.updateWindowLock(LockedWindow.PROFIT, true)
        composeRule.onNodeWithText("Profit & Loss").performClick()
        composeRule.onNodeWithText("Locked: Profit & Loss (P&L)").assertExists()
        // The test expects this PIN not to match: after Unlock the dialog shows the error, and the
        // destination stays HOME.
        composeRule.onNodeWithTag("security_pin").performTextInput("123456")
        composeRule.onNodeWithText("Unlock").performClick()
        composeRule.onNodeWithText("Incorrect PIN").assertExists()
        assertEquals(PosNavigationDestination.HOME, viewModel.currentDestination.value)
        // The wrong entry is replaced, not appended to, with the PIN read from the view model's
        // settings, so the test holds no PIN of its own.
        composeRule.onNodeWithTag("security_pin").performTextReplacement(viewModel.storeSettings.value.securityPin)
        composeRule.onNodeWithText("Unlock").performClick()
        composeRule.waitForIdle()
        assertEquals(PosNavigationDestination.PROFIT, viewModel.currentDestination.value)
    }
}

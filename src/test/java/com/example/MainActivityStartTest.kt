/*
 * Starts MainActivity under Robolectric against a local licence-server stub and walks the licence
 * gate. The test waits for the stub's refusal of a trial, records the screen, checks that "Buy
 * License" opens the server's site, then tries activation and waits for the rejection message. The
 * stub's address has to be in shared preferences before the activity starts, so the server rule
 * wraps the compose rule.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.LicenseServerStub

/**
 * The app's start, as the README runs it: MainActivity under Robolectric against the licence-server
 * stand-in. Writes the texts of the first screen to target/start-screen.txt and, with native graphics,
 * the screen itself to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    private val server = object : ExternalResource() {
        lateinit var stub: LicenseServerStub
        // commit() writes synchronously, so the address is stored before the compose rule starts
        // the activity.
        override fun before() {
            stub = LicenseServerStub()
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("license_config", Context.MODE_PRIVATE)
                .edit().putString("server_url", stub.url).commit()
        }
        // Runs after the compose rule has finished, so the stub outlives the activity.
        override fun after() = stub.stop()
    }
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * With outerRule(server).around(composeRule), server.before runs first and server.after last,
     * wrapping the activity's whole life.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(composeRule)

    @Test
    fun startShowsTheLicenceGateWithTheStandInsRefusal() {
        // Polls the semantics tree until some node's text contains the refusal phrase, failing
        // after 10 seconds.
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodes(hasText("No trial is granted", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        composeRule.waitForIdle()
        saveScreen()

        // "Buy License" opens the licence server's site, as settings does: its address less "/api.php".
        composeRule.onNodeWithText("Buy License").performScrollTo().performClick()
        // Robolectric records started activities instead of launching them, so the intent can be
        // read back here.
        val opened = shadowOf(composeRule.activity).nextStartedActivity
        // Comparing action and URI as one pair reports both in a single failure message.
        assertEquals(Intent.ACTION_VIEW to server.stub.url.removeSuffix("/api.php"), opened.action to opened.dataString)

        composeRule.onNodeWithText("I Have a License Key").performScrollTo().performClick()
        composeRule.onNodeWithText("Activate License Now").performScrollTo().performClick()
        // This match is on the exact text, unlike the substring match above.
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodes(hasText("Activation rejected by server.")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun saveScreen() {
        val out = File("target").apply { mkdirs() }
        // Only native graphics draws pixels (x86: -Drobolectric.graphicsMode=NATIVE); the texts are written in any mode.
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") composeRule.activityRule.scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(out, "start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val texts = mutableListOf<String>()
        // A depth-first walk, parent texts before children's, over the unmerged tree so texts
        // inside merged nodes are still listed one by one.
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach { collect(it) }
        }
        collect(composeRule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        File(out, "start-screen.txt").writeText(texts.joinToString("\n") + "\n")
    }
}

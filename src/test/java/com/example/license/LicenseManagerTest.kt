/*
 * Runs LicenseManager against a LicenseServerStub, whose url is written into the license_config
 * preferences. The app's startup and activation closures are driven with Compose state holders, so
 * their effects can be read back. Each closure is invoked as a suspend call on the test's
 * coroutine scope, and the tests then read the state holders and call manager methods directly.
 */
package com.example.license

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivityMainAppContentClosure3x1x1
import com.example.MainActivityMainAppContentClosure5x1x1
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.LicenseServerStub

@RunWith(RobolectricTestRunner::class)
class LicenseManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = LicenseServerStub()
    private val manager = LicenseManager(context)
    /**
     * These four state holders are handed to the closures, which write checking, error, access and
     * banner into them for the assertions.
     */
    private val checking = mutableStateOf(false)
    private val error = mutableStateOf<String?>(null)
    private val access = mutableStateOf<AppAccessState>(AppAccessState.Locked)
    private val banner = mutableStateOf(false)

    @Before
    fun pointAtStub() {
        // commit writes synchronously, so the url is in place before any test body runs. The
        // manager is built before this step, so it has to read the url when it makes a request.
        context.getSharedPreferences("license_config", Context.MODE_PRIVATE).edit().putString("server_url", server.url).commit()
    }

    @After
    fun stopStub() = server.stop()

    private suspend fun CoroutineScope.startupCheck() =
        MainActivityMainAppContentClosure3x1x1(manager, checking, error, access, mutableIntStateOf(0), banner)(this)

    @Test
    fun freshInstallTrialIsRefusedAndStaysRefusedOffline() = runBlocking {
        startupCheck()
        assertEquals(AppAccessState.TrialExpired("No trial is granted to Inventory & POS."), access.value)
        // After the check ends, both the checking flag and the banner are cleared.
        assertFalse(checking.value || banner.value)
        assertNull(error.value)
        // A forced offline check still reports expiry with zero days left, so the refusal holds
        // without the server.
        assertEquals("Trial period has expired.", manager.checkTrial(forceOffline = true).message)
        assertEquals(0, manager.licenseInfo.trialDaysLeft)
    }

    @Test
    fun activationIsRefusedWithTheServersMessage() = runBlocking {
        MainActivityMainAppContentClosure5x1x1(manager, "RPOS-1234-ABCD", checking, error, access)(this)
        // The error shown is the server's own text for this key, and access stays Locked.
        assertEquals("License key RPOS-1234-ABCD is not valid.", error.value)
        assertEquals(AppAccessState.Locked, access.value)
        assertFalse(checking.value || manager.licenseInfo.isActivated)
        // The server names nothing for an empty key, so the code's own text stands.
        assertEquals("Activation rejected by server.", manager.activate("").exceptionOrNull()?.message)
    }

    @Test
    fun unreachableServerLeavesTheGateLocked() = runBlocking {
        // Stopping the server first makes every call below fail at the connection.
        server.stop()
        startupCheck()
        assertEquals("Connection failed. Please ensure internet access to complete one-time setup.", error.value)
        assertEquals(AppAccessState.Locked, access.value)
        assertTrue(manager.activate("RPOS-1234-ABCD").exceptionOrNull()!!.message!!.startsWith("Network Error: "))
        assertTrue(manager.testServerConnection().exceptionOrNull()!!.message!!.startsWith("Connection failed: "))
        assertTrue(manager.checkForUpdate() is UpdateCheckResult.Error)
    }

    @Test
    fun serverStatusUpdateCheckAndUnlink() = runBlocking {
        assertEquals("Licence server stand-in (REFUSING - v1)", manager.testServerConnection().getOrThrow())
        assertEquals(UpdateCheckResult.UpToDate, manager.checkForUpdate())
        // "1.10" beats "1.9" only if the parts compare as numbers, because as strings "1.10" sorts
        // first; 1.0.0 is not newer than APP_VERSION.
        assertTrue(manager.isNewerVersion("1.10", "1.9") && !manager.isNewerVersion("1.0.0", LicenseConfig.APP_VERSION))
        assertEquals("Device unlinked locally.", manager.deactivate().getOrThrow())
    }
}

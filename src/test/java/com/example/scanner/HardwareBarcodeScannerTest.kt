/*
 * Drives HardwareBarcodeScannerManager in two ways: key events fed to onKeyEvent as a keyboard
 * wedge, and bytes written into a Robolectric Bluetooth socket that the SPP connection reads. Each
 * test starts from a fresh singleton whose onBarcodeScanned callback appends every delivered code
 * and its source to scans, so the assertions compare that list. The SPP tests poll sppStatus and
 * connectedDeviceAddress against one deadline and idle the main looper while waiting for a scan.
 * They end a reader by closing the socket's input feeder and joining the private sppReaderJob.
 */
package com.example.scanner

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.os.Looper
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HardwareBarcodeScannerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var scanner: HardwareBarcodeScannerManager
    /**
     * Filled only by the callback set in newManager, in delivery order, so one list equality
     * checks both the code and the source of every scan.
     */
    private val scans = mutableListOf<Pair<String, ScanSource>>()

    @Before
    fun newManager() {
        // The singleton would otherwise keep the previous test's application.
        ReflectionHelpers.setStaticField(HardwareBarcodeScannerManager::class.java, "INSTANCE", null)
        scanner = HardwareBarcodeScannerManager.getInstance(app)
        scanner.onBarcodeScanned = { code, source -> scans += code to source }
        KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0).unicodeChar // loads the key map before keys are timed
    }

    /**
     * Returns what onKeyEvent returns; the tests expect true for an Enter that ends a fast burst
     * and false for one that does not.
     */
    private fun type(keyCode: Int) = scanner.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

    private fun typeDigits(code: String, pauseMs: Long = 0) = code.forEach {
        // Android key codes for 0 to 9 are consecutive, so '7' becomes KEYCODE_0 + 7; any
        // non-digit character would map to an unrelated key.
        type(KeyEvent.KEYCODE_0 + (it - '0'))
        Thread.sleep(pauseMs)
    }

    @Test
    fun wedgeBurstIsOneScanAndSlowTypingIsNot() {
        // No pause between keys, so all 13 digits arrive well inside the allowed interval and
        // count as one burst.
        typeDigits("4006381333931")
        assertTrue(type(KeyEvent.KEYCODE_ENTER))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("4006381333931" to ScanSource.HID_KEYBOARD_WEDGE), scans)
        // The event counts the 13 digits typed; the Enter key is not included.
        assertEquals(13, scanner.lastScannedEvent.value!!.characterCount)

        // With a 20 ms limit and 60 ms between keys, every gap is too long, so "123" is not
        // treated as a scan and scans stays at the single earlier entry.
        scanner.maxCharIntervalMs = 20
        typeDigits("123", pauseMs = 60)
        assertFalse(type(KeyEvent.KEYCODE_ENTER))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, scans.size)
    }

    @Test
    fun sppScannerConnectsSendsCodeAndDisconnects() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        val address = "00:11:22:33:44:66"
        // Created before connectSpp so that the manager's connection to this address receives this
        // socket and the test can feed its input.
        val socket = ShadowBluetoothDevice.newInstance(address).createRfcommSocketToServiceRecord(HardwareBarcodeScannerManager.SPP_UUID)

        scanner.connectSpp(address, "Netum C750")
        // One 5 s deadline is shared by both waits below, so the whole connect-and-scan path must
        // finish within it.
        val deadline = System.currentTimeMillis() + 5000
        while (scanner.sppStatus.value != SppConnectionStatus.CONNECTED && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(address, scanner.connectedDeviceAddress.value)

        // The CR LF terminator ends the code; the assertion below expects only the 13 digits,
        // without line-end characters.
        shadowOf(socket).inputStreamFeeder.write("8901234567894\r\n".toByteArray())
        while (scans.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            // Idling the main looper on each turn lets the scan callback run, since the loop would
            // otherwise never see scans filled.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("8901234567894" to ScanSource.BLUETOOTH_SPP), scans)

        // The job is read before disconnecting so the test can join it afterwards and check the
        // status only once the reader has stopped.
        val reader = ReflectionHelpers.getField<Job>(scanner, "sppReaderJob")
        scanner.disconnectSpp()
        // Closing the feeder ends the reader's blocking read; without it, the join below could
        // wait indefinitely.
        shadowOf(socket).inputStreamFeeder.close()
        runBlocking { reader.join() }
        assertEquals(SppConnectionStatus.DISCONNECTED, scanner.sppStatus.value)
        assertNull(scanner.connectedDeviceAddress.value)
    }

    @Test
    fun switchingSppScannersKeepsTheNewConnection() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        // A factory rather than a value, because after the static socket is cleared the next call
        // creates a separate socket for the second scanner.
        val newSocket = { ShadowBluetoothDevice.newInstance("00:11:22:33:44:66").createRfcommSocketToServiceRecord(HardwareBarcodeScannerManager.SPP_UUID) }
        val first = newSocket()
        val deadline = System.currentTimeMillis() + 5000
        scanner.connectSpp("00:11:22:33:44:66")
        while (scanner.sppStatus.value != SppConnectionStatus.CONNECTED && System.currentTimeMillis() < deadline) Thread.sleep(10)
        val firstReader = ReflectionHelpers.getField<Job>(scanner, "sppReaderJob")
        // Robolectric hands every device one shared socket; the second scanner gets a new one.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
        val second = newSocket()

        scanner.connectSpp("00:11:22:33:44:77")
        // Waits on the address rather than the status, because the status can still read CONNECTED
        // from the first scanner.
        while (scanner.connectedDeviceAddress.value == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // The first scanner's reader ends only now, after the second connection is up.
        shadowOf(first).inputStreamFeeder.close()
        runBlocking { firstReader.join() }
        // The old reader has ended after the switch, yet status and address must still describe
        // the second scanner.
        assertEquals(SppConnectionStatus.CONNECTED, scanner.sppStatus.value)
        assertEquals("00:11:22:33:44:77", scanner.connectedDeviceAddress.value)

        // A bare LF terminator is expected to end the code as well as CR LF does.
        shadowOf(second).inputStreamFeeder.write("8901234567894\n".toByteArray())
        while (scans.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("8901234567894" to ScanSource.BLUETOOTH_SPP), scans)
    }
}

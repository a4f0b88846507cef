package com.example.scanner

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.input.InputManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent

import androidx.core.content.ContextCompat

import com.example.util.BarcodeBeepHelper

import java.io.InputStream
import java.util.UUID

import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Centralized Bluetooth Barcode Scanner & Hardware Scan Manager.
 * Consolidates:
 * 1. Physical Bluetooth Classic SPP discovery & pairing
 * 2. Serial Port Profile (SPP) Bluetooth stream connection & reading
 * 3. Hardware Keyboard Scanner detection & High-speed typing burst detection (HID wedge)
 * 4. Safe feedback triggers (vibration / beeps)
 */
class HardwareBarcodeScannerManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "HardwareScanner"
        // Standard Serial Port Profile (SPP) UUID used by Bluetooth barcode scanners
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        @Volatile
        private var INSTANCE: HardwareBarcodeScannerManager? = null

        fun getInstance(context: Context): HardwareBarcodeScannerManager {
            return INSTANCE ?: synchronized(this) {
                // The application context is kept so the singleton never holds an Activity.
                INSTANCE ?: HardwareBarcodeScannerManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * SupervisorJob keeps one failed reader coroutine from cancelling the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val mainHandler = Handler(Looper.getMainLooper())

    private val bluetoothManager: BluetoothManager? by lazy {
        context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    }
    private val bluetoothAdapter: BluetoothAdapter? by lazy {
        bluetoothManager?.adapter
    }

    // --- State Flows for UI Observation ---
    private val _sppStatus = MutableStateFlow(SppConnectionStatus.DISCONNECTED)
    val sppStatus: StateFlow<SppConnectionStatus> = _sppStatus.asStateFlow()

    private val _connectedDeviceName = MutableStateFlow<String?>(null)
    val connectedDeviceName: StateFlow<String?> = _connectedDeviceName.asStateFlow()

    private val _connectedDeviceAddress = MutableStateFlow<String?>(null)
    val connectedDeviceAddress: StateFlow<String?> = _connectedDeviceAddress.asStateFlow()

    private val _statusMessage = MutableStateFlow("Ready for external scanners")
    val statusMessage: StateFlow<String> = _statusMessage.asStateFlow()

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    private val _discoveredDevices = MutableStateFlow<List<DiscoveredScannerDevice>>(emptyList())
    val discoveredDevices: StateFlow<List<DiscoveredScannerDevice>> = _discoveredDevices.asStateFlow()

    private val _isPhysicalKeyboardAttached = MutableStateFlow(false)
    val isPhysicalKeyboardAttached: StateFlow<Boolean> = _isPhysicalKeyboardAttached.asStateFlow()

    private val _attachedDeviceNames = MutableStateFlow<List<String>>(emptyList())
    val attachedDeviceNames: StateFlow<List<String>> = _attachedDeviceNames.asStateFlow()

    private val _lastScannedEvent = MutableStateFlow<ScannedBarcodeEvent?>(null)
    val lastScannedEvent: StateFlow<ScannedBarcodeEvent?> = _lastScannedEvent.asStateFlow()

    // Callback listener for App-wide barcode events
    var onBarcodeScanned: ((String, ScanSource) -> Unit)? = null

    // Feedback settings
    var isBeepEnabled = true
    var isVibrationEnabled = true
    /**
     * Also governs the buffer reset: gaps over twice this value restart the burst.
     */
    var maxCharIntervalMs = 120L // Keyboard wedge scanner: max delta between characters for injection detection
    var autoAddToCart = true

    // --- Hardware Keyboard Tracking State ---
    private val hidBuffer = StringBuilder()
    private var lastKeyTimeMs = 0L
    private var burstStartTimeMs = 0L
    private var lastProcessedCode = ""
    private var lastProcessedTimeMs = 0L

    private var sppSocket: BluetoothSocket? = null
    private var sppReaderJob: Job? = null
    private var discoveryReceiver: BroadcastReceiver? = null

    init {
        // Query active physical input devices at startup
        refreshAttachedDevices()

        // Listen to input device connected/disconnected status dynamically
        registerInputDeviceListener()
    }

    /**
     * Check if BLUETOOTH_CONNECT and BLUETOOTH_SCAN permissions are granted (for Android 12+)
     */
    fun hasBluetoothPermission(): Boolean {
        // Below Android 12 the legacy Bluetooth permissions are granted at install, so no runtime
        // check is made.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == android.content.pm.PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * Starts a full discovery search for unpaired & paired Bluetooth devices.
     * Returns true if discovery was initiated successfully.
     */
    @SuppressLint("MissingPermission")
    fun startDiscovery(): Boolean {
        val adapter = bluetoothAdapter ?: run {
            _statusMessage.value = "Bluetooth adapter unavailable"
            return false
        }

        if (!adapter.isEnabled) {
            _statusMessage.value = "Please turn ON Bluetooth to search for scanners"
            return false
        }

        if (!hasBluetoothPermission()) {
            _statusMessage.value = "Bluetooth permissions required to search"
            return false
        }

        // Cancel any active discovery first
        stopDiscovery()

        _discoveredDevices.value = emptyList()
        _isSearching.value = true
        _statusMessage.value = "Searching for nearby Bluetooth scanners..."

        // Register Discovery receiver
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        }

        discoveryReceiver = object : BroadcastReceiver() {
            @SuppressLint("MissingPermission")
            override fun onReceive(ctx: Context?, intent: Intent?) {
                when (intent?.action) {
                    BluetoothDevice.ACTION_FOUND -> {
                        val deviceObj = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                        }
                        deviceObj?.let { dev ->
                            val address = dev.address ?: return@let
                            // Reading the name can throw SecurityException when the connect
                            // permission is missing; the address is still usable.
                            val name = try {
                                dev.name ?: "Unknown Bluetooth Device"
                            } catch (e: SecurityException) {
                                "Unknown Bluetooth Device"
                            }

                            val isLikelyScanner = isLikelyBarcodeScannerName(name)
                            val scannerDevice = DiscoveredScannerDevice(
                                address,
                                name = name,
                                isLikelyScanner = isLikelyScanner,
                                device = dev
                            )

                            // Update list keyed by device id, replacing any earlier entry for this address
                            _discoveredDevices.update { listVal ->
                                val byId = listVal.associateBy { it.id }.toMutableMap()
                                // Rebuilding the map keyed by address means a device reported more
                                // than once replaces its earlier entry instead of duplicating it.
                                byId[address] = scannerDevice
                                // Likely scanners sort first, then alphabetically by name.
                                byId.values.sortedWith(
                                    compareByDescending<DiscoveredScannerDevice> { it.isLikelyScanner }
                                        .thenBy { it.name }
                                )
                            }
                        }
                    }
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        refreshAttachedDevices()
                    }
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                        _isSearching.value = false
                        // Counts every device found, not only likely scanners.
                        _statusMessage.value = if (_discoveredDevices.value.isEmpty()) {
                            "Search completed. No new scanners detected nearby."
                        } else {
                            "Search completed. Found ${_discoveredDevices.value.size} device(s)."
                        }
                    }
                }
            }
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(discoveryReceiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(discoveryReceiver, filter)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error registering discovery receiver: ${e.message}")
        }

        return try {
            // A refused start sends no finish broadcast, so the search is ended here.
            adapter.startDiscovery().also { started ->
                if (!started) {
                    stopDiscovery()
                    _statusMessage.value = "Could not start Bluetooth search"
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start discovery", e)
            // The receiver stays registered after a failed start until the next stopDiscovery
            // call.
            _isSearching.value = false
            false
        }
    }

    /**
     * Stops discovery searches and safely unregisters receivers
     */
    @SuppressLint("MissingPermission")
    fun stopDiscovery() {
        try {
            bluetoothAdapter?.cancelDiscovery()
        } catch (e: Throwable) {
            // Ignore safely
        }
        discoveryReceiver?.let { receiver ->
            try {
                context.unregisterReceiver(receiver)
            } catch (e: Throwable) {
                // Safely ignore if already unregistered
            }
            discoveryReceiver = null
        }
        _isSearching.value = false
    }

    /**
     * Initiates programmatic PAIRING/BONDING with an unpaired Bluetooth device
     */
    @SuppressLint("MissingPermission")
    fun pairDevice(device: BluetoothDevice): Boolean {
        return try {
            // Only unbonded devices start a bond; bonding or already bonded devices report true
            // without a new request.
            if (device.bondState == BluetoothDevice.BOND_NONE) {
                _statusMessage.value = "Pairing with ${device.name ?: device.address}..."
                device.createBond()
            } else {
                true // Already bonded
            }
        } catch (e: Exception) {
            Log.e(TAG, "Pairing initiation failed", e)
            false
        }
    }

    /**
     * Retrieves currently paired (bonded) Bluetooth devices, likely scanners first
     */
    @SuppressLint("MissingPermission")
    fun getPairedBluetoothScanners(): List<DiscoveredScannerDevice> {
        val adapter = bluetoothAdapter ?: return emptyList()
        if (!hasBluetoothPermission()) return emptyList()

        return try {
            val bondedDevices = adapter.bondedDevices ?: return emptyList()
            bondedDevices.map { device ->
                val devName = device.name ?: "Unknown Bluetooth Device"
                DiscoveredScannerDevice(
                    device.address,
                    name = devName,
                    isLikelyScanner = isLikelyBarcodeScannerName(devName),
                    device = device
                )
            }.sortedByDescending { it.isLikelyScanner }
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching bonded devices", e)
            emptyList()
        }
    }

    /**
     * Determines if a given Bluetooth device name is likely a barcode/handheld scanner.
     * Includes brands such as Netum, Eyoyo, Inateck, Honeywell, Zebra, Datalogic, Symcode, Nadamoo, Socket, etc.
     */
    private fun isLikelyBarcodeScannerName(name: String): Boolean {
        val lower = name.lowercase()
        // Matching is by case-insensitive substring, so short tokens such as "pos" or "qr" also
        // match unrelated names containing them.
        return lower.contains("scanner") ||
                lower.contains("barcode") ||
                lower.contains("netum") ||
                lower.contains("eyoyo") ||
                lower.contains("inateck") ||
                lower.contains("tera") ||
                lower.contains("symcode") ||
                lower.contains("zebra") ||
                lower.contains("honeywell") ||
                lower.contains("datalogic") ||
                lower.contains("nadamoo") ||
                lower.contains("socket") ||
                lower.contains("cs4070") ||
                lower.contains("cs60") ||
                lower.contains("c750") ||
                lower.contains("e800") ||
                lower.contains("hw0002") ||
                lower.contains("pos") ||
                lower.contains("reader") ||
                lower.contains("qr")
    }

    // ==========================================
    // BLUETOOTH CLASSIC SPP CONNECTION LOGIC
    // ==========================================

    /**
     * Connects to a paired Bluetooth scanner via SPP Serial socket protocol.
     * Runs read loop background coroutine, filtering barcode data by newline terminators.
     */
    @SuppressLint("MissingPermission")
    fun connectSpp(deviceAddress: String, deviceName: String? = null) {
        // Any earlier reader job and socket are torn down first, so only one SPP connection is
        // ever held.
        disconnectSpp() // Clear previous socket if any

        val adapter = bluetoothAdapter ?: run {
            _statusMessage.value = "Bluetooth adapter unavailable"
            _sppStatus.value = SppConnectionStatus.ERROR
            return
        }

        if (!hasBluetoothPermission()) {
            _statusMessage.value = "Bluetooth permission not granted"
            _sppStatus.value = SppConnectionStatus.ERROR
            return
        }

        sppReaderJob = scope.launch {
            _sppStatus.value = SppConnectionStatus.CONNECTING
            _statusMessage.value = "Connecting to ${deviceName ?: deviceAddress}..."

            try {
                val device = adapter.getRemoteDevice(deviceAddress)
                // Cancel active discovery before connecting
                try {
                    // Discovery is cancelled before connecting because an active inquiry slows or
                    // breaks RFCOMM connections.
                    adapter.cancelDiscovery()
                } catch (e: Throwable) {
                    // Safely ignore
                }

                // Create standard Serial Port Profile (SPP) socket
                val socket = device.createRfcommSocketToServiceRecord(SPP_UUID)

                // Stored before connecting, so a failed connect or a disconnectSpp call during
                // the attempt closes it.
                sppSocket = socket
                // Blocking call, run on IO coroutine context
                socket.connect()

                val connectedName = deviceName ?: try {
                    device.name ?: deviceAddress
                } catch (e: Throwable) {
                    deviceAddress
                }

                _sppStatus.value = SppConnectionStatus.CONNECTED
                _connectedDeviceName.value = connectedName
                _connectedDeviceAddress.value = deviceAddress
                _statusMessage.value = "Connected to ${connectedName} via SPP"

                // Start reading loop
                val input = socket.inputStream
                readSppStream(input)

            } catch (e: Exception) {
                // A cancellation by disconnectSpp is no failure; that call has already set the status.
                if (!isActive) return@launch
                Log.e(TAG, "SPP connection failed", e)
                _sppStatus.value = SppConnectionStatus.ERROR
                _statusMessage.value = "Connection failed: ${e.localizedMessage ?: "Unknown error"}"
                // Because the status is already ERROR, disconnectSpp keeps it instead of resetting
                // to DISCONNECTED, so the UI still shows the failure.
                disconnectSpp()
            }
        }
    }

    /**
     * Reads incoming bytes from SPP input stream, buffering until carriage return, newline or ETX is received.
     */
    private suspend fun readSppStream(input: InputStream) {
        withContext(Dispatchers.IO) {
            val buffer = ByteArray(1024)
            val barcodeBuilder = StringBuilder()
            var scanStartTime = System.currentTimeMillis()

            try {
                while (isActive && sppSocket?.isConnected == true) {
                    val bytesRead = input.read(buffer)
                    // A return of -1 means the stream ended, which leaves the loop and disconnects
                    // through the finally block.
                    if (bytesRead <= 0) break

                    val scanEndTime = System.currentTimeMillis()
                    // Timing starts at the read that delivers the first byte of a new code, so the
                    // duration covers all reads until its terminator. A code arriving in a single
                    // read reports 0 ms.
                    if (barcodeBuilder.isEmpty()) {
                        scanStartTime = scanEndTime
                    }

                    // Each read is decoded separately, so a multi-byte UTF-8 character split
                    // across two reads decodes as replacement characters.
                    val dataStr = String(buffer, 0, bytesRead, Charsets.UTF_8)
                    for (char in dataStr) {
                        // CR, LF and ETX each end a code; a CRLF pair yields one code because the
                        // empty second code is dropped.
                        if (char == '\r' || char == '\n' || char == '\u0003' /* ETX */) {
                            val code = barcodeBuilder.toString().trim()
                            barcodeBuilder.clear()
                            if (code.isNotEmpty()) {
                                dispatchBarcode(code, ScanSource.BLUETOOTH_SPP, scanEndTime - scanStartTime)
                            }
                        } else if (!char.isISOControl()) {
                            barcodeBuilder.append(char)
                        }
                    }
                }
            } catch (e: Exception) {
                // When the coroutine was cancelled by disconnectSpp, the status is left to that
                // call instead of being overwritten here.
                if (isActive) {
                    Log.w(TAG, "SPP stream disconnected: ${e.message}")
                    _sppStatus.value = SppConnectionStatus.DISCONNECTED
                    _statusMessage.value = "Disconnected from Bluetooth scanner"
                }
            } finally {
                // Runs on every exit path, including a normal end of stream, so the socket is
                // closed and state cleared. A reader cancelled by disconnectSpp (which connectSpp
                // also calls) leaves that to the call, or it would close the next connection.
                if (isActive) disconnectSpp()
            }
        }
    }

    /**
     * Disconnects the Bluetooth SPP socket and resets the connection state
     */
    fun disconnectSpp() {
        try {
            // Cancelling the job does not interrupt a blocking read; closing the socket below is
            // what makes the read throw and the loop end.
            sppReaderJob?.cancel()
            sppReaderJob = null

            sppSocket?.close()
            sppSocket = null
        } catch (e: Exception) {
            Log.e(TAG, "Error closing SPP socket", e)
        } finally {
            // ERROR is sticky through a disconnect; only a later connect attempt moves the status
            // on.
            if (_sppStatus.value != SppConnectionStatus.ERROR) {
                _sppStatus.value = SppConnectionStatus.DISCONNECTED
            }
            _connectedDeviceName.value = null
            _connectedDeviceAddress.value = null
        }
    }

    // ==========================================
    // HARDWARE KEYBOARD WEDGE KEY EVENT LOGIC
    // ==========================================

    /**
     * Processes incoming hardware KeyEvents.
     * Buffers rapid character input to separate human typing from hardware scan inputs.
     * Returns true if the event was consumed as a scanner burst, false otherwise.
     */
    fun onKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events are counted; key-up would otherwise double every character and
        // reset the timing.
        if (event.action != KeyEvent.ACTION_DOWN) return false

        val currentTime = System.currentTimeMillis()
        val keyCode = event.keyCode

        // Check for terminator keys: Enter / Tab / Numpad Enter
        val isTerminator = keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_TAB ||
                keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER

        if (isTerminator) {
            if (hidBuffer.isNotEmpty()) {
                val scanDuration = currentTime - burstStartTimeMs
                // Average per-character gap over the whole burst, measured from the first buffered
                // key to the terminator. Example: 12 characters over 600 ms gives 50 ms, under the
                // 120 ms default, so it counts as rapid.
                val avgIntervalMs = scanDuration / hidBuffer.length

                val isFromScannerDevice = isScannerDevice(event.device)
                // At least two characters are required, so one key followed by Enter is never
                // treated as a scan by speed alone.
                val isRapidEnough = hidBuffer.length >= 2 && avgIntervalMs <= maxCharIntervalMs

                // If from a device identified as an external scanner OR extremely fast relative to keystrokes
                if (isFromScannerDevice || isRapidEnough) {
                    val code = hidBuffer.toString().trim()
                    hidBuffer.clear()

                    if (code.isNotEmpty()) {
                        // Avoid duplicate processing within 400ms
                        if (code != lastProcessedCode || currentTime - lastProcessedTimeMs > 400L) {
                            lastProcessedCode = code
                            lastProcessedTimeMs = currentTime
                            dispatchBarcode(code, ScanSource.HID_KEYBOARD_WEDGE, scanDuration)
                        }
                        // Returning true consumes the terminator so the focused view does not also
                        // receive Enter or Tab after a scan.
                        return true
                    }
                }
            }
            // A terminator that did not complete a scan always empties the buffer and is passed
            // through unconsumed, so normal Enter and Tab keep working.
            hidBuffer.clear()
            return false
        }

        // Collect characters
        val unicodeChar = event.unicodeChar
        // Zero means the key produces no character (modifiers, arrows); such keys neither extend
        // nor reset the buffer.
        if (unicodeChar > 0) {
            val char = unicodeChar.toChar()

            // Manage burst window state: if interval too large relative to burst, restart buffer
            if (hidBuffer.isNotEmpty() && (currentTime - lastKeyTimeMs) > (maxCharIntervalMs * 2)) {
                hidBuffer.clear()
            }

            // Control characters reset the buffer through the gap check above but are never
            // appended.
            if (!char.isISOControl()) {
                if (hidBuffer.isEmpty()) {
                    // The burst start is taken from the first printable character, which is what
                    // the average interval is measured against.
                    burstStartTimeMs = currentTime
                }
                hidBuffer.append(char)
                lastKeyTimeMs = currentTime
            }
        }
        return false
    }

    /**
     * Determines if the given InputDevice is an external barcode scanner wedge device
     */
    private fun isScannerDevice(device: InputDevice?): Boolean {
        // Virtual devices, such as the soft keyboard, are never treated as scanners, and a null
        // device falls back to the speed rule alone.
        if (device == null || device.isVirtual) return false
        val name = device.name?.lowercase() ?: ""
        return isLikelyBarcodeScannerName(name)
    }

    /**
     * Broadcasts valid barcode to all observers
     */
    private fun dispatchBarcode(code: String, source: ScanSource, durationMs: Long) {
        val event = ScannedBarcodeEvent(
            code = code,
            timestamp = System.currentTimeMillis(),
            source = source,
            characterCount = code.length,
            durationMs = durationMs
        )

        // Publish the event and trigger haptic/auditory feedback
        _lastScannedEvent.value = event
        // Feedback runs on the calling thread, which is the IO dispatcher for SPP scans.
        triggerFeedback()

        // Post callback back to listener instance
        mainHandler.post {
            onBarcodeScanned?.invoke(code, source)
        }
    }

    /**
     * Plays a beep if enabled, otherwise vibrates if vibration is enabled
     */
    fun triggerFeedback() {
        // Beep and vibration are exclusive: vibration is used only when beeping is turned off.
        if (isBeepEnabled) {
            BarcodeBeepHelper.playBeep(context)
        } else if (isVibrationEnabled) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                    vm?.defaultVibrator?.vibrate(
                        VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE)
                    )
                } else {
                    @Suppress("DEPRECATION")
                    val v = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v?.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        @Suppress("DEPRECATION")
                        v?.vibrate(100L)
                    }
                }
            } catch (e: Throwable) {
                Log.w(TAG, "Vibration feedback failed: ${e.message}")
            }
        }
    }

    /**
     * Polls currently active input devices attached to the phone, identifying physical
     * keyboards (including Bluetooth scanners) which are usually active for Wedge input.
     */
    fun refreshAttachedDevices() {
        try {
            val names = mutableListOf<String>()
            val deviceIds = InputDevice.getDeviceIds()
            for (id in deviceIds) {
                val dev = InputDevice.getDevice(id)
                if (dev != null && !dev.isVirtual) {
                    // Keep non-virtual devices with a keyboard source and an alphabetic keyboard
                    if ((dev.sources and InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD &&
                        dev.keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC
                    ) {
                        names.add(dev.name ?: "External Keyboard/Scanner")
                    }
                }
            }
            // The list is replaced wholesale on every refresh, so removed devices disappear.
            _attachedDeviceNames.value = names
            _isPhysicalKeyboardAttached.value = names.isNotEmpty()
        } catch (e: Exception) {
            Log.e(TAG, "Error querying attached input devices", e)
        }
    }

    private fun registerInputDeviceListener() {
        try {
            val inputManager = context.getSystemService(Context.INPUT_SERVICE) as? InputManager
            inputManager?.registerInputDeviceListener(object : InputManager.InputDeviceListener {
                override fun onInputDeviceAdded(deviceId: Int) {
                    refreshAttachedDevices()
                }

                override fun onInputDeviceRemoved(deviceId: Int) {
                    refreshAttachedDevices()
                }

                override fun onInputDeviceChanged(deviceId: Int) {
                    refreshAttachedDevices()
                }
            }, mainHandler)
        } catch (e: Exception) {
            Log.w(TAG, "Could not register InputDeviceListener", e)
        }
    }

    /**
     * Dispatches a simulated test scan
     */
    fun simulateTestScan(code: String) {
        // The fixed 45 ms duration is reported as the scan time for simulated scans.
        dispatchBarcode(code, ScanSource.MANUAL_DIAGNOSTIC, 45L)
    }
}

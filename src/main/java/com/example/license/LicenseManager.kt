/*
 * Keeps a device's license and trial state in one private SharedPreferences store and syncs it
 * with a JSON license server over HTTP POST. Activation, verification, deactivation and the trial
 * check each post an action payload through postJson and write the server's answer into that
 * store, while properties such as isActivated, tier and licenseInfo read it back. verify falls
 * back to verifyOfflineToken, which checks an HMAC-signed token cached by activate, and checkTrial
 * falls back to checkLocalTrialStatus, which works from stored trial epochs. Updates run
 * checkForUpdate, then downloadUpdateApk, then installApk, with the URL and File passed between
 * them. Network methods switch to Dispatchers.IO and mostly return failures as values instead of
 * throwing.
 */
package com.example.license

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

class LicenseManager(private val context: Context) {
    /**
     * Every property and method shares this single store. Keys written by activate and verify are
     * cleared by clearLocalActivation, while the trial keys persist across deactivation.
     */
    private val prefs = context.getSharedPreferences("app_license_vault", Context.MODE_PRIVATE)

    /**
     * Retrieves the Android ID, or a persistent fallback UUID when it is unusable
     */
    val deviceId: String
        get() {
            // A generated fallback UUID is written once and read back on later calls, so the same
            // ID is sent to the server every time. The first call on such a device performs the
            // write.
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // If the ID is missing or the known shared default value
            if (androidId.isNullOrBlank() || androidId == "9774d56d682e549c") {
                // Return a persistent device UUID stored in preferences
                val cachedUuid = prefs.getString("fallback_device_uuid", null)
                if (!cachedUuid.isNullOrBlank()) return cachedUuid
                // apply() writes to disk asynchronously, but the in-memory preferences update at
                // once, so a second read in the same process already sees this UUID.
                val newUuid = java.util.UUID.randomUUID().toString()
                prefs.edit().putString("fallback_device_uuid", newUuid).apply()
                return newUuid
            }
            return androidId
        }

    /**
     * Retrieves the hardware model string
     */
    val deviceModel: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // The result is capped at 90 characters, so a short value such as "Acme X1 (Android
            // 14)" passes through unchanged.
            return "$manufacturer $model (Android ${Build.VERSION.RELEASE})".take(90)
        }

    /**
     * Set true only by a successful activate. It is set false by verify, verifyOfflineToken and
     * clearLocalActivation.
     */
    val isActivated: Boolean
        get() = prefs.getBoolean("is_activated", false)

    val savedKey: String?
        get() = prefs.getString("license_key", null)

    /**
     * Falls back to FREE both when the key is absent and when a null was stored.
     */
    val tier: String
        get() = prefs.getString("tier", "FREE") ?: "FREE"

    val expiresAt: String
        get() = prefs.getString("expires_at", "Lifetime") ?: "Lifetime"

    val customerName: String
        get() = prefs.getString("customer_name", "") ?: ""

    /**
     * Only a successful online checkTrial response sets this flag, which is why
     * checkLocalTrialStatus cannot start a trial offline.
     */
    val isTrialInitialized: Boolean
        get() = prefs.getBoolean("trial_initialized", false)

    /**
     * Retrieves current active dynamic server URL
     */
    fun getServerUrl(): String {
        return LicenseConfig.getServerUrl(context)
    }

    /**
     * Retrieves current cached license info
     */
    val licenseInfo: LicenseInfo get() {
        // When the device is not activated, the tier and expiry shown come from the trial instead
        // of the stored license. The days-left value is whatever the last trial check cached, and
        // it is 0 before any check has run. Reading deviceId here can create the fallback UUID.
        val activated = isActivated
        val currentTrialDays = prefs.getInt("cached_trial_days", 0)
        return LicenseInfo(
            isActivated = activated,
            key = savedKey,
            tier = if (activated) tier else "7-DAY TRIAL",
            customerName = customerName,
            expiresAt = if (activated) expiresAt else getTrialExpiresDateString(),
            deviceId = deviceId,
            deviceModel = deviceModel,
            isTrial = !activated,
            trialDaysLeft = currentTrialDays
        )
    }

    private fun getTrialExpiresDateString(): String {
        val expiresEpoch = prefs.getLong("trial_expires_epoch", 0L)
        // An expiry of 0 means no online trial check has stored one yet.
        if (expiresEpoch <= 0L) return "Not Started"
        // The date is formatted in the device's default time zone and locale.
        val format = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
        return format.format(java.util.Date(expiresEpoch))
    }

    /**
     * Test server connection health
     */
    suspend fun testServerConnection(): Result<String> = withContext(Dispatchers.IO) {
        try {
            val payload = JSONObject().apply {
                put("action", "status")
            }
            // postJson also returns error-status bodies, so a non-2xx reply is parsed here. An
            // empty JSON object yields "License Server (ONLINE - v)" from the defaults.
            val responseText = postJson(getServerUrl(), payload)
            val json = JSONObject(responseText)
            val service = json.optString("service", "License Server")
            val status = json.optString("status", "ONLINE")
            val version = json.optString("version", "")
            Result.success("$service ($status - v$version)")
        } catch (e: Exception) {
            // Any failure, including a body that is not JSON, is wrapped with this prefix.
            Result.failure(Exception("Connection failed: ${e.message}"))
        }
    }

    /**
     * Activate or bind device to a license key
     */
    suspend fun activate(key: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val payload = JSONObject().apply {
                put("action", "activate")
                put("app_slug", "rpos")
                put("license_key", key)
                put("device_id", deviceId)
                put("device_model", deviceModel)
            }

            val responseText = postJson(getServerUrl(), payload)
            val json = JSONObject(responseText)
            // Activation counts only when the server sends success set to true. Any other reply
            // becomes a failure carrying the server's message.
            if (json.optBoolean("success", false)) {
                val grantedTier = json.optString("tier", "PRO")
                val grantedExpiry = json.optString("expires_at", "Lifetime")
                val grantedName = json.optString("customer_name", "")
                val responseToken = json.optString("token", "")

                // All license fields go into one editor, so they are applied together. The token
                // is stored for verifyOfflineToken to check later.
                prefs.edit().apply {
                    putBoolean("is_activated", true)
                    putString("license_key", key)
                    putString("tier", grantedTier)
                    putString("expires_at", grantedExpiry)
                    putString("customer_name", grantedName)
                    putString("token", responseToken)
                    putLong("license_activated_at", System.currentTimeMillis())
                    apply()
                }
                Result.success(json.optString("message", "License activated successfully!"))
            } else {
                Result.failure(Exception(json.optString("message", "Activation rejected by server.")))
            }
        } catch (e: Exception) {
            // JSON parse errors are also reported under this network label.
            Result.failure(Exception("Network Error: ${e.message}"))
        }
    }

    /**
     * Verifies saved activation online or offline with the token cache
     */
    suspend fun verify(): Boolean = withContext(Dispatchers.IO) {
        // Without a saved key, this returns false and no request is made.
        val key = savedKey ?: return@withContext false
        try {
            val payload = JSONObject().apply {
                put("action", "verify")
                put("app_slug", "rpos")
                put("license_key", key)
                put("device_id", deviceId)
            }

            val responseText = postJson(getServerUrl(), payload)
            val json = JSONObject(responseText)
            return@withContext if (json.optBoolean("success", false)) {
                val status = json.optString("status", "ACTIVE")
                // A missing status defaults to ACTIVE. Tier and expiry are refreshed from the
                // server, and the current stored values are kept for any field it omits.
                if (status.equals("ACTIVE", ignoreCase = true)) {
                    val serverTier = json.optString("tier", tier)
                    val serverExpiry = json.optString("expires_at", expiresAt)
                    
                    prefs.edit().apply {
                        putString("tier", serverTier)
                        putString("expires_at", serverExpiry)
                        putLong("last_server_verify_epoch", System.currentTimeMillis())
                        apply()
                    }
                    true
                } else {
                    // Any status other than ACTIVE
                    prefs.edit().putBoolean("is_activated", false).apply()
                    // Deactivation here only flips the flag. The key and token stay stored, so
                    // verify can still run against them later.
                    false
                }
            } else {
                // Only these four statuses clear activation. Any other status, including an empty
                // one, defers to the cached token.
                val status = json.optString("status", "")
                // If server returns an explicit rejecting status, reject activation
                if (status.equals("UNBOUND", ignoreCase = true) ||
                    status.equals("EXPIRED", ignoreCase = true) ||
                    status.equals("SUSPENDED", ignoreCase = true) ||
                    status.equals("REVOKED", ignoreCase = true)) {
                    prefs.edit().putBoolean("is_activated", false).apply()
                    false
                } else {
                    // Success flag is false without a rejecting status; fall back to the offline token
                    verifyOfflineToken()
                }
            }
        } catch (e: Exception) {
            // Request failed - check cached token signature offline
            return@withContext verifyOfflineToken()
        }
    }

    /**
     * Checks if local token signature is authentic offline
     */
    fun verifyOfflineToken(): Boolean {
        // An unactivated device fails immediately, before any token parsing.
        if (!isActivated) return false
        val cachedToken = prefs.getString("token", null)
        if (cachedToken.isNullOrBlank()) {
            // Keep them activated if they were previously bound (grace passthrough)
            return true
        }

        return try {
            // The token is Base64 of a JSON object holding a payload string and its signature. The
            // signature is compared, ignoring case, against the lowercase hex HMAC-SHA256 that
            // hmacSha256 computes over the payload.
            val decoded = String(android.util.Base64.decode(cachedToken, android.util.Base64.DEFAULT))
            val jsonToken = JSONObject(decoded)
            val payloadString = jsonToken.optString("payload", "")
            val signature = jsonToken.optString("sig", "")

            if (payloadString.isBlank() || signature.isBlank()) return false

            val expectedSignature = hmacSha256(payloadString, "YOUR_HMAC_SECRET")
            if (expectedSignature.equals(signature, ignoreCase = true)) {
                // Pipe-separated parts: [1] device id, [3] expiry, [4] product slug
                val parts = payloadString.split("|")
                if (parts.size >= 5) {
                    val tokenDeviceId = parts[1]
                    val tokenExpiry = parts[3]
                    val tokenProduct = parts[4]
                    
                    // A token issued for another device ID is refused, but activation is not
                    // cleared in this case.
                    if (tokenDeviceId != deviceId) return false
                    if (tokenProduct != "rpos" && tokenProduct != "gymfuel") return false
                    
                    // Verify expiry
                    if (!tokenExpiry.equals("LIFETIME", ignoreCase = true) && !tokenExpiry.equals("Lifetime", ignoreCase = true)) {
                        // The expiry parses as midnight at the start of that day in local time, so
                        // the token counts as expired from the first moment of its expiry date
                        // onward.
                        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                        val expiryDate = sdf.parse(tokenExpiry)
                        if (expiryDate != null && expiryDate.before(java.util.Date())) {
                            // Expired
                            prefs.edit().putBoolean("is_activated", false).apply()
                            return false
                        }
                    }
                }
                true
            } else {
                false
            }
        } catch (e: Exception) {
            // A token that fails to decode or parse returns the stored flag instead of
            // deactivating.
            isActivated
        }
    }

    /**
     * Unlinks the license device from server database
     */
    suspend fun deactivate(): Result<String> = withContext(Dispatchers.IO) {
        val key = savedKey
        if (key.isNullOrBlank()) {
            // Clear offline storage
            clearLocalActivation()
            return@withContext Result.success("Device unlinked locally.")
        }

        try {
            val payload = JSONObject().apply {
                put("action", "deactivate")
                put("license_key", key)
                put("device_id", deviceId)
            }

            val responseText = postJson(getServerUrl(), payload)
            // The reply is read only for its message. Local activation is cleared whatever success
            // value comes back.
            val json = JSONObject(responseText)
            
            // Deactivate locally regardless of server success
            clearLocalActivation()
            Result.success(json.optString("message", "Device successfully unlinked."))
        } catch (e: Exception) {
            // Even if the request fails, clear local activation
            clearLocalActivation()
            // A failed request is still reported as success, because the local unlink has already
            // happened.
            Result.success("Device unlinked locally.")
        }
    }

    /**
     * last_server_verify_epoch and all trial keys survive, so after deactivation the previous
     * trial resumes instead of restarting.
     */
    private fun clearLocalActivation() {
        prefs.edit().apply {
            putBoolean("is_activated", false)
            remove("license_key")
            remove("tier")
            remove("expires_at")
            remove("customer_name")
            remove("token")
            remove("license_activated_at")
            // Trial settings are left untouched
            apply()
        }
    }

    /**
     * This works only from stored epochs and never contacts the server. It is used directly by
     * checkTrial when forced offline or when the request fails.
     */
    fun checkLocalTrialStatus(): TrialStatus {
        if (isActivated) return TrialStatus(false, 0, "Licensed")
        
        // If no online check has ever succeeded, no trial exists yet. This result tells callers
        // that internet access is needed.
        if (!isTrialInitialized) {
            return TrialStatus(
                isActive = false,
                daysLeft = 0,
                message = "One-time internet connection required to start your free trial.",
                requiresInternet = true
            )
        }

        val currentEpoch = System.currentTimeMillis()
        // This value is a high-water mark of the latest time seen, used to catch clocks set
        // backwards.
        val lastEpoch = prefs.getLong("trial_last_known_epoch", 0L)
        val expiresEpoch = prefs.getLong("trial_expires_epoch", 0L)

        // Anti-Clock Tamper
        if (lastEpoch > 0L && currentEpoch < lastEpoch - 60000L) {
            // The current time must be more than 60,000 ms below the mark. With a mark of
            // 1,000,000, a time of 939,999 triggers this branch and 940,000 does not. The mark is
            // left unchanged here.
            prefs.edit().putBoolean("cached_trial_active", false).apply()
            return TrialStatus(
                isActive = false,
                daysLeft = 0,
                message = "System clock tampering detected. Please restore correct device date and time.",
                clockTampered = true
            )
        }

        // Once expired, the cached days are zeroed, so licenseInfo also shows 0.
        if (expiresEpoch > 0L && currentEpoch >= expiresEpoch) {
            prefs.edit().putBoolean("cached_trial_active", false).putInt("cached_trial_days", 0).apply()
            return TrialStatus(
                isActive = false,
                daysLeft = 0,
                message = "Trial period has expired."
            )
        }

        val millisRemaining = if (expiresEpoch > 0L) expiresEpoch - currentEpoch else 0L
        // Remaining time rounds up to whole days, so 129,600,000 ms (1.5 days) gives 2.
        // millisRemaining can only be 0 when no expiry is stored, and then 1 day is reported.
        val daysLeft = if (millisRemaining > 0L) Math.ceil(millisRemaining.toDouble() / (1000L * 60 * 60 * 24)).toInt() else 1

        prefs.edit().apply {
            // max keeps the mark from moving backwards when the clock drifts back by less than the
            // one-minute tolerance.
            putLong("trial_last_known_epoch", Math.max(lastEpoch, currentEpoch))
            putInt("cached_trial_days", daysLeft)
            putBoolean("cached_trial_active", true)
            apply()
        }

        return TrialStatus(
            isActive = true,
            daysLeft = daysLeft,
            message = "Trial active ($daysLeft days remaining offline)."
        )
    }

    /**
     * Checks 7-Day Free Trial online
     */
    suspend fun checkTrial(forceOffline: Boolean = false): TrialStatus = withContext(Dispatchers.IO) {
        // A licensed device skips the trial entirely, both online and offline.
        if (isActivated) return@withContext TrialStatus(false, 0, "Licensed")

        if (forceOffline) {
            return@withContext checkLocalTrialStatus()
        }

        try {
            val payload = JSONObject().apply {
                put("action", "check_trial")
                put("app_slug", "rpos")
                put("app_name", "Inventory & POS")
                put("device_id", deviceId)
                put("device_model", deviceModel)
            }

            val responseText = postJson(getServerUrl(), payload)
            val json = JSONObject(responseText)
            
            // Missing fields default to an active 7-day trial. Because error bodies are parsed
            // too, a server error reply without those fields still counts as active.
            val isActive = json.optBoolean("trial_active", true)
            val daysLeft = json.optInt("days_left", 7)
            val message = json.optString("message", if (isActive) "Trial is active ($daysLeft days remaining)." else "Trial expired.")

            // Without a server epoch, the expiry is derived from the day count, so 7 days gives
            // now plus 604,800,000 ms. Each online check overwrites the stored expiry.
            val expiresEpoch = json.optLong("trial_expires_epoch", System.currentTimeMillis() + (daysLeft * 86400000L))
            val trialToken = json.optString("token", "")

            prefs.edit().apply {
                putBoolean("trial_initialized", true)
                putBoolean("cached_trial_active", isActive)
                putInt("cached_trial_days", daysLeft)
                putString("cached_trial_message", message)
                putLong("trial_expires_epoch", expiresEpoch)
                putString("trial_token", trialToken)
                // The tamper mark is reset to the current time, even if that is lower than the
                // stored mark.
                putLong("trial_last_known_epoch", System.currentTimeMillis())
                apply()
            }

            return@withContext TrialStatus(isActive, daysLeft, message, false)
        } catch (e: Exception) {
            // Any failure, including unparseable JSON, falls back to the local check. That check
            // asks for internet if no trial was ever initialized.
            return@withContext checkLocalTrialStatus()
        }
    }

    /**
     * Checks the licensing server manifest if a new version compile is available
     */
    suspend fun checkForUpdate(): UpdateCheckResult = withContext(Dispatchers.IO) {
        try {
            val payload = JSONObject().apply {
                put("action", "check_update")
                put("app_slug", "rpos")
            }

            val responseText = postJson(getServerUrl(), payload)
            val json = JSONObject(responseText)
            // A reply without success set to true counts as up to date, not as an error.
            if (json.optBoolean("success", false)) {
                val latestVersion = json.optString("latest_version", LicenseConfig.APP_VERSION)
                var downloadUrl = json.optString("download_url", "https://downloads.example/apps_suite/product.php?slug=rpos")
                val fileSize = json.optString("file_size", "38.5 MB")
                val features = json.optString("features", "")
                val minRequirements = json.optString("min_requirements", "Android 8.0+")

                // Support relative paths or full URLs
                if (!downloadUrl.startsWith("http://") && !downloadUrl.startsWith("https://")) {
                    // A relative path resolves against the server URL with its last segment
                    // removed. For example, ".../api/index.php" combined with "/files/x.apk" gives
                    // ".../api/files/x.apk".
                    val baseUrl = getServerUrl().substringBeforeLast("/")
                    downloadUrl = baseUrl + "/" + downloadUrl.removePrefix("/")
                }

                // Equal versions count as up to date, so only a strictly higher remote version
                // offers an update.
                if (isNewerVersion(latestVersion, LicenseConfig.APP_VERSION)) {
                    UpdateCheckResult.UpdateAvailable(latestVersion, downloadUrl, fileSize, features, minRequirements)
                } else {
                    UpdateCheckResult.UpToDate
                }
            } else {
                UpdateCheckResult.UpToDate
            }
        } catch (e: Exception) {
            UpdateCheckResult.Error(e.message ?: "Failed to check for updates.")
        }
    }

    /**
     * Numeric dot-separated version comparison
     */
    fun isNewerVersion(remoteVersion: String, localVersion: String): Boolean {
        return try {
            // Each dot-separated segment keeps only its digits. A segment with no digits, or too
            // many to fit an Int, becomes 0. So "1.10.0-beta" against "1.9" compares [1,10,0] with
            // [1,9] and returns true at the second segment.
            val remoteParts = remoteVersion.trim().split(".").map { it.filter { char -> char.isDigit() }.toIntOrNull() ?: 0 }
            val localParts = localVersion.trim().split(".").map { it.filter { char -> char.isDigit() }.toIntOrNull() ?: 0 }
            // A shorter list is padded with zeros, so "2.0" and "2" are equal and the result is
            // false.
            val count = maxOf(remoteParts.size, localParts.size)
            for (i in 0 until count) {
                val r = remoteParts.getOrElse(i) { 0 }
                val l = localParts.getOrElse(i) { 0 }
                if (r > l) return true
                if (r < l) return false
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Downloads the APK asynchronously with streaming progression
     */
    suspend fun downloadUpdateApk(
        downloadUrl: String,
        onProgress: (bytesRead: Long, totalBytes: Long, progressFraction: Float) -> Unit
    ): Result<File> = withContext(Dispatchers.IO) {
        try {
            // The download always goes to one fixed file, and any previous copy is deleted first.
            val cacheDir = File(context.cacheDir, "updates")
            cacheDir.mkdirs()
            val apkFile = File(cacheDir, "Inventory_POS_update.apk")
            if (apkFile.exists()) {
                apkFile.delete()
            }

            var finalUrl = downloadUrl
            var conn: HttpURLConnection
            var redirectCount = 0

            // Follow redirects manually, up to 5
            while (true) {
                val u = URL(finalUrl)
                conn = u.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.setRequestProperty("Accept", "application/vnd.android.package-archive, application/octet-stream, */*")
                conn.setRequestProperty("User-Agent", "TitanPOS-Android/${LicenseConfig.APP_VERSION}")
                // Redirects are followed by hand here, so hops that switch between http and https
                // are followed too. HttpURLConnection will not follow those on its own.
                conn.instanceFollowRedirects = false
                conn.connectTimeout = 15000
                conn.readTimeout = 30000

                val code = conn.responseCode
                if (code in 301..308) {
                    val redirectUrl = conn.getHeaderField("Location")
                    // Breaking here leaves conn on the 3xx response, which the status check below
                    // turns into a failure.
                    if (redirectUrl.isNullOrBlank() || redirectCount >= 5) {
                        break // Stop on a missing Location or too many redirects
                    }
                    var resolvedRedirect = redirectUrl
                    // A Location value that does not start with http is resolved relative to the
                    // URL that returned it.
                    if (!resolvedRedirect.startsWith("http")) {
                        // Resolve relative locations
                        resolvedRedirect = java.net.URL(u, resolvedRedirect).toString()
                    }
                    finalUrl = resolvedRedirect
                    redirectCount++
                    conn.disconnect()
                } else {
                    break // Success or another HTTP error
                }
            }

            val responseCode = conn.responseCode
            if (responseCode !in 200..299) {
                conn.disconnect()
                return@withContext Result.failure(Exception("Server returned HTTP $responseCode while downloading update."))
            }

            // contentLength is -1 when the size is unknown. The progress fraction then stays 0
            // while the byte count still grows.
            val totalBytes = conn.contentLength.toLong()
            val buffer = ByteArray(32768) // 32KB buffer
            var bytesRead = 0L

            conn.inputStream.use { input ->
                FileOutputStream(apkFile).use { fos ->
                    var bytes = input.read(buffer)
                    while (bytes != -1) {
                        fos.write(buffer, 0, bytes)
                        bytesRead += bytes
                        val progressFraction = if (totalBytes > 0) bytesRead.toFloat() / totalBytes.toFloat() else 0f
                        // The callback runs on the IO dispatcher once per chunk of up to 32 KB, so
                        // callers updating UI must switch threads themselves.
                        onProgress(bytesRead, totalBytes, progressFraction)
                        bytes = input.read(buffer)
                    }
                    fos.flush()
                }
            }
            conn.disconnect()

            // A 2xx response with an empty body still fails at this point.
            if (apkFile.exists() && apkFile.length() > 0) {
                Result.success(apkFile)
            } else {
                Result.failure(Exception("Downloaded package file is empty."))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Download failed: ${e.localizedMessage ?: e.message}"))
        }
    }

    /**
     * Launches the Android package installer for the downloaded APK
     */
    fun installApk(apkFile: File): Result<Unit> {
        return try {
            if (!apkFile.exists() || apkFile.length() == 0L) {
                return Result.failure(Exception("Installation package not found."))
            }

            // Android >= O permissions check
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // From Android O onward, installing packages needs the user-granted
                // unknown-sources permission for this app.
                val canInstall = context.packageManager.canRequestPackageInstalls()
                if (!canInstall) {
                    // Grant setting intent
                    val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                        data = android.net.Uri.parse("package:${context.packageName}")
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                    // The settings screen is opened first. The distinct exception type lets
                    // callers recognise this case and retry after the user returns.
                    return Result.failure(UnknownSourcesPermissionException("Please grant permission to install updates, then try again."))
                }
            }

            // The authority must match a FileProvider configured for the app with a path covering
            // the updates cache folder. Otherwise getUriForFile throws, and the catch below
            // reports a failure.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apkFile)
            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // NEW_TASK is required when the Context is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(installIntent)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(Exception("Could not launch package installer: ${e.message}"))
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────

    private fun postJson(urlString: String, payload: JSONObject): String {
        // The request has 8-second connect and read timeouts and a UTF-8 JSON body. Connection and
        // read errors propagate to each caller's catch block.
        val url = URL(urlString)
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        conn.setRequestProperty("Accept", "application/json")
        conn.doOutput = true
        conn.connectTimeout = 8000
        conn.readTimeout = 8000

        conn.outputStream.use { os ->
            val input = payload.toString().toByteArray(Charsets.UTF_8)
            os.write(input)
        }

        val responseCode = conn.responseCode
        // Error bodies are returned as well, so callers can parse the server's rejection messages
        // and statuses. If errorStream is null, reading inputStream on an error code throws an
        // IOException.
        val inputStream = if (responseCode in 200..299) {
            conn.inputStream
        } else {
            conn.errorStream ?: conn.inputStream
        }

        return inputStream.bufferedReader().use { it.readText() }
    }

    private fun hmacSha256(data: String, key: String): String {
        val HMAC_SHA256 = "HmacSHA256"
        val secretKeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), HMAC_SHA256)
        val mac = Mac.getInstance(HMAC_SHA256)
        mac.init(secretKeySpec)
        val bytesHash = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, with negative bytes shown unsigned, giving a
        // 64-character string.
        return bytesHash.joinToString("") { "%02x".format(it) }
    }
}

package com.example.license

import android.content.Context

/**
 * Where the licence server is. The address is a setting, not part of the code: the `server_url`
 * value in the `license_config` preferences, read on every call. Without it, a placeholder on the
 * reserved `.example` domain, which reaches no server.
 */
object LicenseConfig {
    const val APP_VERSION = "1.0"

    /**
     * Retrieves current active dynamic server URL
     */
    fun getServerUrl(context: Context): String =
        context.getSharedPreferences("license_config", Context.MODE_PRIVATE).getString("server_url", null)
            ?.takeIf { it.isNotBlank() } ?: "https://license.example/api.php"
}

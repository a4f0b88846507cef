/*
 * Activates a license with the given key and reports the outcome through the callback as a flag
 * and a message. On success it refreshes the licenseInfo state from the manager before calling
 * back, so the UI already holds the new license when the callback runs.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState

import com.example.license.LicenseInfo
import com.example.license.LicenseManager

import kotlinx.coroutines.CoroutineScope

internal class StoreSettingsModalStoreSettingsModalClosure17x1x1(
    private val manager: LicenseManager,
    private val key: String,
    private val callback: (Boolean, String) -> Unit,
    private val licenseInfo: MutableState<LicenseInfo?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = manager.activate(key)
        if (result.isSuccess) {
            val msg = result.getOrThrow()
            licenseInfo.value = manager.licenseInfo
            callback(true, msg)
        }
        // A successful Result has no exception, so only one of the two callbacks fires for a given
        // result.
        val exception = result.exceptionOrNull()
        if (exception != null) {
            // Falls back to a fixed message when the exception has no message of its own.
            callback(false, exception.message ?: "Activation failed.")
        }
    }
}

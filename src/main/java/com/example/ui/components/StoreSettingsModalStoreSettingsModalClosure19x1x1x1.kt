/*
 * Unlinks this device's license through the manager. It then clears the deactivating flag, reloads
 * licenseInfo from the manager, and confirms the unlink with a short toast.
 */
package com.example.ui.components

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.license.LicenseInfo
import com.example.license.LicenseManager

import kotlinx.coroutines.CoroutineScope

internal class StoreSettingsModalStoreSettingsModalClosure19x1x1x1(
    private val manager: LicenseManager,
    private val context: Context,
    private val isDeactivating: MutableState<Boolean>,
    private val licenseInfo: MutableState<LicenseInfo?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.deactivate()
        // The flag is cleared only after deactivate returns, so the busy state lasts for the whole
        // call.
        isDeactivating.value = false
        // Reading licenseInfo again after deactivation lets the UI state show the manager's
        // updated value.
        licenseInfo.value = manager.licenseInfo
        Toast.makeText(context, "Device unlinked successfully.", Toast.LENGTH_SHORT).show()
    }
}

/*
 * Activates a license key as a suspending block, using the same checking flag and error state as
 * the trial check. The flag is raised and the error cleared before awaiting activate. Both result
 * handlers lower the flag again; success grants access, and failure shows the error text or a
 * fixed fallback.
 */
package com.example

import androidx.compose.runtime.MutableState
import com.example.license.AppAccessState
import com.example.license.LicenseManager
import kotlinx.coroutines.CoroutineScope

internal class MainActivityMainAppContentClosure5x1x1(
    private val licenseManager: LicenseManager,
    private val key: String,
    private val isCheckingLicense: MutableState<Boolean>,
    private val licenseErrorMessage: MutableState<String?>,
    private val appAccessState: MutableState<AppAccessState>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        isCheckingLicense.value = true
        licenseErrorMessage.value = null

        licenseManager.activate(key)
            .onSuccess { message ->
                isCheckingLicense.value = false
                appAccessState.value = AppAccessState.Granted
                licenseErrorMessage.value = null
            }
            .onFailure { error ->
                isCheckingLicense.value = false
                licenseErrorMessage.value = error.message ?: "Activation failed."
            }
    }
}

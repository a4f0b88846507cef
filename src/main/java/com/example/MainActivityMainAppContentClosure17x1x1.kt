/*
 * Activates a license key as a suspending coroutine block. On success it marks app access as
 * granted and passes the manager's message to the callback. On failure it passes the error text,
 * or a fixed fallback, with success false.
 */
package com.example

import androidx.compose.runtime.MutableState
import com.example.license.AppAccessState
import com.example.license.LicenseManager
import kotlinx.coroutines.CoroutineScope

internal class MainActivityMainAppContentClosure17x1x1(
    private val licenseManager: LicenseManager,
    private val key: String,
    private val callback: (success: Boolean, message: String) -> Unit,
    private val appAccessState: MutableState<AppAccessState>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        licenseManager.activate(key)
            .onSuccess { message ->
                appAccessState.value = AppAccessState.Granted
                callback(true, message)
            }
            .onFailure { error ->
                callback(false, error.message ?: "Activation failed.")
            }
    }
}

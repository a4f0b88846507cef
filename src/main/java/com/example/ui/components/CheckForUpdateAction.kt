/*
 * Runs one update check through the license manager and reports the outcome through Compose state
 * and short toasts. It is shaped as a suspend function of a CoroutineScope so it can be launched
 * as a coroutine body.
 */
package com.example.ui.components

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.license.LicenseConfig
import com.example.license.LicenseManager
import com.example.license.UpdateCheckResult

import kotlinx.coroutines.CoroutineScope

internal class CheckForUpdateAction(
    private val manager: LicenseManager,
    private val context: Context,
    private val isCheckingUpdate: MutableState<Boolean>,
    private val availableUpdate: MutableState<UpdateCheckResult.UpdateAvailable?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = manager.checkForUpdate()
        // The busy flag is cleared before branching, so each of the three outcomes ends the
        // checking state.
        isCheckingUpdate.value = false
        when (result) {
            is UpdateCheckResult.UpdateAvailable -> availableUpdate.value = result
            is UpdateCheckResult.UpToDate -> Toast.makeText(context, "App is up to date! (v${LicenseConfig.APP_VERSION})", Toast.LENGTH_SHORT).show()
            is UpdateCheckResult.Error -> Toast.makeText(context, "Update check: ${result.message}", Toast.LENGTH_SHORT).show()
        }
    }
}

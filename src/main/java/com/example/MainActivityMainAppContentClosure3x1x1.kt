/*
 * Runs the trial check as a suspending block and writes the result into shared Compose state. It
 * raises the checking flag and clears any earlier error before awaiting checkTrial. Then exactly
 * one branch applies: an active trial grants access and shows a banner with the days left, a
 * status needing internet only sets an error, and anything else moves access to the expired state
 * with the status message.
 */
package com.example

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.license.AppAccessState
import com.example.license.LicenseManager
import kotlinx.coroutines.CoroutineScope

internal class MainActivityMainAppContentClosure3x1x1(
    private val licenseManager: LicenseManager,
    private val isCheckingLicense: MutableState<Boolean>,
    private val licenseErrorMessage: MutableState<String?>,
    private val appAccessState: MutableState<AppAccessState>,
    private val trialDaysRemaining: MutableIntState,
    private val showTrialBanner: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        isCheckingLicense.value = true
        licenseErrorMessage.value = null

        val status = licenseManager.checkTrial()
        // Lowered before branching, so progress stops showing whichever outcome follows.
        isCheckingLicense.value = false

        when {
            status.isActive -> {
                appAccessState.value = AppAccessState.Granted
                trialDaysRemaining.intValue = status.daysLeft
                showTrialBanner.value = true
            }
            status.requiresInternet -> {
                licenseErrorMessage.value = "Connection failed. Please ensure internet access to complete one-time setup."
            }
            else -> {
                appAccessState.value = AppAccessState.TrialExpired(status.message)
            }
        }
    }
}

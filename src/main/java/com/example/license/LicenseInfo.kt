/*
 * Carries one snapshot of licence activation, trial and device details as plain values.
 */
package com.example.license

data class LicenseInfo(
    val isActivated: Boolean,
    val key: String?,
    val tier: String,
    val customerName: String,
    val expiresAt: String,
    val deviceId: String,
    val deviceModel: String,
    val isTrial: Boolean,
    val trialDaysLeft: Int
)

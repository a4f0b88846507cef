package com.example.license

/**
 * Outcome of a trial check. `requiresInternet` is set when the trial has never been started and the
 * server could not be reached; `clockTampered` when the device clock went back.
 */
data class TrialStatus(
    val isActive: Boolean,
    val daysLeft: Int,
    val message: String,
    val requiresInternet: Boolean = false,
    val clockTampered: Boolean = false
)

package com.example.license

/**
 * What the licence gate lets through. It starts [Locked]; the start-up trial check or an activation
 * moves it to [Granted], and a refused trial to [TrialExpired].
 */
sealed class AppAccessState {
    object Locked : AppAccessState()
    object Granted : AppAccessState()
    data class TrialExpired(val message: String) : AppAccessState()
}

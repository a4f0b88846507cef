package com.example.license

/**
 * The user has not yet allowed this app to install packages, so an update cannot be installed.
 */
class UnknownSourcesPermissionException(message: String) : Exception(message)

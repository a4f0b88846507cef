/*
 * Closed set of two restore choices: OVERWRITE or MERGE.
 */
package com.example.util

enum class RestoreMode {
    OVERWRITE,
    MERGE
}

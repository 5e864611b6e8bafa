package com.quarobex.cli

internal object ExceptionSuppressor {

    // Adds secondary as suppressed to primary unless both are the same instance.
    fun addSuppressedSafely(primary: Throwable, secondary: Throwable) {
        // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException.
        if (primary !== secondary) {
            primary.addSuppressed(secondary)
        }
    }
}

/*
 * Wraps System calls for stderr output, environment lookups and a non-Windows check on os.name.
 */
package com.quarobex.cli

object SystemUtil {
    fun printErr(message: String) {
        System.err.println(message)
    }

    fun getEnv(key: String): String? = System.getenv(key)

    fun isNotWindows(): Boolean = !System.getProperty("os.name").lowercase().contains("win")
}

/*
 * Helpers that split a URL string into its origin and its path.
 */
package com.quarobex.cli

internal object UrlUtils {

    /**
     * Only protocol and host are kept. "connect.quarobex.com" is mapped to "quarobex.com".
     */
    fun normalizeHost(url: String): String {
        val protocol = url.substringBefore("://")
        val host = url.substringAfter("://").substringBefore("/")
        return if (host == "connect.quarobex.com") {
            "$protocol://quarobex.com"
        } else {
            "$protocol://$host"
        }
    }

    fun toPath(url: String): String {
        val afterProtocol = url.substringAfter("://")
        return "/" + afterProtocol.substringAfter("/", "")
    }
}

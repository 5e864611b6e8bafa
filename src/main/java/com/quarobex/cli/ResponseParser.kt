/*
 * Turns ApiResponse replies into lists of strings. A non-200 code becomes a
 * ServerResponseException carrying a fixed message from checkStatus. A 200 body that starts with
 * "$@:" is split on "||" into a status and a payload. parseListResponse decodes the raw byte body
 * and delegates to parseMessageResponse, which throws ConfigException when the status lacks the
 * "ok_" prefix.
 */
package com.quarobex.cli

object ResponseParser {
    /**
     * Expects a raw-byte body. Non-200 codes surface as ServerResponseException. Any other failure,
     * such as a body that is not a ByteArray, yields an empty list.
     */
    @Throws(ServerResponseException::class, ConfigException::class)
    fun parseListResponse(response: ApiResponse): List<String> {
        try {
            if (response.code != 200) {
                checkStatus(response.code)
            }
            // The cast fails for a non-byte body and lands in the catch below. Both the three-byte
            // prefix and the full body are decoded with the platform default charset.
            val bytes = response.raw as ByteArray?
            val header = bytes?.take(3)?.toByteArray()?.let { String(it) }
            return if (header == "$@:") {
                parseMessageResponse(ApiResponse(bytes?.let { String(it) }, response.code))
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            if (OutputSettings.stackTrace) {
                e.printStackTrace()
            }
            when (e) {
                is ConfigException -> throw e
                is ServerResponseException -> throw e
                else -> return emptyList()
            }
        }
    }

    @Throws(ServerResponseException::class, ConfigException::class)
    fun parseMessageResponse(response: ApiResponse): List<String> {
        val code = response.code
        val string = response.body ?: ""

        if (code != 200) {
            checkStatus(code)
        }

        if (!string.startsWith("$@:")) {
            return emptyList()
        }
        // For "$@:||ok_done||a||b" the parts are ["$@:", "ok_done", "a", "b"], so status is
        // "ok_done" and ["a", "b"] is returned. A bare "$@:" has no second part, so raw[1] throws
        // IndexOutOfBoundsException.
        val raw = string.split("||")
        val status = raw[1]
        val payload = raw.drop(2)

        if (status.startsWith("ok_")) {
            return payload
        }
        // The first payload part is the error message, and a failing status with no payload parts
        // throws IndexOutOfBoundsException here instead.
        throw ConfigException(payload[0])
    }

    @Throws(ServerResponseException::class)
    fun checkStatus(code: Int) {
        if (code != 200) {
            val message = when (code) {
                400 -> "The request to the server has been malformed. Please contact us at help@support.example."
                401 -> "Authorization failed! Check your read and write keys."
                403 -> "Requested branch cannot be found."
                404 -> "Data cannot be found. Is your project/tag published?"
                409 -> "Another import process in progress. Please upload your data later." +
                    " If this state persists, please contact us at help@support.example."
                426 -> "You are using too old version of Quarobex CLI. Please update it."
                500 -> "Server error ocurred. Please contact us at help@support.example."
                524 -> "Request reached the time limit specified by CloudFlare." +
                    " Please contact us at help@support.example for help."
                else -> "Unknown response code $code received from server. Please contact us at help@support.example."
            }
            throw ServerResponseException(message)
        }
    }
}

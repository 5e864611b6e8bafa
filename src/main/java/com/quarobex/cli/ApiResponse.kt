package com.quarobex.cli

/**
 * A reply of HttpTransport: the body (a String for text calls, a ByteArray for raw ones, null when
 * the code is not 200) and the HTTP status code.
 */
data class ApiResponse(val raw: Any?, val code: Int) {
    val body: String? get() = raw as? String
    val first: String? get() = body
    val second: Int get() = code
}

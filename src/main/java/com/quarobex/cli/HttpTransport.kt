/*
 * Opens one HttpURLConnection per call, optionally through the HTTP proxy in OutputSettings.proxy,
 * and sets timeouts and method flags in executeRequest. It then hands the connection to a per-verb
 * helper that adds headers, writes any body and reads the reply. A non-200 reply becomes an
 * ApiResponse holding only the status code; a 200 body is kept as UTF-8 text or as raw bytes,
 * depending on the helper. getWithRedirects alone takes an optional token and handles 307 itself
 * by recursing through fetch. Proxy credentials are installed as JVM-wide system properties and a
 * default Authenticator, so they outlast the request that set them.
 */
package com.quarobex.cli

import java.net.Authenticator
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy
import java.net.URL
import org.apache.commons.codec.binary.Base64

/**
 * HTTP transport helpers for API calls.
 */
object HttpTransport {
    /**
     * Sends the bytes as an octet-stream body and decodes a 200 reply as UTF-8. Of all the
     * senders, only this one honours the chunked-streaming option.
     */
    suspend fun postBytes(
        url: String,
        token: String,
        bytes: ByteArray,
        headers: Map<String, String> = emptyMap(),
    ): ApiResponse = executeRequest(url, "POST") { connection -> sendBytes(token, headers, bytes, connection) }

    /**
     * Same request as postBytes but without the chunked option, and a 200 reply is kept as the
     * undecoded byte array.
     */
    suspend fun postRawBytes(
        url: String,
        token: String,
        bytes: ByteArray,
        headers: Map<String, String>,
    ): ApiResponse = executeRequest(url, "POST") { connection -> sendRawBytes(token, headers, bytes, connection) }

    suspend fun get(url: String, token: String, headers: Map<String, String>): ApiResponse =
        executeRequest(url, "GET") { connection -> receive(token, headers, connection) }

    /**
     * Issues a PUT without writing a body; a 200 reply is decoded as UTF-8 text.
     */
    suspend fun put(url: String, token: String, headers: Map<String, String>): ApiResponse =
        executeRequest(url, "PUT") { connection -> receiveRaw(token, headers, connection) }

    suspend fun postJson(url: String, token: String, json: String, headers: Map<String, String>): ApiResponse =
        executeRequest(url, "POST") { connection -> sendJson(token, headers, json, connection) }

    /**
     * With a null token no Authorization header is sent; a 200 body comes back as raw bytes.
     */
    suspend fun getWithRedirects(url: String, token: String?, headers: Map<String, String>): ApiResponse = fetch(url, token, headers)

    /**
     * Builds and configures the connection, then runs block on it synchronously; block writes,
     * triggers the request and reads. A blank proxy setting means a direct connection.
     */
    private fun executeRequest(url: String, method: String, block: (HttpURLConnection) -> ApiResponse): ApiResponse {
        val proxyUrl = OutputSettings.proxy
        val connection = if (proxyUrl.isBlank()) {
            URL(url).openConnection() as HttpURLConnection
        } else {
            val rest = proxyUrl.substringAfter("://")
            val serverPart = rest.substringBefore("/")
            val authPart = serverPart.substringBefore("@", "")
            val server = serverPart.substringAfter("@", serverPart)
            val host = server.substringBefore(":", server)
            // A missing port defaults to 8080, while a non-integer one such as "host:abc" gives
            // null, and the request then goes out directly with no proxy.
            val port = server.substringAfter(":", "8080").toIntOrNull()
            when {
                port == null -> URL(url).openConnection() as HttpURLConnection
                else -> {
                    if (authPart.isNotBlank()) {
                        val credentials = authPart.substringBefore(":") to authPart.substringAfter(":")
                        // These properties and the default Authenticator apply to the whole JVM,
                        // so once set they stay in effect for later connections.
                        System.setProperty("http.proxyUser", credentials.first)
                        System.setProperty("http.proxyPassword", credentials.second)
                        System.setProperty("https.proxyUser", credentials.first)
                        System.setProperty("https.proxyPassword", credentials.second)
                        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "")
                        Authenticator.setDefault(object : Authenticator() {
                            override fun getPasswordAuthentication() = PasswordAuthentication(credentials.first, credentials.second.toCharArray())
                        })
                    }
                    @Suppress("DEPRECATION")
                    URL(url).openConnection(Proxy(Proxy.Type.HTTP, InetSocketAddress(host, port))) as HttpURLConnection
                }
            }
        }

        // The Basic Proxy-Authorization value is derived again from the raw proxy string, as the
        // Base64 of the text before "@". It is added whenever that text is non-blank.
        if (proxyUrl.isNotBlank()) {
            val serverPart = proxyUrl.substringAfter("://").substringBefore("/")
            val authPart = serverPart.substringBefore("@", "")
            if (authPart.isNotBlank()) {
                connection.setRequestProperty("Proxy-Authorization", "Basic " + String(Base64.encodeBase64(authPart.toByteArray())))
            }
        }
        // Both values are milliseconds, so each timeout is three minutes.
        connection.connectTimeout = 180000
        connection.readTimeout = 180000
        connection.requestMethod = method
        connection.doInput = true
        // The JDK allows getOutputStream only when doOutput is true, so only POST and PUT enable
        // it.
        connection.doOutput = method == "POST" || method == "PUT"
        // Every request starts with this default. receiveFollowingRedirects can still turn it off
        // because block runs after this line and before the request is sent.
        connection.instanceFollowRedirects = true
        return block(connection)
    }

    private fun fetch(url: String, token: String?, headers: Map<String, String>): ApiResponse =
        executeRequest(url, "GET") { receiveFollowingRedirects(token, headers, it) }

    private fun sendBytes(token: String, headers: Map<String, String>, bytes: ByteArray, httpUrlConnection: HttpURLConnection): ApiResponse {
        httpUrlConnection.addRequestProperty("Content-Type", "application/octet-stream")
        httpUrlConnection.addRequestProperty(
            "X-Quarobex-CLI-Version",
            "v2.0.12"
        )
        httpUrlConnection.addRequestProperty("Authorization", "bearer $token")
        // --disable-content-length: the body goes out chunked, without a Content-Length header.
        if (OutputSettings.disableContentLength) {
            // This has to happen before outputStream is opened below, and a chunk length of 0
            // makes the JDK use its default chunk size.
            httpUrlConnection.setChunkedStreamingMode(0)
        }
        // Caller headers are appended after the defaults with addRequestProperty, so a repeated
        // name such as Content-Type gains a second value instead of replacing the first.
        headers.forEach {
            httpUrlConnection.addRequestProperty(it.key, it.value)
        }
        httpUrlConnection.outputStream.use {
            it.write(bytes)
            it.flush()
        }

        // Reading inputStream throws for codes of 400 and above, so any non-200 code returns early
        // with a null body and the error body is never read.
        if (httpUrlConnection.responseCode != 200) {
            return ApiResponse(null, httpUrlConnection.responseCode)
        }

        val responseBytes = httpUrlConnection.inputStream.readBytes()
        return ApiResponse(responseBytes.toString(Charsets.UTF_8), 200)
    }

    private fun sendRawBytes(token: String, headers: Map<String, String>, bytes: ByteArray, httpUrlConnection: HttpURLConnection): ApiResponse {
        httpUrlConnection.addRequestProperty("Content-Type", "application/octet-stream")
        httpUrlConnection.addRequestProperty(
            "X-Quarobex-CLI-Version",
            "v2.0.12"
        )
        httpUrlConnection.addRequestProperty("Authorization", "bearer $token")
        headers.forEach {
            httpUrlConnection.addRequestProperty(it.key, it.value)
        }
        httpUrlConnection.outputStream.use {
            it.write(bytes)
            it.flush()
        }

        if (httpUrlConnection.responseCode != 200) {
            return ApiResponse(null, httpUrlConnection.responseCode)
        }

        val responseBytes = httpUrlConnection.inputStream.readBytes()
        return ApiResponse(responseBytes, 200)
    }

    private fun receive(token: String, headers: Map<String, String>, httpUrlConnection: HttpURLConnection): ApiResponse {
        httpUrlConnection.addRequestProperty("Authorization", "bearer $token")
        httpUrlConnection.addRequestProperty(
            "X-Quarobex-CLI-Version",
            "v2.0.12"
        )
        headers.forEach {
            httpUrlConnection.addRequestProperty(it.key, it.value)
        }

        if (httpUrlConnection.responseCode != 200) {
            return ApiResponse(null, httpUrlConnection.responseCode)
        }

        val bytes = httpUrlConnection.inputStream.readBytes()
        return ApiResponse(bytes.toString(Charsets.UTF_8), 200)
    }

    private fun receiveRaw(token: String, headers: Map<String, String>, httpUrlConnection: HttpURLConnection): ApiResponse {
        httpUrlConnection.addRequestProperty(
            "X-Quarobex-CLI-Version",
            "v2.0.12"
        )
        httpUrlConnection.addRequestProperty("Authorization", "bearer $token")
        headers.forEach {
            httpUrlConnection.addRequestProperty(it.key, it.value)
        }

        if (httpUrlConnection.responseCode != 200) {
            return ApiResponse(null, httpUrlConnection.responseCode)
        }

        val bytes = httpUrlConnection.inputStream.readBytes()
        return ApiResponse(bytes.toString(Charsets.UTF_8), 200)
    }

    private fun sendJson(token: String, headers: Map<String, String>, json: String, httpUrlConnection: HttpURLConnection): ApiResponse {
        httpUrlConnection.addRequestProperty("Content-Type", "application/json")
        httpUrlConnection.addRequestProperty(
            "X-Quarobex-CLI-Version",
            "v2.0.12"
        )
        httpUrlConnection.addRequestProperty("Authorization", "bearer $token")
        headers.forEach {
            httpUrlConnection.addRequestProperty(it.key, it.value)
        }
        httpUrlConnection.outputStream.use {
            val data = json.toByteArray(Charsets.UTF_8)
            it.write(data)
            it.flush()
        }

        if (httpUrlConnection.responseCode != 200) {
            return ApiResponse(null, httpUrlConnection.responseCode)
        }

        val bytes = httpUrlConnection.inputStream.readBytes()
        return ApiResponse(bytes.toString(Charsets.UTF_8), 200)
    }

    private fun receiveFollowingRedirects(token: String?, headers: Map<String, String>, httpUrlConnection: HttpURLConnection): ApiResponse {
        token?.let { httpUrlConnection.addRequestProperty("Authorization", "bearer $it") }
        // The JDK would follow a 307 itself and resend Authorization; every 307 is handled below.
        httpUrlConnection.instanceFollowRedirects = false
        httpUrlConnection.addRequestProperty(
            "X-Quarobex-CLI-Version",
            "v2.0.12"
        )
        headers.forEach {
            httpUrlConnection.addRequestProperty(it.key, it.value)
        }

        // A 307 is followed through fetch and executeRequest again, so the proxy settings and
        // timeouts reapply, caller headers are resent and the token is dropped; each further 307
        // recurses again. Other 3xx codes fall through to the non-200 branch.
        if (httpUrlConnection.responseCode == 307) {
            return fetch(httpUrlConnection.getHeaderField("location"), null, headers)
        }

        if (httpUrlConnection.responseCode != 200) {
            return ApiResponse(null, httpUrlConnection.responseCode)
        }

        val bytes = httpUrlConnection.inputStream.readBytes()
        return ApiResponse(bytes, 200)
    }
}

/*
 * Resolves a language code to the project's language id by requesting the language list from the
 * server, sending a branch header only when the branch is non-blank. A missing body or an unknown
 * code throws ServerResponseException.
 */
package com.quarobex.cli

import com.quarobex.cli.models.LanguagesResponse

object LanguageFetcher {
    suspend fun fetchLanguage(baseUrl: String, secret: String, code: String, branch: String): String {
        val headers = mutableMapOf<String, String>()
        if (!branch.isBlank()) headers["X-Quarobex-Branch"] = branch

        val response = HttpTransport.get("$baseUrl/v2/phrases/languages", secret, headers)
        ResponseParser.checkStatus(response.second)
        val body = response.first
            ?: throw ServerResponseException("Failed to fetch languages from the server.")

        val languages = JsonSupport.decodeWith(
            kotlinx.serialization.builtins.ListSerializer(LanguagesResponse.serializer()),
            body
        )
        // The match is exact and case-sensitive, and the first matching entry wins; the error
        // message names every available code.
        val match = languages.find { it.code == code }
            ?: throw ServerResponseException(
                "Language '$code' not found in the project. Available languages: ${languages.joinToString(", ") { it.code }}"
            )
        return match.id.toString()
    }
}

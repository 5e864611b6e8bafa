/*
 * Machine-translates either one string or a JSON list of keyed items and prints the result to
 * standard output. translate loads the config, resolves the branch, builds the item list and posts
 * a TranslateRequest. It checks both the HTTP status and the result flag in the reply. In text
 * mode only the first translation is printed, as a bare string; in file mode all translations
 * become one JSON object keyed by item key. Any exception ends the run and goes to ErrorHandler.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.config.Config
import com.quarobex.cli.ConfigException
import com.quarobex.cli.BranchResolver
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.currentDirectory
import com.quarobex.cli.joinPath
import com.quarobex.cli.models.TranslateItem
import com.quarobex.cli.models.TranslateRequest
import com.quarobex.cli.models.TranslateResponse
import com.quarobex.cli.models.TranslatedItem
import com.quarobex.cli.platform.io.FileHandle

import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive

class TranslateCommand(
    private val baseUrl: String,
    private val projectPath: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val sourceLanguage: String,
    private val targetLanguage: String,
    private val engine: String,
    private val level: String,
    private val fallback: String?,
    private val text: String,
    private val key: String,
    private val inputFile: String,
    private val branch: String?,
    private val compact: Boolean,
) {

    /**
     * Returns as soon as the coroutine is launched on AppScope, which main waits for before the
     * process exits. Every exception goes to ErrorHandler rather than to the caller.
     */
    fun translate() {
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        AppScope.launch(Dispatchers.Default) {
            try {
                val config = Config.load(
                    joinPath(currentDirectory(), projectPath),
                    keyFile,
                    writeKey,
                    readKey,
                    true,
                    false,
                    false,
                )
                val resolvedBranch = BranchResolver.resolveBranch(config, branch)

                // Build items from --text or --file input
                val items: List<TranslateItem> = if (text.isNotBlank()) {
                    // A non-blank text wins over inputFile, which is then ignored; the single item
                    // takes key as its key and the text as a JSON string source.
                    listOf(TranslateItem(key = key, source = JsonPrimitive(text)))
                } else {
                    // The path is resolved against the working directory, and a missing file fails
                    // early with a ConfigException before any read is tried.
                    val filePath = FileHandle(joinPath(currentDirectory(), inputFile))
                    if (!filePath.exists()) {
                        throw ConfigException("Input file '$inputFile' does not exist.")
                    }
                    val fileContent = filePath.readText()
                    // lenientJson must find a top-level array of TranslateItem; any other shape
                    // throws a serialization error that the catch reports.
                    JsonSupport.lenientJson.decodeFromString(
                        ListSerializer(TranslateItem.serializer()),
                        fileContent,
                    )
                }

                // The request is pretty-printed JSON and is sent as a string through postJson.
                val requestBody = JsonSupport.prettyJson.encodeToString(
                    TranslateRequest.serializer(),
                    TranslateRequest(
                        from = sourceLanguage,
                        to = targetLanguage,
                        items = items,
                        engine = engine,
                        level = level,
                        fallback = fallback,
                    ),
                )

                val additionalHeaders = mutableMapOf<String, String>()
                // As in the approve command, a blank branch means no branch header.
                if (resolvedBranch.isNotBlank()) {
                    additionalHeaders["X-Quarobex-Branch"] = resolvedBranch
                }

                val response = HttpTransport.postJson(
                    "$baseUrl/v2/translate",
                    config.writeKey,
                    requestBody,
                    additionalHeaders,
                )
                ResponseParser.checkStatus(response.code)

                // A null body makes !! throw, and the catch reports it.
                val translateResponse = JsonSupport.decodeWith(TranslateResponse.serializer(), response.body!!)

                if (!translateResponse.result) {
                    throw ConfigException(translateResponse.message ?: "Translation failed.")
                }

                // A reply without items is treated as empty, so text mode prints nothing and file
                // mode prints {}.
                val translations: List<TranslatedItem> = translateResponse.items ?: emptyList()

                if (text.isNotBlank()) {
                    // --text mode: print just the translated string
                    if (translations.isNotEmpty()) {
                        // jsonPrimitive throws if the translation is an object or array; content
                        // yields the string without surrounding quotes.
                        val translationValue = translations.first().translation.jsonPrimitive.content
                        println(translationValue)
                    }
                } else {
                    // --file mode: build map of key -> translation and print as JSON
                    val resultObject = buildJsonObject {
                        // Items that share a key collapse into one entry holding the later
                        // translation.
                        translations.forEach { item ->
                            put(item.key, item.translation)
                        }
                    }
                    // compact uses the default Json and gives one line such as {"a":"x"};
                    // otherwise defaultPrettyJson formats the object.
                    val jsonString = if (compact) {
                        Json.encodeToString(JsonObject.serializer(), resultObject)
                    } else {
                        JsonSupport.defaultPrettyJson.encodeToString(JsonObject.serializer(), resultObject)
                    }
                    // The result is written with println rather than ConsolePrinter.
                    println(jsonString)
                }
            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }
}

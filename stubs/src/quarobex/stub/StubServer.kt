// Stand-in for the hosted Quarobex service, used for local runs and tests of the CLI: a small
// working server on 127.0.0.1 that keeps the project in memory. Routing, keys and reply helpers.
package quarobex.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.system.exitProcess

/** Ends a request with [code] and a plain-text body. */
class HttpError(val code: Int, message: String) : Exception(message)

/** Ends a request with the error message `$@:||error||<message>`. */
class Failure(message: String) : Exception(message)

class Reply(val code: Int, val body: ByteArray, val type: String = "text/plain; charset=utf-8")

fun text(s: String, code: Int = 200) = Reply(code, s.toByteArray())

/** A message body `$@:||status||p0||p1…`. */
fun msg(status: String, vararg parts: String) = text("\$@:||$status||" + parts.joinToString("||"))

fun ok(kind: String, vararg parts: String) = msg("ok_$kind", *parts)

fun fail(message: String) = msg("error", message)

fun json(v: Any?) = Reply(200, j(v).toString().toByteArray(), "application/json")

fun bytes(b: ByteArray) = Reply(200, b, "application/octet-stream")

/** Plain Kotlin values (maps, lists, strings, numbers, booleans, null) as JSON. */
fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map { j(it) })
    else -> JsonPrimitive(v.toString())
}

fun JsonObject.str(k: String, d: String = ""): String = (this[k] as? JsonPrimitive)?.takeIf { it != JsonNull }?.content ?: d

fun JsonObject.bool(k: String, d: Boolean): Boolean = (this[k] as? JsonPrimitive)?.booleanOrNull ?: d

fun JsonObject.int(k: String, d: Int): Int = (this[k] as? JsonPrimitive)?.intOrNull ?: d

fun JsonObject.strs(k: String): List<String>? = (this[k] as? JsonArray)?.map { (it as JsonPrimitive).content }

/** Whether [s] matches a key rule: a glob where `*` is any text. */
fun globMatch(rule: String, s: String) =
    Regex(rule.split("*").joinToString(".*") { Regex.escape(it) }).matches(s)

/** One request: path, query, headers, body, the caller's key and the branch it names. */
class Call(ex: HttpExchange, val store: Store, val key: String, val isWrite: Boolean) {
    val path: String = ex.requestURI.rawPath
    val body: ByteArray = ex.requestBody.readBytes()
    private val headers = ex.requestHeaders
    val query: Map<String, String> = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }

    fun header(name: String): String? = headers.getFirst(name)?.trim()

    /** Header names (lower case) and first values starting with [prefix]. */
    fun headersWith(prefix: String) = headers.keys.filter { it.startsWith(prefix, ignoreCase = true) }
        .associate { it.substring(prefix.length).lowercase() to (headers.getFirst(it) ?: "") }

    fun json(): JsonObject = try {
        Json.parseToJsonElement(body.decodeToString()) as JsonObject
    } catch (e: Exception) {
        throw HttpError(400, "Malformed JSON body.")
    }

    val branch: Branch by lazy { store.branch(header("X-Quarobex-Branch")) }

    /** The tag named by X-Quarobex-Tag, null without one; an unknown tag is 404. */
    val tag: Tag? by lazy {
        header("X-Quarobex-Tag")?.takeIf { it.isNotBlank() }?.let { branch.tag(it) ?: throw HttpError(404, "Tag `$it` not found.") }
    }

    /** The data to read: the tag snapshot when a tag is named, else the branch. */
    val data: Data get() = tag?.data ?: branch.data
}

enum class Auth { NONE, READ, WRITE }

class StubServer(private val port: Int, private val readKey: String, private val writeKey: String) {
    private val store = Store()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    private val routes: Map<String, Pair<Auth, (Call) -> Reply>> = mapOf(
        "GET /v2/schema" to (Auth.NONE to Convert::schema),
        "GET /v2/conversions/formats" to (Auth.READ to Convert::formats),
        "POST /v2/conversions/download" to (Auth.READ to Convert::download),
        "GET /v2/verify" to (Auth.READ to Upload::verify),
        "GET /v2/project" to (Auth.READ to Download::project),
        "POST /v2" to (Auth.WRITE to Upload::upload),
        "GET /v2/download" to (Auth.READ to Download::download),
        "GET /v2/languages" to (Auth.READ to Download::languages),
        "GET /v2/dump/phrases" to (Auth.READ to Download::dump),
        "GET /ios" to (Auth.READ to Download::ios),
        "GET /v2/files/list" to (Auth.READ to Download::listFiles),
        "GET /v2/files/delete" to (Auth.WRITE to Download::deleteFile),
        "GET /v2/files/rename" to (Auth.WRITE to Download::renameFile),
        "GET /v2/tags/create" to (Auth.WRITE to Tags::create),
        "GET /v2/tags/delete" to (Auth.WRITE to Tags::delete),
        "GET /v2/tags/promote" to (Auth.WRITE to Tags::promote),
        "GET /v2/tags/rename" to (Auth.WRITE to Tags::rename),
        "GET /v2/tags/list" to (Auth.READ to Tags::list),
        "POST /v2/tags/merge" to (Auth.WRITE to Tags::merge),
        "GET /v2/branches/list" to (Auth.READ to Branches::list),
        "POST /v2/branches/create" to (Auth.WRITE to Branches::create),
        "POST /v2/branches/analysis" to (Auth.READ to Branches::analysis),
        "POST /v2/branches/conflicts" to (Auth.READ to Branches::analysis),
        "POST /v2/branches/failures" to (Auth.WRITE to Branches::analysis),
        "POST /v2/branches/merge" to (Auth.WRITE to Branches::merge),
        "POST /v2/branches/rename" to (Auth.WRITE to Branches::rename),
        "POST /v2/branches/main" to (Auth.WRITE to Branches::main),
        "POST /v2/branches/separate" to (Auth.WRITE to Branches::separate),
        "POST /v2/branches/delete" to (Auth.WRITE to Branches::delete),
        "GET /v2/phrases/languages" to (Auth.WRITE to Batch::languages),
        "PUT /v2/phrases/approve" to (Auth.WRITE to Batch::approve),
        "PUT /v2/phrases/translate" to (Auth.WRITE to Batch::translate),
        "PUT /v2/phrases/intm" to (Auth.WRITE to Batch::intm),
        "GET /v2/phrases/result" to (Auth.WRITE to Batch::result),
        "POST /v2/translate" to (Auth.WRITE to Batch::machineTranslate),
    )

    /** Starts serving; returns the bound port (a free one for port 0). */
    fun start(): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        executor = Executors.newFixedThreadPool(4).also { s.executor = it }
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** "/api/connect/cli/v2/x" → "/v2/x", "/api/connect/ios" → "/ios"; ids after known prefixes are cut. */
    private fun route(method: String, rawPath: String): Pair<Auth, (Call) -> Reply>? {
        val path = when {
            rawPath.startsWith("/api/connect/cli/") -> rawPath.removePrefix("/api/connect/cli")
            rawPath == "/api/connect/ios" -> "/ios"
            else -> return null
        }.trimEnd('/').ifEmpty { "/" }
        routes["$method $path"]?.let { return it }
        return listOf("/v2/conversions/formats", "/v2/phrases/result")
            .firstOrNull { path.startsWith("$it/") }?.let { routes["$method $it"] }
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val auth = ex.requestHeaders.getFirst("Authorization") ?: ""
            val key = if (auth.startsWith("bearer", ignoreCase = true)) auth.substring(6).trim() else ""
            val call = Call(ex, store, key, key == writeKey)
            val (need, handler) = route(ex.requestMethod, call.path) ?: throw HttpError(404, "Not found: ${call.path}")
            val allowed = when (need) {
                Auth.NONE -> true
                Auth.READ -> key == readKey || key == writeKey
                Auth.WRITE -> key == writeKey
            }
            if (!allowed) throw HttpError(401, "Authorization failed.")
            synchronized(store) { handler(call) }
        } catch (e: Failure) {
            fail(e.message ?: "")
        } catch (e: HttpError) {
            text(e.message ?: "", e.code)
        } catch (e: Exception) {
            text("Server error: $e", 500)
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.use { it.write(reply.body) }
        ex.close()
    }
}

/** `PORT READKEY WRITEKEY`: serves until killed. */
fun main(args: Array<String>) {
    if (args.size < 3) {
        System.err.println("Usage: StubServerKt PORT READKEY WRITEKEY")
        exitProcess(2)
    }
    val port = StubServer(args[0].toInt(), args[1], args[2]).start()
    println("Quarobex stub server on http://127.0.0.1:$port/api/connect/cli (CLI option: --local $port)")
    Thread.currentThread().join()
}

// Stand-in for the hosted Quarobex service, used for local runs and tests of the CLI: the file
// types it reads from uploads and writes for downloads and conversions.
package quarobex.stub

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** One string of a file: flat [key], text [value]; [arr] marks an item of a string array. */
class Entry(val key: String, val value: String, val arr: Boolean = false)

object Formats {
    /** Types read on upload and written on download; every one is also a conversion target. */
    val types = listOf("json", "properties")

    /** Upload features: skip_empty leaves out strings whose text is empty. */
    val features = listOf("skip_empty")

    val summary = mapOf(
        "json" to "JSON object; structured keys become nested objects",
        "properties" to "Java properties; one escaped key=value line per string",
    )

    val details = mapOf(
        "json" to listOf(
            "Structured keys (split on the upload's key separator) become nested objects.",
            "Array types: array (default; string arrays as JSON arrays), indexed (objects keyed 0..n-1).",
            "Plural types: none.",
            "Parameters: indent (spaces per level, default 2; 0 writes one line).",
        ),
        "properties" to listOf(
            "Keys are written flat; non-ASCII characters are written as \\uXXXX escapes.",
            "Array types: indexed (one key per item, the key suffixed with the separator and index).",
            "Plural types: none.",
            "Parameters: none.",
        ),
    )

    /** Array types each target can write. */
    val arrayTypes = mapOf("json" to listOf("array", "indexed"), "properties" to listOf("indexed"))

    fun extension(type: String) = type

    fun parse(type: String, bytes: ByteArray, sep: String): List<Entry> {
        val text = bytes.decodeToString().removePrefix("\uFEFF")
        return when (type) {
            "json" -> parseJson(text, sep)
            "properties" -> parseProperties(text)
            else -> throw IllegalArgumentException("Unsupported file type `$type`.")
        }
    }

    fun write(type: String, entries: List<Entry>, sep: String, arrays: Boolean = true, indent: Int = 2): ByteArray = when (type) {
        "json" -> writeJson(entries, sep, arrays, indent)
        "properties" -> entries.joinToString("") { escape(it.key, true) + "=" + escape(it.value, false) + "\n" }
        else -> throw IllegalArgumentException("Unsupported file type `$type`.")
    }.toByteArray()

    private fun parseJson(text: String, sep: String): List<Entry> {
        val out = mutableListOf<Entry>()
        fun walk(prefix: String, el: JsonElement, arr: Boolean) {
            fun sub(k: String) = if (prefix.isEmpty()) k else "$prefix$sep$k"
            when (el) {
                is JsonObject -> el.forEach { (k, v) -> walk(sub(k), v, false) }
                is JsonArray -> el.forEachIndexed { i, v -> walk(sub("$i"), v, true) }
                JsonNull -> {}
                is JsonPrimitive -> out += Entry(prefix, el.content, arr)
            }
        }
        val root = Json.parseToJsonElement(text)
        require(root is JsonObject) { "the JSON file must hold an object" }
        walk("", root, false)
        return out
    }

    private class Node {
        val children = linkedMapOf<String, Any>()
        var array = false
    }

    private fun writeJson(entries: List<Entry>, sep: String, arrays: Boolean, indent: Int): String {
        val root = Node()
        for (e in entries) {
            val parts = if (sep.isEmpty()) listOf(e.key) else e.key.split(sep)
            var node = root
            var i = 0
            while (i < parts.size - 1) {
                val next = node.children[parts[i]]
                if (next is String) break // a string is in the way: the rest of the key stays flat
                node = next as Node? ?: Node().also { node.children[parts[i]] = it }
                i++
            }
            val name = parts.drop(i).joinToString(sep)
            if (node.children[name] !is Node) node.children[name] = e.value
            if (e.arr) node.array = true
        }
        val sb = StringBuilder()
        fun newline(level: Int) {
            if (indent > 0) sb.append("\n").append(" ".repeat(indent * level))
        }
        fun render(v: Any, level: Int) {
            if (v is String) {
                sb.append(JsonPrimitive(v).toString())
                return
            }
            v as Node
            val asArray = arrays && v.array && v.children.keys.withIndex().all { (i, k) -> k == "$i" }
            sb.append(if (asArray) "[" else "{")
            v.children.entries.forEachIndexed { i, (k, child) ->
                if (i > 0) sb.append(",")
                newline(level + 1)
                if (!asArray) sb.append(JsonPrimitive(k).toString()).append(if (indent > 0) ": " else ":")
                render(child, level + 1)
            }
            if (v.children.isNotEmpty()) newline(level)
            sb.append(if (asArray) "]" else "}")
        }
        render(root, 0)
        return sb.append("\n").toString()
    }

    /**
     * The text arrives already decoded as UTF-8 by parse, whereas
     * java.util.Properties.load(InputStream) reads the bytes as ISO-8859-1.
     */
    private fun parseProperties(text: String): List<Entry> {
        val out = mutableListOf<Entry>()
        val lines = text.lines().iterator()
        while (lines.hasNext()) {
            var line = lines.next().trimStart()
            if (line.isEmpty() || line[0] == '#' || line[0] == '!') continue
            while (line.takeLastWhile { it == '\\' }.length % 2 == 1 && lines.hasNext()) {
                line = line.dropLast(1) + lines.next().trimStart()
            }
            var i = 0
            while (i < line.length && line[i] != '=' && line[i] != ':' && !line[i].isWhitespace()) {
                i += if (line[i] == '\\') 2 else 1
            }
            val key = line.substring(0, minOf(i, line.length))
            while (i < line.length && line[i].isWhitespace()) i++
            if (i < line.length && (line[i] == '=' || line[i] == ':')) i++
            while (i < line.length && line[i].isWhitespace()) i++
            out += Entry(unescape(key), unescape(line.substring(minOf(i, line.length))))
        }
        return out
    }

    private fun unescape(s: String): String {
        val sb = StringBuilder()
        var i = 0
        while (i < s.length) {
            val c = s[i++]
            if (c != '\\' || i >= s.length) {
                sb.append(c)
                continue
            }
            when (val n = s[i++]) {
                't' -> sb.append('\t')
                'n' -> sb.append('\n')
                'r' -> sb.append('\r')
                'f' -> sb.append('\u000c')
                'u' -> {
                    sb.append(s.substring(i, minOf(i + 4, s.length)).toIntOrNull(16)?.toChar() ?: '?')
                    i += 4
                }
                else -> sb.append(n)
            }
        }
        return sb.toString()
    }

    private fun escape(s: String, key: Boolean): String {
        val sb = StringBuilder()
        s.forEachIndexed { i, c ->
            when {
                c == '\\' -> sb.append("\\\\")
                c == '\n' -> sb.append("\\n")
                c == '\t' -> sb.append("\\t")
                c == '\r' -> sb.append("\\r")
                c == '\u000c' -> sb.append("\\f")
                c == ' ' && (key || i == 0) -> sb.append("\\ ")
                // This stub escapes =, :, # and ! only in keys, whereas java.util.Properties.store
                // escapes these four in values too.
                key && c in "=:#!" -> sb.append('\\').append(c)
                // Hex digits come out lower case here, whereas java.util.Properties.store writes
                // them upper case.
                c < ' ' || c > '~' -> sb.append("\\u%04x".format(c.code))
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}

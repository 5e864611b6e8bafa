// Stand-in for the hosted Quarobex service, used for local runs and tests of the CLI: the schema
// enums, the conversion descriptions and the conversion of stored strings to another file type.
package quarobex.stub

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object Convert {
    fun schema(c: Call): Reply = json(mapOf("enums" to mapOf(
        "uploadType" to Formats.types,
        "uploadFeatures" to Formats.features,
        "remapType" to Formats.types,
        "conversionType" to Formats.types,
        "conversionArray" to Formats.arrayTypes.values.flatten().distinct(),
        "conversionPlural" to listOf<String>(),
    )))

    /** The list of conversions, or the details of the one named after the path; unknown is blank. */
    fun formats(c: Call): Reply {
        val colors = c.query["colors"] == "true"
        fun paint(code: String, s: String) = if (colors) "\u001B[${code}m$s\u001B[0m" else s
        val conv = c.path.substringAfter("/v2/conversions/formats").trim('/')
        if (conv.isEmpty()) {
            return text(paint("1", "Available conversions:") + "\n" +
                Formats.types.joinToString("") { "  " + paint("36", it.padEnd(12)) + " " + Formats.summary[it] + "\n" } +
                "Run `conversion format TYPE` for the details of one type.\n")
        }
        val details = Formats.details[conv] ?: return text("\n")
        return text(paint("1;36", conv) + " - " + Formats.summary[conv] + "\n" + details.joinToString("") { "  - $it\n" })
    }

    /** Converts one stored file, in the languages of X-Quarobex-Conv-Lang, to the requested type. */
    fun download(c: Call): Reply {
        val d = c.data
        val action = c.json()
        val type = c.header("X-Quarobex-Conv-Type") ?: action.str("type")
        if (type !in Formats.types) return fail("Unsupported conversion type `$type`.")
        val arrayType = c.header("X-Quarobex-Conv-Array")
        if (arrayType != null && arrayType !in Formats.arrayTypes.getValue(type)) return fail("Array type `$arrayType` is not supported by `$type`.")
        c.header("X-Quarobex-Conv-Plural")?.let { return fail("Plural type `$it` is not supported by `$type`.") }
        val fileId = c.header("X-Quarobex-Conv-File") ?: ""
        val f = d.file(fileId) ?: return fail("File `$fileId` not found.")
        val langs = (c.header("X-Quarobex-Conv-Lang") ?: "").split(",").mapNotNull { it.trim().toIntOrNull() }.filter { it in d.langs }
        if (langs.isEmpty()) return fail("None of the requested languages is in the project.")

        val noStrings = c.header("X-Quarobex-Conv-Filter-Strings") == "true"
        val noArrays = c.header("X-Quarobex-Conv-Filter-Arrays") == "true"
        val indent = c.headersWith("X-Quarobex-Conv-Param-")["indent"]?.toIntOrNull() ?: 2
        // include/exclude rules see the keys joined with the action's separator
        val sep = action.str("keySeparator", ".")
        val include = action.strs("includeKeys") ?: listOf()
        val exclude = action.strs("excludeKeys") ?: listOf()
        val replacements = (action["replacements"] as? JsonObject)?.mapValues { (it.value as JsonPrimitive).content } ?: mapOf()
        fun ruleKey(k: String) = if (f.sep.isEmpty()) k else k.replace(f.sep, sep)

        val contents = langs.mapIndexed { i, l ->
            val list = Download.entries(f, l).filter { e ->
                (if (e.arr) !noArrays else !noStrings) &&
                    (include.isEmpty() || include.any { globMatch(it, ruleKey(e.key)) }) && exclude.none { globMatch(it, ruleKey(e.key)) }
            }.map { e -> Entry(e.key, replacements.entries.fold(e.value) { v, (a, b) -> v.replace(a, b) }, e.arr) }
            (i + 1) to Formats.write(type, list, f.sep, arrayType != "indexed", indent)
        }
        val head = j(Download.manifest(c, langs.mapIndexed { i, l -> Download.fileEntry(c, i + 1, f, l, type) })).toString()
        return bytes(Pack.write(listOf(0 to head.toByteArray()) + contents))
    }
}

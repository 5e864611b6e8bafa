// Stand-in for the hosted Quarobex service, used for local runs and tests of the CLI: upload
// verification and the import of uploaded files into the branch's keys and translations.
package quarobex.stub

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

object Upload {
    /** "OK" when every language, type and feature named in the headers is supported. */
    fun verify(c: Call): Reply {
        c.branch
        val problems = mutableListOf<String>()
        c.header("X-Quarobex-Langs")?.split("^")?.filter { it.isNotBlank() }?.forEach {
            if (it != "inherited" && it != "xx" && c.store.langs.normalize(it) == null) problems += "Unknown language `$it`."
        }
        c.header("X-Quarobex-Types")?.split("^")?.forEach {
            if (it !in Formats.types) problems += "Unsupported file type `$it`; supported: ${Formats.types.joinToString(", ")}."
        }
        c.headersWith("X-Quarobex-Features-").forEach { (type, value) ->
            value.split("^").filter { it.isNotBlank() && it !in Formats.features }.forEach {
                problems += "Unsupported feature `$it` for type `$type`; supported: ${Formats.features.joinToString(", ")}."
            }
        }
        return text(if (problems.isEmpty()) "OK" else problems.joinToString("\n"))
    }

    private class Input(val o: JsonObject, val lang: Int, val type: String, val entries: List<Entry>)

    private class ImportError(message: String) : Exception(message)

    fun upload(c: Call): Reply {
        val br = c.branch
        val sync = c.query["waitForImport"] == "true"
        return try {
            val (added, updated, deprecated) = import(c, br)
            val used = br.data.liveKeys().size
            when {
                !sync -> ok("upload", br.url())
                "|result|" in (c.query["features"] ?: "") -> ok("upload", br.url(), "RESULT:$added,$updated,$deprecated,$used,${Store.KEY_LIMIT}")
                else -> ok("upload", br.url())
            }
        } catch (e: ImportError) {
            if (sync) ok("upload", br.url(), e.message ?: "Import failed.") else fail(e.message ?: "Import failed.")
        }
    }

    /** Imports the pack into [br]; returns added, updated and deprecated key counts. */
    private fun import(c: Call, br: Branch): Triple<Int, Int, Int> {
        val st = c.store
        val d = br.data
        val packed = try {
            Pack.read(c.body)
        } catch (e: Exception) {
            throw ImportError("The uploaded data are malformed.")
        }
        val req = try {
            Json.parseToJsonElement(packed[0]!!.decodeToString()) as JsonObject
        } catch (e: Exception) {
            throw ImportError("The upload request is malformed.")
        }
        val sep = req.str("keySeparator", ".")
        val include = req.strs("includeKeys") ?: listOf()
        val exclude = req.strs("excludeKeys") ?: listOf()
        val noSourceChanged = req.strs("noSourceChangedLangs") ?: listOf()
        val deprecateMode = when {
            !req.bool("deprecateMissing", false) && req.str("deprecate").isBlank() -> "none"
            req.str("deprecate") == "file" -> "file"
            else -> "project"
        }

        // Everything is read and checked before anything is stored.
        val inputs = ((req["files"] as? JsonArray) ?: JsonArray(listOf())).map { el ->
            val o = el as JsonObject
            val code = o.str("lang", "inherited")
            val lang = if (code == "inherited" || code == "xx") d.baseLang else st.langs.of(code)?.id ?: throw ImportError("Unknown language `$code`.")
            val type = o.str("type")
            val storeType = (o["remap"] as? JsonObject)?.str("type") ?: type
            if (type !in Formats.types || storeType !in Formats.types) throw ImportError("Unsupported file type `$storeType` of `${o.str("file")}`.")
            val content = packed[o.int("appendId", 0)] ?: throw ImportError("The content of `${o.str("file")}` is missing.")
            val parsed = try {
                Formats.parse(type, content, sep)
            } catch (e: Exception) {
                throw ImportError("The file `${o.str("file")}` cannot be read: ${e.message?.lines()?.first()}")
            }
            val skipEmpty = "skip_empty" in (o.strs("features") ?: listOf())
            Input(o, lang, storeType, parsed.filter { e ->
                (include.isEmpty() || include.any { globMatch(it, e.key) }) && exclude.none { globMatch(it, e.key) } &&
                    !(skipEmpty && e.value.isEmpty())
            })
        }.sortedBy { if (it.lang == d.baseLang) 0 else 1 }

        fun fileOf(i: Input): SFile? {
            val o = i.o
            return d.files.find { it.same(i.type, o.str("path"), o.str("file"), o.str("module"), o.str("library"), o.str("buildType"), o.str("productFlavors")) }
        }

        if (!req.bool("allowDuplicateKeys", true)) {
            val owner = mutableMapOf<String, String>()
            d.files.forEach { f -> f.keys.values.filter { !it.deprecated }.forEach { owner[it.name] = f.id } }
            val sources = inputs.filter { it.lang == d.baseLang }
            sources.forEachIndexed { n, i ->
                val id = fileOf(i)?.id ?: "new$n"
                i.entries.forEach { e ->
                    val other = owner.putIfAbsent(e.key, id)
                    if (other != null && other != id) throw ImportError("Duplicate key `${e.key}` in `${i.o.str("file")}`.")
                }
            }
        }

        val touched = mutableSetOf<Int>()
        val added = mutableSetOf<Int>()
        val sourceKeys = linkedMapOf<SFile, MutableSet<String>>()
        for (i in inputs) {
            val o = i.o
            // a translation whose source file is unknown has nothing to attach to
            if (i.lang != d.baseLang && fileOf(i) == null) continue
            val f = fileOf(i) ?: SFile(
                st.fileId(d, listOf(i.type, o.str("path"), o.str("file"), o.str("module"), o.str("library"), o.str("buildType"), o.str("productFlavors")).joinToString("|")),
                st.nextPath(), i.type, o.str("path"), o.str("file"), o.str("module"), o.str("library"),
                o.str("buildType"), o.str("productFlavors"), o.str("group"), sep,
            ).also { d.files += it }
            if (i.lang !in d.langs) d.langs += i.lang
            if (i.lang == d.baseLang) {
                val seen = sourceKeys.getOrPut(f) { mutableSetOf() }
                for (e in i.entries) {
                    seen += e.key
                    val k = f.keys[e.key]
                    if (k == null) {
                        f.keys[e.key] = Key(st.nextId(), e.key, e.arr).also { it.tr[d.baseLang] = Tr(e.value, ts = st.tick()) }
                        added += f.keys[e.key]!!.id
                        continue
                    }
                    if (k.deprecated) {
                        k.deprecated = false
                        touched += k.id
                    }
                    val t = k.tr.getOrPut(d.baseLang) { Tr(null) }
                    if (t.value != e.value) {
                        t.value = e.value
                        t.ts = st.tick()
                        touched += k.id
                        k.tr.filter { (l, tr) -> l != d.baseLang && tr.value != null }.forEach { (l, tr) ->
                            val code = st.langs.byId(l).code
                            if (noSourceChanged.none { it.equals("all", true) || st.langs.normalize(it) == code }) tr.changed = true
                        }
                    }
                }
            } else {
                for (e in i.entries) {
                    val k = f.keys[e.key] ?: continue
                    if (req.bool("filterSource", true) && e.value == k.value(d.baseLang)) continue
                    val t = k.tr.getOrPut(i.lang) { Tr(null) }
                    if (t.value == e.value || t.review == e.value) continue
                    // a first translation is current unless importAsNew; a changed one goes to review unless forceCurrent
                    if (if (t.value == null) req.bool("importAsNew", false) else !req.bool("forceCurrent", false)) {
                        t.review = e.value
                    } else {
                        t.value = e.value
                        t.review = null
                        t.changed = false
                    }
                    t.ts = st.tick()
                    touched += k.id
                }
            }
        }

        val missing = when {
            sourceKeys.isEmpty() -> listOf()
            deprecateMode == "file" -> sourceKeys.flatMap { (f, names) -> f.keys.values.filter { it.name !in names } }
            deprecateMode == "project" -> d.files.flatMap { f -> f.keys.values.filter { it.name !in (sourceKeys[f] ?: setOf()) } }
            else -> listOf()
        }.filter { !it.deprecated }
        missing.forEach { it.deprecated = true }
        return Triple(added.size, (touched - added).size, missing.size)
    }
}

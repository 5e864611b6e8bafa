// Stand-in for the hosted Quarobex service, used for local runs and tests of the CLI: batch
// operations on phrases and the translate endpoint. No translation engine can be reached from
// here, so machine translation is a plain stand-in: the source text prefixed with the target
// language code, e.g. "[de] Hello".
package quarobex.stub

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object Batch {
    private val engines = listOf("google", "amazon", "azure", "deepl", "quarobexAi")

    /** The stand-in machine translation of [text] into [code]. */
    fun mt(code: String, text: String) = "[$code] $text"

    fun languages(c: Call): Reply = json(c.store.languages(c.branch.data))

    private class Refused(message: String) : Exception(message)

    private fun refused(message: String) = json(mapOf("result" to false, "message" to message))

    /** The language of X-Quarobex-Lang, which must be one of the branch's languages. */
    private fun lang(c: Call): Int {
        val id = c.header("X-Quarobex-Lang")?.toIntOrNull()
        return id?.takeIf { it in c.branch.data.langs } ?: throw Refused("Unknown language id `${c.header("X-Quarobex-Lang")}`.")
    }

    /** The phrases chosen by X-Quarobex-Phrases or `phrases` (key ids), deprecated ones only on request. */
    private fun selected(c: Call): List<Key> {
        val ids = (c.header("X-Quarobex-Phrases") ?: c.query["phrases"])?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet()
        val deprecated = c.query["deprecated"] == "true"
        val d = c.branch.data
        return d.files.flatMap { it.keys.values }
            .filter { (deprecated || !it.deprecated) && it.value(d.baseLang) != null && (ids == null || "${it.id}" in ids) }
    }

    /** Records a finished operation and answers with its id. */
    private fun started(c: Call, selected: Int, processable: Int, processed: Int, lastError: String? = null): Reply {
        val id = "op${c.store.nextId()}"
        c.store.ops[id] = Op(mapOf(
            "scheduled" to selected, "selected" to selected, "total" to c.branch.data.liveKeys().size,
            "processable" to processable, "processed" to processed, "errors" to 0, "skipped" to selected - processed,
        ), lastError)
        return json(mapOf("result" to true, "id" to id))
    }

    private fun guarded(block: () -> Reply) = try {
        block()
    } catch (e: Refused) {
        refused(e.message ?: "")
    }

    /** Approves the versions waiting for review; with processApproved, current ones count too. */
    fun approve(c: Call): Reply = guarded {
        val lang = lang(c)
        val keys = selected(c)
        val again = c.query["processApproved"] == "true"
        var processable = 0
        var processed = 0
        for (k in keys) {
            val t = k.tr[lang] ?: continue
            if (t.review != null) {
                t.value = t.review
                t.review = null
            } else if (!(again && t.value != null)) continue
            t.changed = false
            t.ts = c.store.tick()
            processable++
            processed++
        }
        started(c, keys.size, processable, processed)
    }

    /** Applies [text] to [k] in [lang]: waiting for review, or current. */
    private fun store(c: Call, k: Key, lang: Int, text: String, review: Boolean) {
        val t = k.tr.getOrPut(lang) { Tr(null) }
        if (review) {
            t.review = text
        } else {
            t.value = text
            t.review = null
            t.changed = false
        }
        t.ts = c.store.tick()
    }

    /** Whether [k] needs a translation in [lang]: untranslated, or as the flags ask. */
    private fun wanted(c: Call, k: Key, lang: Int): Boolean {
        val t = k.tr[lang] ?: return true
        return (t.value == null && t.review == null) ||
            (c.query["sourceChanged"] == "true" && t.changed) ||
            (c.query["existingTranslation"] == "true" && t.review != null)
    }

    fun translate(c: Call): Reply = guarded {
        val lang = lang(c)
        val engine = c.query["engine"] ?: ""
        if (engine !in engines) throw Refused("Unknown engine `$engine`; use one of ${engines.joinToString(", ")}.")
        val d = c.branch.data
        val from = c.query["sourceLang"]?.toIntOrNull() ?: d.baseLang
        if (from == lang) throw Refused("The source and target languages are the same.")
        val code = c.store.langs.byId(lang).code
        val keys = selected(c).filter { wanted(c, it, lang) }
        var processed = 0
        for (k in keys) {
            val source = k.value(from) ?: continue
            store(c, k, lang, mt(code, source), c.query["review"] != "false")
            processed++
        }
        started(c, keys.size, keys.size, processed, if (processed < keys.size) "Some phrases have no text in the source language." else null)
    }

    /** Fills phrases from stored translations of the same source text (this and the named branches). */
    fun intm(c: Call): Reply = guarded {
        val lang = lang(c)
        val st = c.store
        val projects = c.query["sourceProjects"]?.split(",")?.map { it.trim() }?.toSet() ?: setOf()
        val pool = st.branches.filter {
            (it === c.branch && c.query["externalOnly"] != "true") ||
                (it !== c.branch && (c.query["allSources"] == "true" || it.projectId in projects))
        }
        val memory = mutableMapOf<String, String>()
        pool.forEach { b ->
            b.data.files.flatMap { it.keys.values }.forEach { k ->
                val source = k.value(b.data.baseLang)
                val value = k.value(lang)
                if (source != null && value != null) memory.putIfAbsent(source, value)
            }
        }
        val d = c.branch.data
        val keys = selected(c).filter { lang != d.baseLang && wanted(c, it, lang) }
        var processed = 0
        for (k in keys) {
            val hit = memory[k.value(d.baseLang)] ?: continue
            if (hit == k.value(lang)) continue
            store(c, k, lang, hit, c.query["review"] != "false")
            processed++
        }
        started(c, keys.size, keys.size, processed)
    }

    /** "running" at the first poll, then "finished" with the counts; "unknown" for other ids. */
    fun result(c: Call): Reply {
        val id = c.path.substringAfterLast("/")
        val op = c.store.ops[id] ?: return json(mapOf("resultId" to id, "status" to "unknown"))
        val status = if (op.polls++ == 0) "running" else "finished"
        return json(mapOf("resultId" to id, "status" to status) + op.counts + mapOf("lastError" to op.lastError, "flags" to listOf<String>()))
    }

    /** POST /v2/translate: each item's source with every string translated by the stand-in. */
    fun machineTranslate(c: Call): Reply {
        val r = c.json()
        val engine = r.str("engine", "quarobexAi")
        if (engine !in engines) return refused("Unknown engine `$engine`.")
        val to = c.store.langs.normalize(r.str("to")) ?: return refused("Unknown target language `${r.str("to")}`.")
        c.store.langs.normalize(r.str("from")) ?: return refused("Unknown source language `${r.str("from")}`.")
        fun tr(e: JsonElement): JsonElement = when (e) {
            is JsonObject -> JsonObject(e.mapValues { tr(it.value) })
            is JsonArray -> JsonArray(e.map { tr(it) })
            is JsonPrimitive -> if (e.isString) JsonPrimitive(mt(to, e.content)) else e
        }
        val items = (r["items"] as? JsonArray ?: JsonArray(listOf())).map { it as JsonObject }
        return json(mapOf("result" to true, "items" to items.map {
            mapOf("key" to it.str("key"), "source" to it["source"], "translation" to tr(it["source"] ?: JsonPrimitive("")))
        }))
    }
}

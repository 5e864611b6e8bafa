// Stand-in for the hosted Quarobex service, used for local runs and tests of the CLI: the in-memory
// project data (branches, files, keys, translations, tags, languages).
package quarobex.stub

import java.security.MessageDigest

/**
 * One language version of a key: [value] is the current (approved) text, [review] a version waiting
 * for review, [changed] marks a translation whose source text changed after it was made, [ts] is the
 * store clock at the last change.
 */
class Tr(var value: String?, var review: String? = null, var changed: Boolean = false, var ts: Long = 0) {
    fun copy() = Tr(value, review, changed, ts)
}

/** A string key of a file; [arr] marks an item of a string array. Translations by language id. */
class Key(val id: Int, val name: String, val arr: Boolean, var deprecated: Boolean = false) {
    val tr = linkedMapOf<Int, Tr>()

    fun value(lang: Int) = tr[lang]?.value

    fun copy() = Key(id, name, arr, deprecated).also { k -> tr.forEach { (l, t) -> k.tr[l] = t.copy() } }
}

/** A source file: identified by a stable [id]; [sep] is the key separator of its upload. */
class SFile(
    val id: String, val pathId: Int, val type: String, var path: String, var name: String,
    val module: String, val library: String, val buildType: String, val flavors: String,
    val group: String, val sep: String,
) {
    val keys = linkedMapOf<String, Key>()

    val fullName get() = if (path.isBlank()) name else "$path/$name"

    fun same(type: String, path: String, name: String, module: String, library: String, buildType: String, flavors: String) =
        this.type == type && this.path == path && this.name == name && this.module == module &&
            this.library == library && this.buildType == buildType && this.flavors == flavors

    fun copy(withKeys: Boolean = true) =
        SFile(id, pathId, type, path, name, module, library, buildType, flavors, group, sep).also { f ->
            if (withKeys) keys.forEach { (n, k) -> f.keys[n] = k.copy() }
        }
}

/** The content of a branch or of a tag snapshot. */
class Data(var baseLang: Int, val langs: MutableList<Int>) {
    val published = mutableSetOf<Int>()
    val files = mutableListOf<SFile>()

    fun copy(withFiles: Boolean = true) = Data(baseLang, langs.toMutableList()).also { d ->
        d.published += published
        if (withFiles) files.forEach { d.files += it.copy() }
    }

    fun file(id: String) = files.find { it.id == id }

    /** Languages with the source language first. */
    fun langOrder() = listOf(baseLang) + langs.filter { it != baseLang }

    /** Live (not deprecated) keys that have a source text. */
    fun liveKeys() = files.flatMap { f -> f.keys.values.filter { !it.deprecated && it.value(baseLang) != null }.map { f to it } }
}

class Tag(val id: String, var name: String, var published: String?, var data: Data)

class Branch(val projectId: String, var name: String, var parentId: String?, var sourceId: String?, val created: Long, var data: Data) {
    val tags = mutableListOf<Tag>()

    fun slug() = if (name.isBlank()) Store.SLUG else Store.SLUG + "-" + name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

    fun url() = "/p/${slug()}"

    fun tag(name: String) = tags.find { it.name == name }

    /** The tag whose data is on the CDN: the last published one. */
    fun cdnTag() = tags.lastOrNull { it.published != null }
}

/** A language known to the stub; [id] is stable for the life of the store. */
class LangInfo(val id: Int, val code: String, val nameEn: String, val name: String, val rtl: Boolean) {
    private val parts = code.split("-")
    val language get() = parts[0]
    val script get() = parts.drop(1).firstOrNull { it.length == 4 } ?: ""
    val region get() = parts.drop(1).firstOrNull { it.length != 4 } ?: ""
}

class Langs {
    private val byCode = linkedMapOf<String, LangInfo>()

    init {
        listOf(
            "en|English|English", "de|German|Deutsch", "fr|French|Français", "es|Spanish|Español",
            "it|Italian|Italiano", "cs|Czech|Čeština", "sk|Slovak|Slovenčina", "pl|Polish|Polski",
            "nl|Dutch|Nederlands", "ru|Russian|Русский", "pt-BR|Portuguese (Brazil)|Português (Brasil)",
            "ja|Japanese|日本語", "zh-Hans|Chinese (Simplified)|简体中文", "zh-Hant-TW|Chinese (Traditional, Taiwan)|中文 (台灣)",
            "ar|Arabic|العربية", "he|Hebrew|עברית",
        ).forEach { val (c, en, n) = it.split("|"); add(c, en, n) }
    }

    private fun add(code: String, nameEn: String, name: String) =
        LangInfo(byCode.size + 1, code, nameEn, name, code in setOf("ar", "he", "fa", "ur")).also { byCode[code] = it }

    /** "pt_br" → "pt-BR", "zh-hant-tw" → "zh-Hant-TW"; null when it is no language tag. */
    fun normalize(code: String): String? {
        val p = code.trim().replace('_', '-').split("-")
        if (!p[0].matches(Regex("[A-Za-z]{2,3}")) || p.size > 3) return null
        val rest = p.drop(1).map {
            when {
                it.matches(Regex("[A-Za-z]{4}")) -> it.lowercase().replaceFirstChar { c -> c.uppercase() }
                it.matches(Regex("[A-Za-z]{2}|[0-9]{3}")) -> it.uppercase()
                else -> return null
            }
        }
        return (listOf(p[0].lowercase()) + rest).joinToString("-")
    }

    fun find(code: String) = normalize(code)?.let { byCode[it] }

    /** The language for [code], registered on first use; null for an invalid tag. */
    fun of(code: String): LangInfo? = normalize(code)?.let { byCode[it] ?: add(it, it, it) }

    fun byId(id: Int) = byCode.values.first { it.id == id }
}

/** A finished batch operation; the first poll reports it as running. */
class Op(val counts: Map<String, Int>, val lastError: String?) {
    var polls = 0
}

class Store {
    companion object {
        const val SLUG = "stub-project"
        const val KEY_LIMIT = 10000
    }

    val langs = Langs()
    val branches = mutableListOf<Branch>()
    val ops = linkedMapOf<String, Op>()
    private var clock = 0L
    private var ids = 0
    private var projects = 0
    private var paths = 0

    init {
        val en = langs.of("en")!!.id
        branches += Branch(newProjectId(), "", null, null, tick(), Data(en, mutableListOf(en)))
    }

    fun tick() = ++clock

    fun nextId() = ++ids

    fun nextPath() = ++paths

    fun newProjectId() = "qbx${++projects}"

    val main get() = branches.first { it.name.isBlank() }

    /** The branch named by a header value: blank or "main" is the main branch; unknown is 403. */
    fun branch(name: String?): Branch = when {
        name.isNullOrBlank() -> main
        else -> branches.find { it.name == name || it.projectId == name } ?: if (name == "main") main else null
    } ?: throw HttpError(403, "Requested branch cannot be found.")

    /** A stable id from the file's identity, unique within [d]. */
    fun fileId(d: Data, identity: String): String {
        var n = 0
        while (true) {
            val sha = MessageDigest.getInstance("SHA-1").digest("$identity#$n".toByteArray())
                .joinToString("") { "%02x".format(it) }
            if (d.file(sha) == null) return sha
            n++
        }
    }

    /** LanguagesResponse items of [d], counted from its live keys. */
    fun languages(d: Data): List<Map<String, Any?>> {
        val keys = d.liveKeys().map { it.second }
        return d.langOrder().map { id ->
            val info = langs.byId(id)
            mapOf(
                "id" to id, "isSource" to (id == d.baseLang), "code" to info.code, "name" to info.nameEn,
                "total" to keys.size,
                "review" to keys.count { it.tr[id]?.review != null },
                "current" to keys.count { it.value(id) != null },
                "sourceChanged" to keys.count { it.tr[id]?.changed == true },
                // the stub has no way to flag a translation for improvement
                "needImprovement" to 0,
                "published" to (id in d.published),
            )
        }
    }
}

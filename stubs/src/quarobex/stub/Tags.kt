// Stand-in for the hosted Quarobex service, used for local runs and tests of the CLI: release tags,
// which are snapshots of a branch's data.
package quarobex.stub

import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

object Tags {
    private fun now() = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString().replace('T', ' ')

    private fun name(c: Call, header: String = "X-Quarobex-Tag") =
        c.header(header)?.takeIf { it.isNotBlank() } ?: throw Failure("Missing `$header` header.")

    private fun existing(c: Call, name: String) = c.branch.tag(name) ?: throw HttpError(404, "Tag `$name` not found.")

    /** Stores [data] under [name]: replaces an existing tag's data, else adds a tag. */
    private fun put(c: Call, name: String, data: Data, published: String?) {
        val t = c.branch.tag(name)
        if (t == null) {
            c.branch.tags += Tag("tag${c.store.nextId()}", name, published, data)
        } else {
            t.data = data
            if (published != null) t.published = published
        }
    }

    /** Publishes the branch: all its languages become published and a snapshot is stored. */
    fun create(c: Call): Reply {
        val name = name(c)
        val d = c.branch.data
        d.published += d.langs
        put(c, name, d.copy(), now())
        return ok("tag", "Tag `$name` published.")
    }

    fun delete(c: Call): Reply {
        val t = existing(c, name(c))
        c.branch.tags.remove(t)
        return ok("tag", "Tag `${t.name}` deleted.")
    }

    /** Copies the tag's data to the target tag, which is published. */
    fun promote(c: Call): Reply {
        val t = existing(c, name(c))
        val target = name(c, "X-Quarobex-Target")
        put(c, target, t.data.copy(), now())
        return ok("tag", "Tag `${t.name}` promoted to `$target`.")
    }

    fun rename(c: Call): Reply {
        val t = existing(c, name(c))
        val target = name(c, "X-Quarobex-Target")
        if (c.branch.tag(target) != null) return fail("Tag `$target` already exists.")
        val old = t.name
        t.name = target
        return ok("tag", "Tag `$old` renamed to `$target`.")
    }

    fun list(c: Call): Reply = json(c.branch.tags.map { mapOf("id" to it.id, "name" to it.name, "published" to it.published) })

    /**
     * Merges the source tag into a copy of the target tag and stores it as the output tag (the
     * target when blank). Modes: none (no translations), missing (only where the target has none),
     * update (also where they differ), overwrite (the source's state, absent ones removed).
     */
    fun merge(c: Call): Reply {
        val st = c.store
        val m = c.json()
        val src = existing(c, m.str("sourceTag")).data
        val target = existing(c, m.str("targetTag"))
        val out = target.data.copy()
        val outName = m.str("outputTag").ifBlank { target.name }
        val mode = m.str("mode", "missing")
        if (mode !in listOf("none", "missing", "update", "overwrite")) return fail("Unknown merge mode `$mode`.")
        val sep = m.str("keySeparator", ".")
        val noPrefix = m.bool("noKeyPrefix", false)
        val keys = (m.strs("keys") ?: listOf()).map { if (!noPrefix && (it.startsWith("p:") || it.startsWith("a:"))) it.substring(2) else it }.toSet()
        val files = (m.strs("files") ?: listOf()).toSet()
        val addKeys = m.bool("addKeys", false)
        fun langSet(k: String) = m.str(k, "__NULL__").takeIf { it != "__NULL__" }?.split(",")?.filter { it.isNotBlank() }
            ?.map { st.langs.of(it)?.id ?: throw Failure("Unknown language `$it`.") }?.toSet()
        val langs = langSet("languages")
        fun listed(f: SFile, k: Key) = keys.isEmpty() || (if (f.sep.isEmpty()) k.name else k.name.replace(f.sep, sep)) in keys
        fun fileListed(f: SFile) = files.isEmpty() || f.fullName in files

        if (m.bool("addLanguages", false)) src.langs.filter { it !in out.langs && (langs == null || it in langs) }.forEach { out.langs += it }
        if (m.bool("removeMissingLanguages", false)) out.langs.removeAll { it != out.baseLang && it !in src.langs }
        if (m.bool("removeUnlistedLanguages", false) && langs != null) out.langs.removeAll { it != out.baseLang && it !in langs }
        if (m.bool("updateLanguages", false)) out.langs.filter { it in src.langs }.forEach { if (it in src.published) out.published += it else out.published -= it }
        langSet("publishLanguages")?.forEach { if (it in out.langs) out.published += it }
        langSet("unpublishLanguages")?.forEach { out.published -= it }
        out.published.retainAll(out.langs.toSet())

        var translations = 0
        var added = 0
        var removed = 0
        val mergeLangs = out.langs.filter { it != out.baseLang && (langs == null || it in langs) }
        for (sf in src.files.filter { fileListed(it) }) {
            val tf = out.file(sf.id) ?: if (addKeys) sf.copy(false).also { out.files += it } else continue
            for (sk in sf.keys.values.filter { listed(sf, it) }) {
                val tk = tf.keys[sk.name]
                if (tk == null) {
                    if (addKeys) {
                        tf.keys[sk.name] = sk.copy().also { k -> k.tr.keys.retainAll(out.langs.toSet()) }
                        added++
                    }
                    continue
                }
                if (!m.bool("differentSources", false) && sk.value(src.baseLang) != tk.value(out.baseLang)) continue
                for (l in mergeLangs) {
                    val sv = sk.value(l)
                    val tv = tk.value(l)
                    val change = when (mode) {
                        "missing" -> tv == null && sv != null
                        "update" -> sv != null && sv != tv
                        "overwrite" -> sv != tv
                        else -> false
                    }
                    if (!change) continue
                    if (sv == null) tk.tr.remove(l) else tk.tr[l] = sk.tr.getValue(l).copy()
                    translations++
                }
            }
        }
        val removeKeys = m.bool("removeKeys", false)
        val removeUnlisted = m.bool("removeUnlistedKeys", false) && keys.isNotEmpty()
        for (tf in out.files.filter { fileListed(it) }) {
            val sf = src.file(tf.id)
            tf.keys.values.filter { k -> (removeKeys && sf?.keys?.get(k.name) == null) || (removeUnlisted && !listed(tf, k)) }.forEach {
                tf.keys.remove(it.name)
                removed++
            }
        }
        out.files.forEach { f -> f.keys.values.forEach { k -> k.tr.keys.retainAll(out.langs.toSet()) } }
        put(c, outName, out, null)
        return ok("merge", "Tags merged into `$outName`: $translations translations changed, $added keys added, $removed keys removed.")
    }
}

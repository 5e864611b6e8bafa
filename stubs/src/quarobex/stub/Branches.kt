// Stand-in for the hosted Quarobex service, used for local runs and tests of the CLI: branches
// (copies of the project data) and the analysis and merge of one branch into another.
package quarobex.stub

import kotlinx.serialization.json.JsonObject

object Branches {
    private fun label(b: Branch) = b.name.ifBlank { "main" }

    private fun checkNewName(st: Store, name: String) {
        if (name.isBlank() || name == "main") throw Failure("Invalid branch name `$name`.")
        if (st.branches.any { it.name == name }) throw Failure("Branch `$name` already exists.")
    }

    fun list(c: Call): Reply = json(mapOf("branches" to c.store.branches.map {
        mapOf("projectId" to it.projectId, "name" to it.name, "slug" to it.slug(), "parentId" to it.parentId, "sourceId" to it.sourceId)
    }))

    /** A new branch under the source: a copy of its data, or only its languages when empty. */
    fun create(c: Call): Reply {
        val st = c.store
        val b = c.json()
        val src = st.branch(b.str("source"))
        val name = b.str("target").trim()
        checkNewName(st, name)
        val empty = b.bool("empty", false)
        val data = src.data.copy(withFiles = !empty).also { if (empty) it.published.clear() }
        st.branches += Branch(st.newProjectId(), name, src.projectId, src.projectId, st.tick(), data)
        return ok("branch", "Branch `$name` created from `${label(src)}`.")
    }

    fun rename(c: Call): Reply {
        val b = c.json()
        val br = c.store.branch(b.str("branch"))
        if (br === c.store.main) return fail("The main branch cannot be renamed; use `branch main` to replace it.")
        val name = b.str("name").trim()
        checkNewName(c.store, name)
        val old = br.name
        br.name = name
        return ok("branch", "Branch `$old` renamed to `$name`.")
    }

    /** Makes the branch the main one; the former main branch gets the given name and goes under it. */
    fun main(c: Call): Reply {
        val st = c.store
        val b = c.json()
        val br = st.branch(b.str("branch"))
        val old = st.main
        if (br === old) return fail("Branch `${label(br)}` is already the main branch.")
        val name = b.str("name").trim()
        checkNewName(st, name)
        val promoted = br.name
        old.name = name
        old.parentId = br.projectId
        old.sourceId = br.projectId
        br.name = ""
        br.parentId = null
        br.sourceId = null
        return ok("branch", "Branch `$promoted` is now the main branch; the former main branch is `$name`.")
    }

    fun separate(c: Call): Reply {
        val br = c.store.branch(c.json().str("branch"))
        if (br === c.store.main) return fail("The main branch cannot be separated.")
        br.parentId = null
        br.sourceId = null
        return ok("branch", "Branch `${br.name}` separated.")
    }

    fun delete(c: Call): Reply {
        val st = c.store
        val br = st.branch(c.json().str("branch"))
        if (br === st.main) return fail("The main branch cannot be deleted.")
        st.branches.filter { it.parentId == br.projectId }.forEach { it.parentId = br.parentId; it.sourceId = br.parentId }
        st.branches.remove(br)
        return ok("branch", "Branch `${br.name}` deleted.")
    }

    /** analysis, conflicts and failures: the MergeAnalysis of branch1 into branch2, nothing changed. */
    fun analysis(c: Call): Reply {
        val b = c.json()
        return json(analyze(c.store, c.store.branch(b.str("branch1")), c.store.branch(b.str("branch2")), b, false).first)
    }

    fun merge(c: Call): Reply {
        val b = c.json()
        val src = c.store.branch(b.str("branch1"))
        val tgt = c.store.branch(b.str("branch2"))
        if (src === tgt) return fail("A branch cannot be merged into itself.")
        val (a, changes) = analyze(c.store, src, tgt, b, true)
        fun sum(n: String) = (a[n] as Map<*, *>).values.sumOf { it as Int }
        return ok("merge", "Branch `${label(src)}` merged into `${label(tgt)}`: $changes translations written, " +
            "${sum("missingPhrasesCount")} keys created, ${a["deprecatedMissingCount"]} keys deprecated, ${sum("conflictingTranslationsCount")} conflicts skipped.")
    }

    /**
     * Compares branch [sb] (source) with [tb] (target) per MergeBranches [o]; with [apply] the
     * target takes the changes. Differing values are conflicts with forceConflicts, else only when
     * the target's value changed after the two branches split. Returns the analysis and the count
     * of translations taken from the source.
     */
    private fun analyze(st: Store, sb: Branch, tb: Branch, o: JsonObject, apply: Boolean): Pair<Map<String, Any?>, Int> {
        val s = sb.data
        val t = tb.data
        val resolve = o.str("resolveConflicts", "skip")
        val conflictsOnly = o.bool("conflictsOnly", false)
        val force = o.bool("forceConflicts", true)
        val timeBased = o.bool("timeBasedConflicts", false)
        val bidi = o.bool("timeBasedBidirectional", false)
        val skipExisting = o.bool("skipExisting", false)
        val langFilter = o.strs("langs")?.map { st.langs.find(it)?.id ?: -1 }?.toSet()
        val phraseFilter = o.strs("phrases")?.toSet()
        val split = maxOf(sb.created, tb.created)
        val names = listOf("missingPhrases", "missingTranslations", "transferTranslations", "conflictingTranslations",
            "resolvedFromSource", "resolvedFromTarget", "failedTranslations", "equalTranslations")
        val counts = names.associateWith { linkedMapOf<Int, Int>() }
        fun inc(n: String, lang: Int) = counts.getValue(n).merge(lang, 1, Int::plus)
        val conflicts = mutableListOf<Map<String, Any?>>()
        val failures = mutableListOf<Map<String, Any?>>()
        val createdFiles = linkedSetOf<String>()
        val createdLangs = linkedSetOf<Int>()
        var changes = 0
        fun failure(f: SFile, k: Key, lang: Int, reason: String) {
            inc("failedTranslations", lang)
            failures += mapOf("sourceId" to "${k.id}", "targetId" to "", "file" to f.fullName, "langId" to lang,
                "key" to k.name, "reason" to reason, "base" to (lang == s.baseLang))
        }

        for (sf in s.files) {
            val keys = sf.keys.values.filter { !it.deprecated && (phraseFilter == null || it.name in phraseFilter || "${it.id}" in phraseFilter) }
            var tf = t.file(sf.id)
            if (tf == null) {
                if (!o.bool("createFiles", true)) {
                    keys.forEach { failure(sf, it, s.baseLang, "The file is missing in the target branch.") }
                    continue
                }
                if (conflictsOnly) continue
                createdFiles += sf.fullName
                tf = sf.copy(false).also { if (apply) t.files += it }
            }
            for (sk in keys) {
                var tk = tf.keys[sk.name]
                if (tk == null) {
                    if (!o.bool("createPhrases", true)) {
                        failure(sf, sk, s.baseLang, "The phrase is missing in the target branch.")
                        continue
                    }
                    if (conflictsOnly) continue
                    inc("missingPhrases", s.baseLang)
                    tk = Key(st.nextId(), sk.name, sk.arr).also { if (apply) tf.keys[sk.name] = it }
                }
                for ((lang, str) in sk.tr) {
                    val sv = str.value ?: continue
                    if (langFilter != null && lang !in langFilter) continue
                    if (lang !in t.langs && lang !in createdLangs) {
                        if (!o.bool("createLangs", true)) {
                            failure(sf, sk, lang, "The language is missing in the target branch.")
                            continue
                        }
                        createdLangs += lang
                        if (apply) t.langs += lang
                    }
                    val ttr = tk.tr[lang]
                    val tv = ttr?.value
                    val take = when {
                        tv == null -> if (conflictsOnly) false else true.also { inc("missingTranslations", lang) }
                        tv == sv -> false.also { inc("equalTranslations", lang) }
                        skipExisting -> false.also { inc("resolvedFromTarget", lang) }
                        !force && ttr!!.ts <= split -> if (conflictsOnly) false else true.also { inc("transferTranslations", lang) }
                        timeBased -> if (str.ts >= ttr!!.ts) true.also { inc("transferTranslations", lang) } else {
                            inc("resolvedFromTarget", lang)
                            if (bidi && apply) sk.tr[lang] = ttr.copy()
                            false
                        }
                        resolve == "source" -> true.also { inc("resolvedFromSource", lang) }
                        resolve == "target" -> false.also { inc("resolvedFromTarget", lang) }
                        else -> false.also {
                            inc("conflictingTranslations", lang)
                            if (!o.bool("dontReportConflicts", false)) {
                                conflicts += mapOf("sourceId" to "${sk.id}", "targetId" to "${tk.id}", "file" to sf.fullName,
                                    "sourceValue" to sv, "targetValue" to tv, "langId" to lang, "key" to sk.name)
                            }
                        }
                    }
                    if (take) {
                        changes++
                        if (apply) tk.tr[lang] = str.copy().also { it.ts = st.tick() }
                    }
                }
            }
        }
        var deprecated = 0
        if (o.bool("deprecateMissing", false)) {
            for (tf in t.files) {
                val sf = s.file(tf.id) ?: continue
                tf.keys.values.filter { !it.deprecated && sf.keys[it.name] == null }.forEach {
                    deprecated++
                    if (apply) it.deprecated = true
                }
            }
        }
        val analysis = mapOf(
            "sourceProjectId" to sb.projectId, "targetProjectId" to tb.projectId,
            "sourceProjectLang" to s.baseLang, "targetProjectLang" to t.baseLang,
            "conflictingTranslations" to conflicts, "failedTranslations" to failures,
        ) + names.associate { "${it}Count" to counts[it] } + mapOf(
            "deprecatedMissingCount" to deprecated, "createdFiles" to createdFiles, "createdLangs" to createdLangs,
            "langNames" to (s.langs + t.langs + createdLangs).distinct().associateWith { st.langs.byId(it).nameEn },
        )
        return analysis to changes
    }
}

// Stand-in for the hosted Quarobex service, used for local runs and tests of the CLI: project
// data, downloads, languages, phrase dumps, iOS data and the file list.
package quarobex.stub

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

object Download {
    /** The CDN tag for a request: the named tag when published, else the last published one. */
    private fun cdnTag(c: Call): Tag? = if (c.tag != null) c.tag?.takeIf { it.published != null } else c.branch.cdnTag()

    /** A DownloadResponse file entry for [f] in language [lang]. */
    fun fileEntry(c: Call, appendId: Int, f: SFile, lang: Int, type: String = f.type): Map<String, Any?> {
        val info = c.store.langs.byId(lang)
        val cdn = cdnTag(c)?.let { "${c.branch.projectId}/${f.id}/${it.name}/${info.code}.${Formats.extension(type)}" } ?: ""
        return mapOf(
            "appendId" to appendId, "quarobexFileId" to "${f.id}-$lang", "quarobexFile" to f.id,
            "quarobexSimple" to true, "quarobexBaseFileId" to f.id, "quarobexCdnUri" to cdn,
            "types" to listOf(type), "file" to f.name, "path" to f.path, "library" to f.library,
            "module" to f.module, "buildType" to f.buildType,
            "productFlavors" to f.flavors.split(" ").filter { it.isNotBlank() },
            "groups" to listOf(f.group).filter { it.isNotBlank() },
            "language" to info.language, "region" to info.region, "script" to info.script,
            "langName" to info.name, "langNameEn" to info.nameEn, "langRtl" to info.rtl,
            "langQuarobexId" to lang, "langPluralJs" to null,
        )
    }

    /** A DownloadResponse with the given file entries. */
    fun manifest(c: Call, files: List<Map<String, Any?>>): Map<String, Any?> {
        val tag = cdnTag(c)
        return mapOf(
            "projectId" to c.branch.projectId, "projectUrl" to c.branch.url(),
            "projectCdnJson" to (tag?.let { "${c.branch.projectId}/${it.name}/meta.json" } ?: ""),
            "projectCdnJs" to (tag?.let { "${c.branch.projectId}/${it.name}/meta.js" } ?: ""),
            "baseLangId" to c.data.baseLang, "baseLang" to c.store.langs.byId(c.data.baseLang).code,
            "files" to files,
        )
    }

    /** Every file in every language, source language first; the index + 1 is the append id. */
    private fun items(d: Data) = d.files.flatMap { f -> d.langOrder().map { f to it } }

    /** The current strings of [f] in [lang], deprecated keys left out. */
    fun entries(f: SFile, lang: Int) =
        f.keys.values.filter { !it.deprecated }.mapNotNull { k -> k.value(lang)?.let { Entry(k.name, it, k.arr) } }

    fun project(c: Call): Reply =
        json(manifest(c, items(c.data).mapIndexed { i, (f, l) -> fileEntry(c, i + 1, f, l) }))

    fun download(c: Call): Reply {
        val items = items(c.data)
        val head = j(manifest(c, items.mapIndexed { i, (f, l) -> fileEntry(c, i + 1, f, l) })).toString().toByteArray()
        return bytes(Pack.write(listOf(0 to head) + items.mapIndexed { i, (f, l) -> (i + 1) to Formats.write(f.type, entries(f, l), f.sep) }))
    }

    /** The branch's languages; X-Quarobex-Add-Languages (write key only) adds languages first. */
    fun languages(c: Call): Reply {
        val add = c.header("X-Quarobex-Add-Languages")
        if (add != null) {
            if (!c.isWrite) throw HttpError(401, "Adding languages needs the write key.")
            val d = c.branch.data
            val infos = add.split(",").filter { it.isNotBlank() }.map { c.store.langs.of(it) ?: return fail("Unknown language `$it`.") }
            infos.forEach { if (it.id !in d.langs) d.langs += it.id }
        }
        return json(c.store.languages(c.data))
    }

    private val pretty = Json { prettyPrint = true }

    private fun pretty(v: Any?) = pretty.encodeToString(JsonElement.serializer(), j(v))

    fun dump(c: Call): Reply {
        val d = c.data
        val code = { l: Int -> c.store.langs.byId(l).code }
        return text(pretty(mapOf(
            "projectId" to c.branch.projectId, "baseLang" to code(d.baseLang), "languages" to d.langOrder().map(code),
            "phrases" to d.files.flatMap { f ->
                f.keys.values.map { k ->
                    mapOf(
                        "id" to k.id, "file" to f.fullName, "key" to k.name, "deprecated" to k.deprecated,
                        "translations" to k.tr.entries.associate { (l, t) ->
                            code(l) to mapOf("value" to t.value, "review" to t.review, "sourceChanged" to t.changed)
                        },
                    )
                }
            },
        )))
    }

    /** The initial data for iOS apps: current strings per file and language, as JSON bytes. */
    fun ios(c: Call): Reply {
        val d = c.data
        return bytes(j(mapOf(
            "project" to c.branch.projectId, "baseLang" to c.store.langs.byId(d.baseLang).code,
            "files" to d.files.map { f ->
                mapOf("file" to f.fullName, "strings" to d.langOrder().associate { l ->
                    c.store.langs.byId(l).code to entries(f, l).associate { it.key to it.value }
                })
            },
        )).toString().toByteArray())
    }

    fun listFiles(c: Call): Reply {
        val tag = c.branch.cdnTag()
        return json(c.data.files.map { f ->
            mapOf(
                "shaId" to f.id, "pathId" to f.pathId, "typeId" to Formats.types.indexOf(f.type) + 1,
                "path" to f.path, "library" to f.library, "name" to f.name,
                "zipCdnUri" to (tag?.let { "${c.branch.projectId}/${f.id}/${it.name}.zip" } ?: ""),
            )
        })
    }

    private fun fileOf(c: Call): SFile {
        val id = c.header("X-Quarobex-File-ID") ?: ""
        return c.branch.data.file(id) ?: throw Failure("File `$id` not found.")
    }

    fun deleteFile(c: Call): Reply {
        val f = fileOf(c)
        c.branch.data.files.remove(f)
        return ok("file", "File `${f.fullName}` deleted with ${f.keys.size} keys.")
    }

    fun renameFile(c: Call): Reply {
        val f = fileOf(c)
        val path = c.header("X-Quarobex-Path")
        val name = c.header("X-Quarobex-Name")
        if (path == null && name == null) return fail("Give a new path or a new name.")
        val newPath = path ?: f.path
        val newName = name ?: f.name
        if (newName.isBlank()) return fail("The file name cannot be empty.")
        if (c.branch.data.files.any { it !== f && it.same(f.type, newPath, newName, f.module, f.library, f.buildType, f.flavors) }) {
            return fail("A file `${if (newPath.isBlank()) newName else "$newPath/$newName"}` already exists.")
        }
        val old = f.fullName
        f.path = newPath
        f.name = newName
        return ok("file", "File `$old` renamed to `${f.fullName}`.")
    }
}

/*
 * Checks a planned upload batch before it is sent and returns a ValidationResult that carries the
 * failure message. The first pass groups batch entries by a key joined from file type, file, path,
 * build type, module, library and flavors, and fails when one key holds different files with the
 * same language. Only if that passes, a second pass collects source keys from batch entries and
 * server project files whose locale is the base language, "inherited" or "xx". It then fails on
 * the first batch entry whose key is not among them.
 */
package com.quarobex.cli

import com.quarobex.cli.models.DownloadResponse
import com.quarobex.cli.models.OutputFile
import com.quarobex.cli.models.UploadFile

object UploadValidator {
    /**
     * Maps a file type to its key form: null becomes an empty string, case is folded, and "pot" is
     * treated as "po" so both share keys.
     */
    private fun normalizeLanguage(language: String?): String {
        if (language == null) return ""
        return if (language.lowercase() == "pot") "po" else language.lowercase()
    }

    /**
     * Joins key parts with "~"; equal part lists yield equal strings, which the map and set
     * lookups rely on.
     */
    private fun joinKey(vararg parts: String): String = parts.joinToString("~")

    /**
     * Normalizes a language code for comparison with the base language and passes the two marker
     * values through unchanged. After LanguageTagParser.findTag, the tag is split on "-": a
     * 4-character part is taken as script and any other part as region. For example, "en-Latn-US"
     * gives language en, script Latn and region US. A later part overwrites an earlier part of the
     * same kind.
     */
    private fun parseLocale(code: String): String {
        if (code.trim() == "inherited") return "inherited"
        if (code.trim() == "xx") return "xx"
        val norm = LanguageTagParser.findTag(code.trim())
        val split = norm.split("-")
        val language = split[0]
        var country = ""
        var scriptVal = ""
        if (split.size > 1) {
            if (split[1].length == 4) scriptVal = split[1] else country = split[1]
        }
        if (split.size > 2) {
            if (split[2].length == 4) scriptVal = split[2] else country = split[2]
        }
        return buildLocaleTag(language, country, scriptVal)
    }

    /**
     * Formats the parts with the LL/LL-RR/LL-SCRP/LL-SCRP-RR patterns and lowercases the result so
     * tags compare without regard to case. Server files call this directly because their parts
     * arrive already split.
     */
    private fun buildLocaleTag(language: String, country: String, script: String): String {
        if (language == "inherited") return "inherited"
        if (language == "xx") return "xx"
        return LanguageCodes.formatLocaleName(
            language.trim(), country.trim(), script.trim(),
            "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR"
        ).lowercase()
    }

    // Rejects uploads where different files share parameters and language,
    // and translations that have no source-language file with the same parameters.
    fun validateUpload(list: List<OutputFile>, project: DownloadResponse): ValidationResult {
        var validationResult = ValidationResult(true)
        // Maps each parameter key to the set of language-and-path pairs uploading under it.
        val langFiles: MutableMap<String, MutableSet<LangAndFile>> = mutableMapOf()
        list.forEach {
            // A remap type, when set, replaces the entry's own type in the key.
            val key = joinKey(
                it.data.remap?.let { remap -> normalizeLanguage(remap.type) } ?: normalizeLanguage(it.data.type),
                it.data.file,
                it.data.path,
                it.data.buildType,
                it.data.module,
                it.data.library,
                it.data.productFlavors
            )
            // Set semantics follow LangAndFile equality, so the same path listed twice with the
            // same language collapses into one element and is not a conflict.
            langFiles.getOrPut(key) { mutableSetOf() }.add(
                LangAndFile(
                    it.data.lang.lowercase().trim(), it.file.path, it.data
                )
            )
        }
        outer@ for ((_, langFileList) in langFiles) {
            val langList = langFileList.distinctBy { it.lang }
            // Equal sizes mean each language appears once in this group. For example, a.json and
            // b.json both with lang "de" give size 2 against 1 distinct language and fall through
            // to the error.
            if (langFileList.size == langList.size) continue
            val msg = StringBuilder(
                "You are attempting to upload different files with the identical parameters and the same language.\n"
            )
            val langListGrouped: MutableMap<String, MutableList<LangAndFile>> = mutableMapOf()
            langFileList.forEach {
                langListGrouped.getOrPut(it.lang) { mutableListOf() }.add(it)
            }
            // Lists only the languages claimed by more than one file.
            for ((_, v) in langListGrouped) {
                if (v.size > 1) {
                    msg.append("\nFor: (${DescriptionFormatter.describeUpload(v.first().uploadFile, true, false)})\n")
                    for (i in v) {
                        msg.append(" - Language: ${if (i.lang == "inherited") "app's source language (inherited)" else i.lang}; File: ${i.fullPath}\n")
                    }
                }
            }
            msg.append("\nSet the correct language using `lang` parameter for your files in `upload` section.")
            msg.append("\nRead more information about uploading existing translations: https://docs.example/cli/existing-translations")
            msg.append("\nIf you are sure that your configuration is correct, you can force upload by --force option.\n")
            validationResult = ValidationResult(false, msg.toString())
            break@outer
        }
        // The source-language pass runs only when no duplicate was found.
        if (!validationResult.result) return validationResult

        val baseLang = parseLocale(project.baseLang)
        val uploadSources: MutableSet<String> = mutableSetOf()
        val uploadSourceFiles: MutableSet<String> = mutableSetOf()
        val downloadSourceFiles: MutableSet<String> = mutableSetOf()
        list.forEach {
            val fileLang = parseLocale(it.data.lang)
            if (baseLang == fileLang || fileLang == "inherited" || fileLang == "xx") {
                // This pass keys on a camel-cased flavors-plus-build-type name instead of the raw
                // buildType and productFlavors fields, so batch entries and server entries share
                // one form.
                val flavors = NameUtils.buildCamelName(it.data.productFlavors.split(" "), it.data.buildType)
                uploadSources.add(joinKey(it.data.remap?.let { remap -> normalizeLanguage(remap.type) } ?: normalizeLanguage(it.data.type), it.data.file, it.data.path, it.data.module, it.data.library, flavors))
                uploadSourceFiles.add(DescriptionFormatter.describeUpload(it.data, false, false))
            }
        }
        // Files already on the server also count as sources, so a batch of translations can link
        // to sources uploaded earlier.
        project.files.forEach {
            val fileLang = buildLocaleTag(it.language, it.region, it.script)
            if (baseLang == fileLang || fileLang == "inherited" || fileLang == "xx") {
                val flavors = NameUtils.buildCamelName(it.productFlavors, it.buildType)
                uploadSources.add(joinKey(
                    normalizeLanguage(it.types.first()), it.file, it.path, it.module, it.library, flavors
                ))
                downloadSourceFiles.add(DescriptionFormatter.describeDownload(it))
            }
        }
        // Source entries pass here too, because their own keys were added above.
        outer@ for (it in list) {
            val flavors = NameUtils.buildCamelName(it.data.productFlavors.split(" "), it.data.buildType)
            val key = joinKey(it.data.remap?.let { remap -> normalizeLanguage(remap.type) } ?: normalizeLanguage(it.data.type), it.data.file, it.data.path, it.data.module, it.data.library, flavors)
            if (uploadSources.contains(key)) continue
            val msg = StringBuilder("You are attempting to upload a translation without source language for given parameters.\n")
            msg.append("\nProblem detected for: (${DescriptionFormatter.describeUpload(it.data, true, true)})\n")
            if (uploadSourceFiles.isNotEmpty()) {
                msg.append("\nKnown source language files in the current upload batch:\n")
                uploadSourceFiles.forEach { v -> msg.append(" - ($v)\n") }
            }
            if (downloadSourceFiles.isNotEmpty()) {
                msg.append("\nKnown source language files already uploaded to server:\n")
                downloadSourceFiles.forEach { v -> msg.append(" - ($v)\n") }
            }
            msg.append("\nLinking translations requires the same parameters `file`, `path`, `type` and others.")
            msg.append("\nRead more information about uploading existing translations: https://docs.example/cli/existing-translations")
            msg.append("\nIf you are sure that your configuration is correct, you can force upload by --force option.\n")
            validationResult = ValidationResult(false, msg.toString())
            break@outer
        }
        if (!validationResult.result) return validationResult
        return ValidationResult(true)
    }

    /**
     * Equality covers only language and path and ignores uploadFile; hashCode combines the same
     * two fields to stay consistent with equals.
     */
    private class LangAndFile(val lang: String, val fullPath: String, val uploadFile: UploadFile) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as LangAndFile
            if (lang != other.lang) return false
            if (fullPath != other.fullPath) return false
            return true
        }

        override fun hashCode(): Int {
            var result = lang.hashCode()
            result = 31 * result + fullPath.hashCode()
            return result
        }

        override fun toString(): String =
            "LangAndFile(lang=$lang, fullPath=$fullPath, uploadFile=$uploadFile)"
    }

    /**
     * result is the pass flag. message is empty on success and holds the user-facing explanation
     * on failure. Equality and hashing cover both fields.
     */
    data class ValidationResult(val result: Boolean, val message: String = "") {
        override fun toString(): String {
            return "ValidationResult(result=$result, message=$message)"
        }

        override fun hashCode(): Int {
            var result1 = result.hashCode()
            result1 = 31 * result1 + message.hashCode()
            return result1
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ValidationResult) return false
            if (result != other.result) return false
            if (message != other.message) return false
            return true
        }
    }
}

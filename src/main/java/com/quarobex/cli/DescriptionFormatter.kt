/*
 * Renders an upload or download file record as one "name=value, ..." line through ParamBuilder,
 * which drops blank values so only set fields appear. Upload lines can optionally carry the
 * language and the group and feature fields. Download lines can carry a language tag built from
 * language, region and script.
 */
package com.quarobex.cli

import com.quarobex.cli.models.DownloadFile
import com.quarobex.cli.models.UploadFile

object DescriptionFormatter {

    fun describeUpload(file: UploadFile, listGroups: Boolean, showLangName: Boolean): String =
        build { fillUpload(showLangName, file, listGroups, this) }

    fun describeDownload(file: DownloadFile, showLangName: Boolean = false): String =
        build { fillDownload(showLangName, file, this) }

    /**
     * Runs the block against a fresh ParamBuilder and returns its joined text; both describers go
     * through it, and callers can also pass their own fields.
     */
    fun build(
        block: ParamBuilder.() -> Unit
    ): String =
        ParamBuilder()
            .apply(block)
            .build()

    private fun fillUpload(
        showLangName: Boolean,
        file: UploadFile,
        listGroups: Boolean,
        o: ParamBuilder,
    ) {
        if (showLangName) {
            // The "inherited" marker gets a readable label, and any other language tag is shown as
            // it is.
            o.add(
                "lang",
                if (file.lang == "inherited") "app's source language (inherited)" else file.lang
            )
        }
        o.add("path", file.path)
        o.add("file", file.file)
        o.add("module", file.module)
        o.add("library", file.library)
        o.add("buildType", file.buildType)
        o.add("productFlavors", file.productFlavors)
        if (listGroups) {
            o.add("group", file.group)
        }
        // A null type or feature list becomes an empty string, which add then skips.
        o.add("type", file.type.orEmpty())
        if (listGroups) {
            o.add("features", file.features?.joinToString(" ").orEmpty())
        }
    }

    private fun fillDownload(
        showLangName: Boolean,
        file: DownloadFile,
        o: ParamBuilder,
    ) {
        if (showLangName) {
            o.add(
                "lang",
                file.language.formatLocaleName(
                    file.region,
                    file.script,
                    "LL",
                    "LL-RR",
                    "LL-SCRP",
                    "LL-SCRP-RR"
                )
            )
        }
        o.add("path", file.path)
        o.add("file", file.file)
        o.add("module", file.module)
        o.add("library", file.library)
        o.add("buildType", file.buildType)
        o.add("productFlavors", file.productFlavors.joinToString(" "))
        // Only the first type is listed; first() throws if types is empty.
        o.add("type", file.types.first())
    }
}

/*
 * Checks tags and tagged downloads against the stub, using German uploads on top of an English
 * source. The `upload` helper rewrites de.json and uploads it. The `tag` helper runs the `tag`
 * subcommands, and `names` reads the tag names from the table of `tag list`. Publishing, renaming,
 * promoting, deleting and merging are checked through later downloads and listings.
 */
package com.quarobex.cli

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/**
 * `tag` and `download -t` against the stub: tags freeze the uploaded translations.
 */
class TagCommandsTest {
    /**
     * `files` is given as a single object rather than a list. Downloads are written to
     * out/<lang>.json.
     */
    private val config = """{$KEYS, "upload": {"type": "json", "files": {"pattern": "locales/*.json", "lang": "${'$'}{autodetectLang}"},
        "forceCurrent": true},
        "download": {"files": "out/${'$'}{lang}.json"}}"""

    /**
     * Overwrites locales/de.json before uploading, so each call replaces the German values.
     */
    private fun upload(dir: File, port: Int, de: String) {
        File(dir, "locales/de.json").writeText(de)
        assertEquals(0, runCli(dir, "upload", "--local", "$port").code)
    }

    private fun tag(dir: File, port: Int, vararg args: String) = runCli(dir, "tag", "--local", "$port", *args)

    /** The tag names in `tag list`'s table, between its two rules. */
    private fun names(dir: File, port: Int) = tag(dir, port, "list").out.replace(Regex("\u001B\\[[0-9;]*m"), "")
        .substringAfter("-----\n").substringBefore("\n-----").lines().map { it.substringBefore(" ") }

    @Test
    fun `publish freezes the values, list rename promote delete change the list, unknown tag is 404`() {
        val (stub, port) = startStub()
        try {
            val dir = project(config, "locales/en.json" to """{"a": "A"}""")
            upload(dir, port, """{"a": "A-de"}""")
            // Tag v1 captures "A-de". The next upload changes the current value to "A-de-2".
            val published = tag(dir, port, "publish", "v1", "--sync")
            assertEquals(0, published.code, published.out + published.err)
            assertTrue(published.out.contains("Published."), published.out)
            upload(dir, port, """{"a": "A-de-2"}""")

            assertEquals(0, runCli(dir, "download", "--local", "$port", "-t", "v1").code)
            // The closing quote rules out a match on "A-de-2", so the tagged download must hold
            // the frozen value.
            assertTrue(File(dir, "out/de.json").readText().contains("A-de\""))
            // Without `-t`, the download gets the current value.
            assertEquals(0, runCli(dir, "download", "--local", "$port").code)
            assertTrue(File(dir, "out/de.json").readText().contains("A-de-2"))

            assertEquals(listOf("v1"), names(dir, port))
            // The rename leaves v2 in place of v1. The promote then adds v3 and keeps v2.
            assertEquals(0, tag(dir, port, "rename", "v1", "v2").code)
            assertEquals(0, tag(dir, port, "promote", "v2", "v3").code)
            assertEquals(listOf("v2", "v3"), names(dir, port))
            assertEquals(0, tag(dir, port, "delete", "v2").code)
            assertEquals(listOf("v3"), names(dir, port))

            // v1 no longer exists after the rename, so both the tagged download and the delete of
            // v1 exit 60.
            val unknown = runCli(dir, "download", "--local", "$port", "-t", "v1")
            assertEquals(60, unknown.code)
            assertTrue((unknown.out + unknown.err).contains("Data cannot be found. Is your project/tag published?"))
            assertEquals(60, tag(dir, port, "delete", "v1").code)
        } finally {
            stub.stop()
        }
    }

    @Test
    fun `merge with mode missing makes a tag that adds what the target lacks, an invalid mode is refused`() {
        val (stub, port) = startStub()
        try {
            // The English source has keys a and b. Tag "old" has German "a1" only, and tag "new"
            // has "a2" and "b2".
            val dir = project(config, "locales/en.json" to """{"a": "A", "b": "B"}""")
            upload(dir, port, """{"a": "a1"}""")
            assertEquals(0, tag(dir, port, "publish", "old").code)
            upload(dir, port, """{"a": "a2", "b": "b2"}""")
            assertEquals(0, tag(dir, port, "publish", "new").code)

            // With mode "missing", the merge keeps "old"'s value a1 and adds only b2, which "old"
            // lacks.
            val merged = tag(dir, port, "merge", "new", "old", "out-missing-new", "--mode", "missing")
            assertEquals(0, merged.code, merged.out + merged.err)
            assertEquals(0, runCli(dir, "download", "--local", "$port", "-t", "out-missing-new").code)
            // The regex matches only quoted values of a word character followed by a digit. The
            // keys "a" and "b" are therefore skipped, leaving a1 and b2 in file order.
            assertEquals(listOf("a1", "b2"), Regex("\"(\\w\\d)\"").findAll(File(dir, "out/de.json").readText()).map { it.groupValues[1] }.toList())
            // "Update" is refused with exit 2, and no tag "x" is created.
            assertEquals(2, tag(dir, port, "merge", "new", "old", "x", "--mode", "Update").code)
            assertFalse(names(dir, port).contains("x"))
        } finally {
            stub.stop()
        }
    }
}

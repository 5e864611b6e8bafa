/*
 * Checks the file commands by running real CLI processes against a stub server. Two JSON files are
 * uploaded, and `file list` is parsed into name-to-id pairs. The test renames and deletes one file
 * by its id and checks the list after each step. Deleting that id a second time must fail.
 */
package com.quarobex.cli

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * `file list`, `file rename` and `file delete` against the stub.
 */
class FileCommandsTest {

    /**
     * Both files match the glob and are uploaded with the fixed language "en", so the list shows
     * them by their own names.
     */
    private val config = """{$KEYS, "upload": {"type": "json", "files": [{"pattern": "locales/*.json", "lang": "en"}]}}"""

    @Test
    fun `file list shows the uploaded files, rename and delete change them, an unknown id is refused`() {
        val (stub, port) = startStub()
        try {
            val dir = project(config, "locales/one.json" to """{"a": "A"}""", "locales/two.json" to """{"b": "B", "c": "C"}""")
            assertEquals(0, runCli(dir, "upload", "--local", "$port").code)
            fun list() = runCli(dir, "file", "--local", "$port", "list").out
            // Captures the file name and the id from each list line. With `associate`, a repeated
            // name would keep only its last id.
            val ids = Regex("""File: (\S+) \[ID: (\w+)]""").findAll(list()).associate { it.groupValues[1] to it.groupValues[2] }
            assertEquals(setOf("one.json", "two.json"), ids.keys)

            val two = ids.getValue("two.json")
            val renamed = runCli(dir, "file", "--local", "$port", "rename", two, "-f", "other.json")
            assertEquals(0, renamed.code, renamed.err)
            assertTrue(renamed.out.contains("Processing..."), renamed.out)
            // The rename keeps the id and changes only the name shown in the list.
            assertTrue(list().contains("File: other.json [ID: $two]"))

            val deleted = runCli(dir, "file", "--local", "$port", "delete", two)
            assertEquals(0, deleted.code, deleted.err)
            assertFalse(list().contains(two))

            // The id was deleted in the step above, so this second delete must exit 1 with the
            // not-found message.
            val unknown = runCli(dir, "file", "--local", "$port", "delete", two)
            assertEquals(1, unknown.code)
            assertTrue(unknown.err.contains("File `$two` not found."), unknown.err)
        } finally {
            stub.stop()
        }
    }
}

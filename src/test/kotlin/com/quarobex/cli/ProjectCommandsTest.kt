/*
 * Checks the read-only project commands against a stub that holds one uploaded English file. Each
 * test starts its own stub through `withProject`, uploads, and then runs CLI processes against the
 * stub's port. The CDN links are only expected after a tag is created with a direct HTTP request,
 * and a wrong read key must map to exit code 60.
 */
package com.quarobex.cli

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.net.HttpURLConnection
import java.net.URI

/**
 * The read-only project commands `list`, `languages`, `cdn`, `ios` and `dump` against the stub.
 */
class ProjectCommandsTest {

    /**
     * `${'$'}` puts a literal `${autodetectLang}` into the JSON instead of a Kotlin interpolation,
     * so the language comes from the file name en.json.
     */
    private val config = """{$KEYS, "upload": {"type": "json", "files": [{"pattern": "locales/*.json", "lang": "${'$'}{autodetectLang}"}]}}"""

    /**
     * Runs the upload before `block`, so every test starts with the key "hello" stored. The stub
     * is stopped even when `block` throws.
     */
    private fun withProject(block: (dir: File, port: String) -> Unit) {
        val (stub, port) = startStub()
        try {
            val dir = project(config, "locales/en.json" to """{"hello": "Hello"}""")
            assertEquals(0, runCli(dir, "upload", "--local", "$port").code)
            block(dir, "$port")
        } finally {
            stub.stop()
        }
    }

    @Test
    fun `list, ios and dump show the uploaded project, cdn its links once a tag is published`() = withProject { dir, port ->
        val list = runCli(dir, "list", "--local", port)
        assertEquals(0, list.code, list.err)
        // The project URL printed by the CLI contains the stub's own port.
        assertTrue(list.out.contains("- URL: http://localhost:$port/p/stub-project\n- Source Language: en"), list.out)
        assertTrue(list.out.contains("File: file.json [en]\n- path: (empty)\n- type: json"), list.out)

        val ios = runCli(dir, "ios", "--local", port, "-o", "out/data.ios")
        assertTrue(ios.out.contains("Initial data for iOS downloaded and stored."), ios.out + ios.err)
        // The iOS output written under out/ must embed the uploaded strings, keyed by language.
        assertTrue(File(dir, "out/data.ios").readText().contains(""""strings":{"en":{"hello":"Hello"}}"""))

        val dump = runCli(dir, "dump", "--local", port, "out/dump.json")
        assertTrue(dump.out.contains("Phrase dump saved to out/dump.json"), dump.out + dump.err)
        assertTrue(File(dir, "out/dump.json").readText().contains(""""key": "hello","""))

        // Before any tag exists, `cdn` reports that no CDN data is available.
        assertTrue(runCli(dir, "cdn", "--local", port).out.contains("There are not CDN data available"))
        // Creates tag v1 directly through the stub's HTTP API, authorised with the write key.
        // Reading `responseCode` sends the request.
        val publish = URI("http://localhost:$port/api/connect/cli/v2/tags/create").toURL().openConnection() as HttpURLConnection
        publish.setRequestProperty("Authorization", "bearer $WRITE_KEY")
        publish.setRequestProperty("X-Quarobex-Tag", "v1")
        assertEquals(200, publish.responseCode)
        val cdn = runCli(dir, "cdn", "--local", port)
        assertTrue(cdn.out.contains("- JSON: https://delivery.quarobex.com/qbx1/v1/meta.json"), cdn.out)
        // The ZIP link and the per-language link both carry the tag name v1.
        assertTrue(Regex("""File: file.json\n- All files in ZIP: \S+/v1\.zip\n- en: \S+/v1/en\.json""").containsMatchIn(cdn.out), cdn.out)
    }

    @Test
    fun `languages counts follow the uploads, --csv prints only CSV, --add adds a language`() = withProject { dir, port ->
        val table = runCli(dir, "languages", "--local", port)
        assertTrue(table.out.contains("Source keys: 1"), table.out)
        // Adding "bye" and uploading again raises the source key count from 1 to 2.
        File(dir, "locales/en.json").writeText("""{"hello": "Hello", "bye": "Bye"}""")
        runCli(dir, "upload", "--local", port)
        // The value "fr, " ends in an empty item after the comma, and only fr is added.
        val added = runCli(dir, "languages", "--local", port, "--add", "fr, ")
        assertTrue(Regex("""\nfr +2 +0 +0 +0 +No\n""").containsMatchIn(added.out), added.out)
        val csv = runCli(dir, "languages", "--local", port, "--csv")
        val header = "locale,total,untranslated,need_review,need_improvement,source_changed,published,source"
        // An exact match, so `--csv` prints nothing besides the header and the rows. fr counts
        // both keys as untranslated, and only en has source set to true.
        assertEquals("$header\nen,2,0,0,0,0,false,true\nfr,2,2,0,0,0,false,false\n", csv.out)
    }

    @Test
    fun `a wrong read key gives the authorization message and exit 60`() = withProject { dir, port ->
        val r = runCli(dir, "list", "--local", port, "-r", "wrong")
        // `-r wrong` replaces the read key for this run only.
        assertEquals(60, r.code)
        assertTrue(r.err.contains("Authorization failed! Check your read and write keys."), r.err)
    }
}

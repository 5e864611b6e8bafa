/*
 * Checks download end to end: each test uploads through uploaded() so the stub holds values, runs
 * download and compares the files written under out. The last test reads packs built by the stub's
 * Pack.write directly with PackedFileReader, whole and cut short.
 */
package com.quarobex.cli

import com.quarobex.cli.platform.io.PackedFileReader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import quarobex.stub.Pack
import java.io.File
import java.util.zip.Adler32

/**
 * `quarobex download` against the stub, its output templates, and the pack reader it rests on.
 */
class DownloadTest {

    private val upload = """"upload": {"type": "json", "files": [{"pattern": "locales/*.json",
        "lang": "${'$'}{autodetectLang}", "path": "res", "file": "strings.json"}]}"""

    private fun uploaded(port: Int, download: String, vararg files: Pair<String, String>): File {
        val dir = project("{$KEYS, $upload, $download}", *files)
        // out is created up front, since download exits 40 when its base folder is missing, as the
        // first test shows.
        File(dir, "out").mkdirs()
        val result = runCli(dir, "upload", "--local", "$port", "-q")
        assertEquals(0, result.code, result.out + result.err)
        return dir
    }

    @Test
    fun `download writes the stored values, the metadata and a conversion, -s writes nothing, no folder exits 40`() {
        val (stub, port) = startStub()
        try {
            val dir = uploaded(
                port,
                """"download": {"folder": "out", "metadataFileJson": "meta/metadata.json", "files": "${'$'}{lang}/${'$'}{path}/${'$'}{file}"},
                   "conversion": {"actions": {"type": "properties", "output": "props/${'$'}{lang}.properties"}}""",
                "locales/en.json" to """{"hello": "Hello", "bye": "Bye"}""",
                "locales/de.json" to """{"hello": "Hallo"}""",
            )
            val result = runCli(dir, "download", "--local", "$port", "--no-colors")
            assertEquals(0, result.code, result.out + result.err)
            assertTrue(result.out.contains("Skipping the source language `en`."), result.out)
            assertTrue(result.out.trimEnd().endsWith("---\n\nDone."), result.out)
            val out = File(dir, "out")
            // en is the source and skipped; de had only hello, so only that key is written.
            // Whitespace is dropped to ignore formatting.
            assertEquals("""{"hello":"Hallo"}""", File(out, "de/res/strings.json").readText().filter { !it.isWhitespace() })
            assertFalse(File(out, "en").exists())
            assertTrue(File(out, "meta/metadata.json").readText().contains("\"baseLocale\": \"en\""))
            // The properties conversion writes one file per target language at its own output
            // template.
            assertEquals("hello=Hallo", File(out, "props/de.properties").readText().trim())

            out.deleteRecursively()
            out.mkdirs()
            val simulated = runCli(dir, "download", "--local", "$port", "--no-colors", "-s")
            assertTrue(simulated.out.contains("Writing file out/de/res/strings.json..."), simulated.out)
            // -s reports each file it would write but leaves out empty.
            assertEquals(0, out.list()!!.size)

            // Removing the empty folder triggers the exit-40 path.
            out.delete()
            val missing = runCli(dir, "download", "--local", "$port", "--no-colors")
            assertEquals(40, missing.code)
            assertTrue(missing.err.contains("The base folder for download `out` doesn't exist."), missing.out + missing.err)
        } finally {
            stub.stop()
        }
    }

    @Test
    fun `outputs follow the templates, aliases, expansions, exclusions, the source language and stop`() {
        val (stub, port) = startStub()
        try {
            val dir = uploaded(
                port,
                """"download": {"folder": "out", "includeSourceLang": true, "excludedLangs": "cs",
                   "langAliases": {"de": "de-AT"}, "langExpansions": {"fr": ["fr-CA"]}, "files": [
                     {"conditions": "equals:${'$'}{lang},en", "output": "src/${'$'}{path}/${'$'}{file}"},
                     {"conditions": "startsWith:fr,${'$'}{lang}", "stop": false, "output": "fr/${'$'}{lang}.json"},
                     "all/${'$'}{lang}/${'$'}{fileWithoutExt}.txt"]}""",
                *listOf("en", "de", "fr", "cs", "pt-BR").map { "locales/$it.json" to """{"hello": "hello-$it"}""" }.toTypedArray(),
            )
            val result = runCli(dir, "download", "--local", "$port", "--no-colors")
            assertEquals(0, result.code, result.out + result.err)
            assertTrue(result.out.contains("Skipping excluded language `cs`."), result.out)
            val out = File(dir, "out")
            val written = out.walk().filter { it.isFile }.map { it.relativeTo(out).path }.sorted().toList()
            // Trace: en matches only the equals rule and, having no stop: false, goes nowhere
            // else; cs is excluded; de is renamed de-AT; fr expands to fr and fr-CA, both match
            // startsWith and, with stop false, also reach the all/ rule; pt-BR matches only the
            // last rule.
            assertEquals(
                listOf(
                    "all/de-AT/strings.txt", "all/fr-CA/strings.txt", "all/fr/strings.txt", "all/pt-BR/strings.txt",
                    "fr/fr-CA.json", "fr/fr.json", "src/res/strings.json",
                ),
                written
            )
            // Expanded and aliased languages carry the values of the language they came from:
            // fr-CA from fr, de-AT from de.
            assertTrue(File(out, "fr/fr-CA.json").readText().contains("hello-fr"))
            assertTrue(File(out, "all/de-AT/strings.txt").readText().contains("hello-de"))
        } finally {
            stub.stop()
        }
    }

    @Test
    fun `a pack cut short is malformed, also when the missing bytes were zeros`() {
        // A text whose zlib checksum ends in a zero byte, so the pack's last byte is 0.
        val text = generateSequence("hello") { "$it!" }.first {
            // Adler32 is zlib's checksum; the search appends "!" to "hello" until the checksum's
            // lowest byte is zero.
            Adler32().apply { update(it.toByteArray()) }.value and 0xff == 0L
        }
        val pack = Pack.write(listOf(0 to "{}".toByteArray(), 1 to text.toByteArray()))
        assertEquals(0, pack.last().toInt())

        // Unpacked whole, entry 1 reads back the found text.
        val whole = PackedFileReader(ByteStore()).apply { unpack(pack) }
        assertEquals(text, whole.readText(1))
        // Cutting only the trailing zero byte must fail too, so the reader may not treat missing
        // bytes as zeros; cutting five bytes checks a longer loss.
        listOf(1, 5).forEach { cut ->
            assertThrows(Exception::class.java) { PackedFileReader(ByteStore()).unpack(pack.copyOf(pack.size - cut)) }
        }
    }
}

/*
 * Runs `upload` against the stub to check its result counts, its simulation mode and its exit
 * codes. It then calls UploadValidator directly on hand-built OutputFile lists and server
 * responses. The helpers `output` and `project` build those inputs, and the validator's result and
 * message are checked for duplicate languages and for translations without a source.
 */
package com.quarobex.cli

import com.quarobex.cli.models.DownloadFile
import com.quarobex.cli.models.DownloadResponse
import com.quarobex.cli.models.OutputFile
import com.quarobex.cli.models.UploadFile
import com.quarobex.cli.platform.io.FileHandle
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/**
 * `quarobex upload` against the stub, its error paths, and the validator it rests on.
 */
class UploadTest {

    /**
     * The language is auto-detected from each file name.
     */
    private val config = """{$KEYS, "upload": {"type": "json", "files": [{"pattern": "locales/*.json", "lang": "${'$'}{autodetectLang}"}]}}"""

    @Test
    fun `upload adds the keys, and a second upload with one changed value reports 1 updated`() {
        val (stub, port) = startStub()
        try {
            // Each file has two keys, one of them nested under "menu".
            val dir = project(
                config,
                "locales/en.json" to """{"hello": "Hello", "menu": {"open": "Open"}}""",
                "locales/de.json" to """{"hello": "Hallo", "menu": {"open": "Öffnen"}}""",
            )
            val first = runCli(dir, "upload", "--local", "$port", "--no-colors")
            assertEquals(0, first.code, first.out + first.err)
            // Each uploaded file is reported as a path line followed by its file name, language
            // and type on the server.
            assertTrue(first.out.contains("locales/de.json\n(file: file.json, lang: de, type: json)"), first.out)
            // "2 added" counts the keys hello and menu.open, not the two languages.
            assertTrue(first.out.contains("Upload results: 2 added, 0 updated, 0 deprecated"), first.out)
            // Changing one English value makes the second upload report exactly 1 updated.
            File(dir, "locales/en.json").writeText("""{"hello": "Hello!", "menu": {"open": "Open"}}""")
            val second = runCli(dir, "upload", "--local", "$port", "--no-colors")
            assertTrue(second.out.contains("Upload results: 0 added, 1 updated, 0 deprecated"), second.out)
            assertTrue(second.out.trimEnd().endsWith("Done."), second.out)
        } finally {
            stub.stop()
        }
    }

    @Test
    fun `-s sends nothing, a pattern matching nothing exits 1, a negative app version exits 2, another project 30`() {
        val (stub, port) = startStub()
        try {
            // notes.json gives no language, so it is skipped.
            val dir = project(config, "locales/en.json" to """{"hello": "Hello"}""", "locales/notes.json" to "{}")
            // `-s` validates without sending anything, so the output has no upload results.
            val simulated = runCli(dir, "upload", "--local", "$port", "--no-colors", "-s")
            assertEquals(0, simulated.code, simulated.out + simulated.err)
            assertTrue(simulated.out.contains("locales/notes.json\nSkipping; the auto-detection has failed."), simulated.out)
            assertTrue(simulated.out.contains("Validating..."), simulated.out)
            assertFalse(simulated.out.contains("Upload"), simulated.out)
            // Nothing was stored by the simulation, so the real upload still adds the key.
            val real = runCli(dir, "upload", "--local", "$port", "--no-colors", "-q")
            assertTrue(real.out.contains("Upload results: 1 added"), real.out)

            // The pattern now points to a missing folder, so no file matches and the exit code is
            // 1.
            val none = project(config.replace("locales/", "missing/"))
            val noFiles = runCli(none, "upload", "--local", "$port", "--no-colors")
            assertEquals(1, noFiles.code)
            assertTrue(noFiles.out.trimEnd().endsWith("No files found."), noFiles.out)
            // `-v -1` is a negative app version, which exits 2.
            assertEquals(2, runCli(dir, "upload", "--local", "$port", "-v", "-1").code)
            // `-s` stops the run before upload, yet the project mismatch must still exit 30.
            val other = runCli(dir, "upload", "--local", "$port", "--no-colors", "-s", "--project", "other")
            assertEquals(30, other.code)
            assertTrue(other.err.trim().startsWith("Provided write and read keys don't match the given project slug"), other.err)
        } finally {
            stub.stop()
        }
    }

    /**
     * An OutputFile for the local path, with a JSON upload target in [lang] and server file name
     * [file].
     */
    private fun output(path: String, lang: String, file: String) =
        OutputFile(FileHandle(path), UploadFile(type = "json", lang = lang, file = file))

    /**
     * A server response whose file list is [files]; `project()` gives a project with no files.
     */
    private fun project(vararg files: DownloadFile) = DownloadResponse("1", "p/app", "", "", 1, "en", files.toList())

    @Test
    fun `the validator rejects two files with one language and parameters, and a translation without source`() {
        val en = output("/p/a/en.json", "en", "x.json")
        // The same OutputFile listed twice passes validation.
        assertTrue(UploadValidator.validateUpload(listOf(en, en), project()).result)
        // Two paths, each giving language en for server file x.json, are rejected, and both are
        // named in the message.
        val (valid, message) = UploadValidator.validateUpload(listOf(en, output("/p/b/en.json", "en", "x.json")), project())
        assertFalse(valid)
        assertTrue(message.contains(" - Language: en; File: /p/a/en.json\n - Language: en; File: /p/b/en.json"), message)

        val de = output("/p/de.json", "de", "y.json")
        // de for y.json with no en for y.json in the upload or on the server is rejected.
        val orphan = UploadValidator.validateUpload(listOf(en, de), project())
        assertFalse(orphan.result)
        assertTrue(orphan.message.contains("Problem detected for: (lang=de, file=y.json, type=json)"), orphan.message)
        val onServer = DownloadFile(
            1, types = listOf("json"), file = "y.json", path = "", library = "", module = "", buildType = "",
            productFlavors = listOf(), groups = listOf(), language = "en", region = "", script = "",
            langName = "English", langNameEn = "English", langRtl = false, langQuarobexId = 1,
        )
        // Once the server lists y.json in en, uploading de alone passes.
        assertTrue(UploadValidator.validateUpload(listOf(de), project(onServer)).result)
    }
}

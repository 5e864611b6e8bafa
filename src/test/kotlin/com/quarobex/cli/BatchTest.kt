/*
 * Drives batch and translate end to end with runCli against a stub that each test starts and stops
 * in finally, checking printed counts, output text and exit codes. The first test runs upload, tm,
 * translate, approve and dump in that order, because each step works on the phrases the earlier
 * ones left behind.
 */
package com.quarobex.cli

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * `batch approve|translate|tm` and `translate` against the stub.
 */
class BatchTest {

    /**
     * ${'$'} yields a literal dollar sign, so the config text holds the ${autodetectLang}
     * placeholder instead of Kotlin interpolating it.
     */
    private val config = """{$KEYS, "upload": {"type": "json", "files": [{"pattern": "locales/*.json", "lang": "${'$'}{autodetectLang}"}]}}"""

    @Test
    fun `tm fills keys from identical sources, translate fills the rest, approve approves them`() {
        val (stub, port) = startStub()
        try {
            val dir = project(
                config,
                "locales/en.json" to """{"hello": "Hello", "greet": "Hello", "bye": "Bye"}""",
                "locales/de.json" to """{"hello": "Hallo"}""",
            )
            assertEquals(0, runCli(dir, "upload", "--local", "$port").code)
            val tm = runCli(dir, "batch", "--local", "$port", "tm", "--lang", "de")
            // German starts with hello only; greet has the same source "Hello", so tm fills that
            // one key and leaves bye as the single key for translate.
            assertTrue(tm.out.contains("Translation memory completed: 1 processed, 0 errors"), tm.out + tm.err)
            val mt = runCli(dir, "batch", "--local", "$port", "translate", "--lang", "de", "--engine", "deepl")
            assertTrue(mt.out.contains("Translation completed: 1 processed, 0 errors"), mt.out + mt.err)
            val approve = runCli(dir, "batch", "--local", "$port", "approve", "--lang", "de")
            // Approve sees the two keys that tm and translate just filled.
            assertTrue(approve.out.contains("Approve completed: 2 processed"), approve.out + approve.err)
            val dump = runCli(dir, "dump", "dump.json", "--local", "$port")
            assertEquals(0, dump.code, dump.out + dump.err)
            val phrases = dir.resolve("dump.json").readText()
            // The dump holds the tm value and the stub's engine output, which prefixes the target
            // language.
            assertTrue(phrases.contains("Hallo") && phrases.contains("[de] Bye"), phrases)
        } finally {
            stub.stop()
        }
    }

    @Test
    fun `translate prints the text alone, or the items as pretty or compact JSON`() {
        val (stub, port) = startStub()
        try {
            val dir = project("{$KEYS, \"branch\": \"main\"}", "items.json" to """[{"key": "a", "source": "Hi"}]""")
            val text = runCli(dir, "translate", "--from", "en", "--to", "de", "--text", "Hi", "--local", "$port")
            assertEquals("[de] Hi", text.out.trim())
            val pretty = runCli(dir, "translate", "--from", "en", "--to", "de", "--input", "items.json", "--local", "$port")
            // Input items come back as one JSON object keyed by item key, indented four spaces
            // unless --compact drops all whitespace.
            assertEquals("{\n    \"a\": \"[de] Hi\"\n}", pretty.out.trim())
            val compact = runCli(dir, "translate", "--from", "en", "--to", "de", "--input", "items.json", "--compact", "--local", "$port")
            assertEquals("{\"a\":\"[de] Hi\"}", compact.out.trim())
        } finally {
            stub.stop()
        }
    }

    @Test
    fun `missing options are refused with exit 2, an unknown engine or result fails`() {
        val (stub, port) = startStub()
        try {
            val dir = project("{$KEYS}")
            val noLang = runCli(dir, "batch", "--local", "$port", "approve")
            assertEquals(2, noLang.code)
            // A missing --lang or --engine is a usage error, exit 2, with the validator's message
            // on stderr.
            assertTrue(noLang.err.contains("Please provide a language using --lang"), noLang.err)
            val noEngine = runCli(dir, "batch", "--local", "$port", "translate", "--lang", "en")
            assertEquals(2, noEngine.code)
            assertTrue(noEngine.err.contains("Please provide an engine using --engine"), noEngine.err)
            val noText = runCli(dir, "translate", "--from", "en", "--to", "de", "--local", "$port")
            // translate given neither --text nor --input exits 50.
            assertEquals(50, noText.code)
            val badEngine = runCli(dir, "batch", "--local", "$port", "translate", "--lang", "en", "--engine", "nope")
            assertEquals(1, badEngine.code, badEngine.out + badEngine.err)
            assertThrows(ServerResponseException::class.java) {
                // awaitResult suspends, so it is called inside runBlocking; an operation id the
                // stub doesn't know surfaces as ServerResponseException.
                runBlocking { OperationPoller.awaitResult("http://localhost:$port/api/connect/cli", WRITE_KEY, "missing", quiet = true) }
            }
        } finally {
            stub.stop()
        }
    }
}

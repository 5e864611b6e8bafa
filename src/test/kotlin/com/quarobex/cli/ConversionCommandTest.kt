/*
 * Runs the conversion subcommands against one stub and project shared by every test; the PER_CLASS
 * lifecycle creates those fields once and lets the non-static @AfterAll stop the stub. --no-colors
 * keeps output plain for substring checks.
 */
package com.quarobex.cli

import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/**
 * `conversion list` and `conversion format` against the stub.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ConversionCommandTest {
    /**
     * first is the server to stop, second its port.
     */
    private val stub = startStub()
    private val dir = project("{$KEYS}")

    @AfterAll
    fun stop() = stub.first.stop()

    @Test
    fun `conversion list prints the server's list`() {
        val r = runCli(dir, "conversion", "--no-colors", "--local", "${stub.second}", "list")
        assertEquals(0, r.code, r.err)
        assertTrue(r.out.contains("Processing...") && r.out.contains("Available conversions:"), r.out)
    }

    @Test
    fun `conversion format prints one type and reports an unknown one`() {
        val r = runCli(dir, "conversion", "--no-colors", "--local", "${stub.second}", "format", "json")
        assertEquals(0, r.code, r.err)
        assertTrue(r.out.contains("json - JSON object"), r.out)
        val unknown = runCli(dir, "conversion", "--no-colors", "--local", "${stub.second}", "format", "xml")
        assertEquals(0, unknown.code, unknown.err)
        // An unknown type still exits 0; the message is looked for in both streams.
        assertTrue((unknown.out + unknown.err).contains("Unknown conversion type."), unknown.out)
    }

    @Test
    fun `-d, -c and -k are read from the working directory, and an invalid config exits 50`() {
        val root = project("{}", "sub/keys.json" to "{$KEYS}", "sub/bad.json" to """{"upload": {"force": true}}""")
        // -d sub makes -c and -k resolve inside sub, while the root's own config is empty.
        val r = runCli(root, "conversion", "-d", "sub", "-c", "keys.json", "-k", "keys.json", "--local", "${stub.second}", "list")
        assertEquals(0, r.code, r.err)
        val bad = runCli(root, "conversion", "-d", "sub", "-c", "bad.json", "--local", "${stub.second}", "list")
        assertEquals(50, bad.code)
        // upload.force is not an accepted element, so loading fails with exit 50 and names it.
        assertTrue(bad.err.contains("REASON: \nUnexpected element: `upload.force`."), bad.err)
    }
}

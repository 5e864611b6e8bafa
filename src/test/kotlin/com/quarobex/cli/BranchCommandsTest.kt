/*
 * Runs the branch subcommands and -b on upload and download against a stub, checking colourless
 * output and exit codes. conflicting() builds one fixed history for analyze, conflicts and merge;
 * the last test uses a bare HttpServer that records each request body, so the JSON each merge
 * strategy sends is compared exactly.
 */
package com.quarobex.cli

import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.net.InetSocketAddress

/**
 * `branch` and `-b` on upload/download against the stub.
 */
class BranchCommandsTest {
    /**
     * files is a single object rather than a list here, and download writes one out/${lang}.json
     * per language.
     */
    private val config = """{$KEYS, "upload": {"type": "json", "files": {"pattern": "locales/*.json", "lang": "${'$'}{autodetectLang}"},
        "forceCurrent": true},
        "download": {"files": "out/${'$'}{lang}.json"}}"""

    /**
     * The German file is rewritten before each upload, so every call stores a new German state
     * while English stays fixed.
     */
    private fun upload(dir: File, port: Int, de: String, vararg args: String) {
        File(dir, "locales/de.json").writeText(de)
        assertEquals(0, runCli(dir, "upload", "--local", "$port", *args).code)
    }

    /**
     * The regex strips ANSI colour sequences from stdout only, so assertions match plain text;
     * stderr passes through.
     */
    private fun branch(dir: File, port: Int, vararg args: String) =
        runCli(dir, "branch", "--local", "$port", *args).let { CliResult(it.code, it.out.replace(Regex("\u001B\\[[0-9;]*m"), ""), it.err) }

    /** main and `feature` (created from it) whose German `a` and `b` were changed on both sides. */
    private fun conflicting(dir: File, port: Int) {
        // Trace: a goes a0 to a1 on feature but stays a0 on main, so it is an update; b goes b0 to
        // b1 on feature and b0 to b2 on main, so it conflicts. Hence German: 1 under each heading.
        upload(dir, port, """{"a": "a0", "b": "b0"}""")
        assertTrue(branch(dir, port, "create", "main", "feature").out.contains("Branch `feature` created"))
        upload(dir, port, """{"a": "a1", "b": "b1"}""", "-b", "feature")
        upload(dir, port, """{"a": "a0", "b": "b2"}""")
    }

    @Test
    fun `create, analyze, conflicts, merge, list, rename, main, separate, delete`() {
        val (stub, port) = startStub()
        try {
            val dir = project(config, "locales/en.json" to """{"a": "A", "b": "B"}""")
            conflicting(dir, port)
            val analysis = branch(dir, port, "analyze", "feature", "main", "--strategy", "reference", "--no-fail-on-conflicts")
            assertTrue(analysis.out.contains(Regex("Updated Translations\\s+└─ German: 1")), analysis.out)
            assertTrue(analysis.out.contains(Regex("Conflicting Translations\\s+└─ German: 1")), analysis.out)
            val conflicts = branch(dir, port, "conflicts", "feature", "main", "--keys", "b")
            // Source is feature's b1 and target is main's b2.
            assertTrue(conflicts.out.contains(Regex("-- file.json -- \\[German] -- b\\s+Source: .*\\s+b1\\s+Target: .*\\s+b2")), conflicts.out)
            assertTrue(branch(dir, port, "failures", "feature", "main").out.contains("No failures found."))

            assertEquals(0, branch(dir, port, "merge", "feature", "main", "--strategy", "source").code)
            assertEquals(0, runCli(dir, "download", "--local", "$port").code)
            // With --strategy source, feature's b1 wins the conflict, so main now holds a1 and b1;
            // whitespace is stripped to ignore formatting.
            assertEquals("""{"a":"a1","b":"b1"}""", File(dir, "out/de.json").readText().replace(Regex("\\s"), ""))
            assertEquals(0, runCli(dir, "download", "--local", "$port", "-b", "feature").code)

            assertEquals(0, branch(dir, port, "empty", "feature", "blank").code)
            assertEquals(0, branch(dir, port, "rename", "feature", "next").code)
            fun tree() = branch(dir, port, "list").out.lines().filter { it.startsWith("https://") }
                .map { it.substring(47).trimEnd() }
            // blank ends up under feature, so after the rename the tree is three levels deep.
            assertEquals(listOf("main", "└─ next", "   └─ blank"), tree())
            assertEquals(0, branch(dir, port, "main", "next", "old").code)
            // After main next old, blank hangs directly under main beside old.
            assertEquals(listOf("main", "├─ blank", "└─ old"), tree())
            assertEquals(0, branch(dir, port, "separate", "old").code)
            assertEquals(0, branch(dir, port, "delete", "blank").code)
            // separate and delete leave main and old both at the top level with no children.
            assertEquals(listOf("main", "old"), tree())
        } finally {
            stub.stop()
        }
    }

    @Test
    fun `analyze and conflicts exit 127 on conflicts unless --no-fail-on-conflicts, merge never`() {
        val (stub, port) = startStub()
        try {
            val dir = project(config, "locales/en.json" to """{"a": "A", "b": "B"}""")
            conflicting(dir, port)
            // Without --no-fail-on-conflicts both commands exit 127 on the German b conflict.
            assertEquals(127, branch(dir, port, "analyze", "feature", "main").code)
            assertEquals(127, branch(dir, port, "conflicts", "feature", "main").code)
            assertEquals(0, branch(dir, port, "conflicts", "feature", "main", "--no-fail-on-conflicts").code)
            // Restricting to key c, which doesn't exist, leaves no conflicts, so analyze exits 0.
            assertEquals(0, branch(dir, port, "analyze", "feature", "main", "--keys", "c").code)
            // merge exits 0 even with the conflict present.
            assertEquals(0, branch(dir, port, "merge", "feature", "main").code)
        } finally {
            stub.stop()
        }
    }

    @Test
    fun `each --strategy sends its resolveConflicts, forceConflicts and time flags`() {
        // Holds each request body in arrival order, so bodies.last() is the one from the merge
        // just run.
        val bodies = mutableListOf<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            bodies += ex.requestBody.readBytes().decodeToString()
            val reply = "\$@:||ok_merge||Merged.".toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
        try {
            val dir = project("{$KEYS}")
            // associateWith runs one merge per strategy in list order and pairs each with the body
            // it sent.
            val sent = listOf("skip", "time", "time-bidi", "source", "target", "reference").associateWith {
                assertEquals(0, branch(dir, server.address.port, "merge", "a", "b", "--strategy", it).code)
                bodies.last()
            }
            // Bodies are compared as text, so key order and compact JSON both matter.
            assertEquals(
                mapOf(
                    "skip" to """{"branch1":"a","branch2":"b"}""",
                    "time" to """{"branch1":"a","branch2":"b","timeBasedConflicts":true}""",
                    "time-bidi" to """{"branch1":"a","branch2":"b","timeBasedConflicts":true,"timeBasedBidirectional":true}""",
                    "source" to """{"branch1":"a","branch2":"b","resolveConflicts":"source"}""",
                    "target" to """{"branch1":"a","branch2":"b","resolveConflicts":"target"}""",
                    "reference" to """{"branch1":"a","branch2":"b","forceConflicts":false}""",
                ),
                sent,
            )
            assertFalse(branch(dir, server.address.port, "merge", "a", "b", "--strategy", "other").code == 0)
        } finally {
            server.stop(0)
        }
    }
}

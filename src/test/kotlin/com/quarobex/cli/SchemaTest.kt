/*
 * Runs `schema` against the stub and checks that the printed JSON parses. Every `#/definitions/`
 * reference must point to a present definition, and the upload type enum must include "json". The
 * same command is then run after the stub has stopped, and it must fail with a refused connection.
 */
package com.quarobex.cli

import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SchemaTest {
    @Test
    fun `schema prints the JSON schema with the server's enums, and fails without a server`() {
        val (stub, port) = startStub()
        // `schema` needs no project folder, so the system temp folder is used.
        val dir = File(System.getProperty("java.io.tmpdir"))
        // The stub is stopped before any assertion, so the second run below hits a port that
        // nothing listens on.
        val result = try {
            runCli(dir, "schema", "--local", "$port")
        } finally {
            stub.stop()
        }
        assertEquals(0, result.code) { result.err }
        val schema = Json.parseToJsonElement(result.out).jsonObject
        val definitions = schema["definitions"]!!.jsonObject
        // Collects every reference target from the raw output. Each one must exist under
        // "definitions".
        val refs = Regex("\"#/definitions/([^\"]+)\"").findAll(result.out).map { it.groupValues[1] }.toSet()
        assertTrue(refs.isNotEmpty() && definitions.keys.containsAll(refs)) { "$refs vs ${definitions.keys}" }
        val type = schema["properties"]!!.jsonObject["upload"]!!.jsonObject["properties"]!!.jsonObject["type"]!!
        assertTrue(type.jsonObject["enum"]!!.jsonArray.any { it.jsonPrimitive.content == "json" }) { type.toString() }

        // Same port, with the stub stopped: the exit code is non-zero and the connection error is
        // reported.
        val offline = runCli(dir, "schema", "--local", "$port")
        assertNotEquals(0, offline.code)
        assertTrue("Connection refused" in offline.out + offline.err)
    }
}

/*
 * Checks Config.load on small files written to a temporary folder. It covers the order in which
 * keys override each other and the substitution of `-p` variables with defaults. It also covers
 * reserved variable names, how schema violations are reported, and the decoding of the shorter
 * string and map forms into the same structures as the full forms.
 */
package com.quarobex.cli.config

import com.quarobex.cli.ParseFailureException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File

/**
 * The rules of Config.load: key precedence, -p substitution, schema errors, the alternative forms.
 */
class ConfigLoadTest {
    /**
     * JUnit supplies a new temporary folder for each test.
     */
    @TempDir
    lateinit var dir: File

    /**
     * Returns the path, since Config.load takes paths rather than File objects.
     */
    private fun write(name: String, text: String) = File(dir, name).apply { writeText(text) }.path

    @Test
    fun `keys come from the config, then the key file, then the command line`() {
        val config = write("quarobex.json", """{"writeKey": "cw", "readKey": "cr"}""")
        val keys = write("keys.json", """{"writeKey": "kw", "readKey": "kr"}""")
        val plain = Config.load(config, null, null, null, true, true, true)
        assertEquals("cw" to "cr", plain.writeKey to plain.readKey)
        // The command-line write key "ww" overrides both files. The empty command-line read key
        // leaves "kr" from the key file in effect.
        val merged = Config.load(config, keys, "ww", "", true, true, true)
        assertEquals("ww" to "kr", merged.writeKey to merged.readKey)
        val e = assertThrows<ParseFailureException> {
            Config.load(write("empty.json", "{}"), null, null, null, false, true, false)
        }
        assertTrue(e.message!!.startsWith("Please provide readKey"), e.message)
    }

    @Test
    fun `-p values and defaults are substituted and reserved names rejected`() {
        // The file starts with a byte-order mark, which loading must tolerate. `${rk|fallback}`
        // takes the text after the pipe when rk is not supplied.
        val config = write("quarobex.json", "\uFEFF" + """{"branch": "${'$'}{br}", "readKey": "${'$'}{rk|fallback}"}""")
        val loaded = Config.load(config, null, null, null, false, false, true, mapOf("br" to "feature"))
        assertEquals("feature" to "fallback", loaded.branch to loaded.readKey)
        // "lang" is reserved, so supplying it with `-p` fails.
        val e = assertThrows<ParseFailureException> {
            Config.load(config, null, null, null, false, false, true, mapOf("lang" to "de"))
        }
        assertEquals("Variable 'lang' supplied with the command-line parameter -p is reserved and cannot be used.", e.message)
    }

    @Test
    fun `a schema error is reported as an unreadable configuration`() {
        // The file entry lacks "pattern", and the error names its full path,
        // upload.files[0].pattern.
        val config = write("quarobex.json", """{"upload": {"files": [{"type": "json"}]}}""")
        val e = assertThrows<ParseFailureException> { Config.load(config, null, null, null, false, false, true) }
        assertTrue(e.message!!.startsWith("Configuration file `$config` cannot be read."), e.message)
        assertTrue(e.message!!.contains("REASON: \nThe element `upload.files[0].pattern` is required but missing."), e.message)
    }

    @Test
    fun `the short and map forms decode`() {
        // Pipes separate operations and conditions, while commas inside an operation such as
        // `replace:-,_` stay intact. The features string is split on commas, and the download map
        // form becomes a single output.
        val config = write("quarobex.json", """{
            "transformations": {"low": {"source": "x", "operations": "lowerCase|replace:-,_"}},
            "upload": {"files": "*.json", "features": "a,b"},
            "download": {"files": {"conditions": "equals:a,b|empty:c", "output": "o"}}
        }""")
        val loaded = Config.load(config, null, null, null, false, false, true)
        assertEquals(listOf(TransformationRule("low", "x", listOf("lowerCase", "replace:-,_"))), loaded.transformations)
        assertEquals(listOf("*.json") to listOf("a", "b"), loaded.upload.inputs.map { it.pattern } to loaded.upload.defaultFeatures)
        // The pipe-separated conditions form one list of two items, which are ORed.
        assertEquals(listOf(listOf("equals:a,b", "empty:c")), loaded.download.outputs.single().conditions)
    }
}

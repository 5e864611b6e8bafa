/*
 * Exercises the rule engines directly, without a stub or a CLI process. The tests cover path-based
 * language detection, the evaluation of condition lists, variable expansion with transformations
 * and cycle detection, and locale name formatting. Each rule is called with literal inputs, and
 * the test checks the exact result or exception.
 */
package com.quarobex.cli

import com.quarobex.cli.config.TransformationRule
import com.quarobex.cli.transforms.Transformer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/**
 * The rules upload and download rest on: language auto-detection, conditions, transformations and
 * locale formatting.
 */
class RulesTest {

    @Test
    fun `auto-detection reads the language from the file name or the Android folder`() {
        // For locales/en.json, the locale comes from the file name and the path is the folder.
        val json = ResourcePathParser.resolve("locales", "en.json")!!
        assertEquals("en", json.locale)
        assertEquals("locales", json.path)
        // From values-pt-rBR, the folder suffix gives locale pt and region BR, and the path keeps
        // only "res/values".
        val android = ResourcePathParser.resolve("res/values-pt-rBR", "strings.xml")!!
        assertEquals("pt-BR", "${android.locale}-${android.region}")
        assertEquals("res/values", android.path)
        // Leading folders stay in the path; only the language suffix is removed.
        assertEquals("app-design/res/values", ResourcePathParser.resolve("app-design/res/values-de", "strings.xml")!!.path)
        // A file name that gives no language yields null rather than a guess.
        assertNull(ResourcePathParser.resolve("docs", "readme.json"))
    }

    @Test
    fun `conditions AND the lists, OR the items, and reject unknown functions and wrong counts`() {
        // No rules; only the variable lang is set, to "de-AT".
        val t = Transformer(emptyList(), mapOf("lang" to "de-AT"), "download")
        // A single inner list: the equals item fails but the startsWith item holds, so the list
        // holds.
        assertTrue(ConditionEvaluator.evaluate(t, listOf(listOf("equals:\${lang},en", "startsWith:de,\${lang}"))))
        // Two lists must both hold. `empty:${lang}` fails for "de-AT", so the result is false.
        assertFalse(ConditionEvaluator.evaluate(t, listOf(listOf("startsWith:de,\${lang}"), listOf("empty:\${lang}"))))
        // No condition lists at all evaluates to true.
        assertTrue(ConditionEvaluator.evaluate(t, emptyList()))
        assertThrows<UnknownConditionException> { ConditionEvaluator.evaluate(t, listOf(listOf("matches:a,b"))) }
        // `contains` with a single argument is a wrong argument count, not an unknown function.
        assertThrows<ExpressionException> { ConditionEvaluator.evaluate(t, listOf(listOf("contains:a"))) }
    }

    @Test
    fun `transformations store variables, reuse a rule twice and detect only real cycles`() {
        // For pt-BR, lowerCase gives pt-br, and the replace gives pt_br, which is stored as
        // `under`. The chain goes on with pt-br, and upperCase turns it into PT-BR as `a`. So `b`
        // uses `a` twice without a cycle, while `x` and `y` name each other.
        val rules = listOf(
            TransformationRule("a", "\${lang}", listOf("lowerCase", "replace:-,_>under", "upperCase")),
            TransformationRule("b", "\${a}-\${a}"),
            TransformationRule("c", "\${a}/\${b}/\${under}"),
            TransformationRule("x", "\${y}"),
            TransformationRule("y", "\${x}"),
        )
        val t = Transformer(rules, mapOf("lang" to "pt-BR"), "upload")
        assertEquals("PT-BR/PT-BR-PT-BR/pt_br", t.expand("\${c}"))
        assertThrows<CyclicReferenceException> { t.expand("\${x}") }
    }

    @Test
    fun `formatLocaleName uses the region format for a region and the script format for a script`() {
        // A region alone selects the LL-RR format, with the region upper-cased to BR.
        assertEquals("pt-BR", LanguageCodes.formatLocaleName("pt", "br", "", "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR"))
        // The extension form with a script selects LL-SCRP, giving "Hant".
        assertEquals("zh-Hant", "zh".formatLocaleName("", "hant", "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR"))
    }
}

/*
 * Applies one operation spec, such as "replace:a,b>key", to a text on behalf of a Transformer. It
 * splits off an optional target key, takes the rule name and comma-separated parameters, and
 * expands each parameter through the Transformer's placeholders. It then runs the rule whose name
 * matches case-insensitively. With a key, the result is stored in the Transformer and the input
 * text is returned unchanged; without one, the result becomes the new text.
 */
package com.quarobex.cli.transforms

import com.quarobex.cli.AndroidBuildTypeTransform
import com.quarobex.cli.AndroidProductFlavorsTransform
import com.quarobex.cli.AppendTransform
import com.quarobex.cli.CapitalizeTransform
import com.quarobex.cli.CapitalizeWordsTransform
import com.quarobex.cli.DetectLangTransform
import com.quarobex.cli.FormatLangTransform
import com.quarobex.cli.LowerCaseTransform
import com.quarobex.cli.PrependTransform
import com.quarobex.cli.PrintTransform
import com.quarobex.cli.RemoveTransform
import com.quarobex.cli.RemovePrefixOperation
import com.quarobex.cli.RemoveSuffixOperation
import com.quarobex.cli.ReplaceOperation
import com.quarobex.cli.SetOperation
import com.quarobex.cli.SubstringAfterLastOperation
import com.quarobex.cli.SubstringAfterOperation
import com.quarobex.cli.SubstringBeforeLastOperation
import com.quarobex.cli.SubstringBeforeOperation
import com.quarobex.cli.TrimEndOperation
import com.quarobex.cli.TrimStartOperation
import com.quarobex.cli.UpperCaseOperation
import com.quarobex.cli.UnknownTransformationException
import com.quarobex.cli.decodePlaceholders

object TransformRuleApplier {

  /**
   * Lookup takes the first entry whose lowercased name matches, so list order decides between
   * duplicate names.
   */
  private val rules = listOf(
    AndroidBuildTypeTransform(),
    AndroidProductFlavorsTransform(),
    AppendTransform(),
    CapitalizeTransform(),
    CapitalizeWordsTransform(),
    DetectLangTransform(),
    FormatLangTransform(),
    LowerCaseTransform(),
    PrependTransform(),
    PrintTransform(),
    RemoveTransform(),
    RemovePrefixOperation(),
    RemoveSuffixOperation(),
    ReplaceOperation(),
    SetOperation(),
    SubstringAfterLastOperation(),
    SubstringAfterOperation(),
    SubstringBeforeLastOperation(),
    SubstringBeforeOperation(),
    TrimEndOperation(),
    TrimStartOperation(),
    UpperCaseOperation(),
  )

  fun applyRule(transformer: Transformer, text: String, spec: String): String {
    val key: String?
    var command: String

    // <command>[:<param>,...]><key>
    if (spec.contains(">")) {
      // Key is after the last ">" and command before it; "append:x>k" gives key "k" and command
      // "append:x".
      key = spec.substringAfterLast(">").trim()
      command = spec.substringBeforeLast(">")
    } else {
      key = null
      command = spec
    }

    // The name is the part before the first colon, trimmed and lowercased. Without a colon the
    // whole command is used, so " Upper " gives "upper".
    val name = command.substringBefore(":", command).trim().lowercase()

    // Parameters are split on every comma after the first colon, so "replace:a,b" gives ["a", "b"]
    // and "set:" gives one empty parameter. Commas inside a value cannot be expressed here.
    val params = if (command.contains(":")) {
      command.substringAfter(":", "")
        .split(",")
        .map { transformer.expand(it).decodePlaceholders() }
    } else {
      emptyList()
    }

    val rule = rules
      .find { it.name.lowercase() == name }
      ?: throw UnknownTransformationException(name)

    if (key != null) {
      // The full command, including the name, is passed to the rule alongside the parsed
      // parameters.
      transformer.putResolved(key, rule.apply(text, params, command))
    } else {
      return rule.apply(text, params, command)
    }
    // Returning the input keeps the main text intact, so later operations in the chain still work
    // on it.
    return text
  }
}

/*
 * Resolves named variables defined by TransformationRule entries. A value comes from overrides
 * first, then from the cache of resolved values. Otherwise it is built from the rule's source,
 * with ${name} placeholders resolved recursively and the rule's operations applied in order
 * through TransformRuleApplier. Construction eagerly resolves rules named with a leading ":", but
 * skips ":upload:" and ":download:" ones unless the mode matches.
 */
package com.quarobex.cli.transforms

import com.quarobex.cli.AutodetectFailedException
import com.quarobex.cli.CyclicReferenceException
import com.quarobex.cli.UndefinedVariableException
import com.quarobex.cli.config.TransformationRule

class Transformer(
  private val rules: List<TransformationRule>,
  private val overrides: Map<String, String>,
  private val mode: String
) {

  companion object {
    /**
     * Names may hold letters, digits, underscore and hyphen: "${out_dir}" captures "out_dir",
     * while "${a.b}" is left as plain text.
     */
    private val placeholderPattern = Regex("\\$\\{([a-zA-Z0-9_-]+)\\}")
  }

  private val resolved = mutableMapOf<String, String>()

  init {
    rules.forEach { rule ->
      val name = rule.name
      if (!name.startsWith(":")) {
        return@forEach
      }

      if (name.startsWith(":upload:") && mode != "upload") {
        return@forEach
      }
      if (name.startsWith(":download:") && mode != "download") {
        return@forEach
      }

      resolveKey(name)
    }
  }

  fun expand(text: String): String {
    return placeholderPattern.replace(text) { matchResult ->
      expandPlaceholder(matchResult)
    }
  }

  fun putResolved(key: String, value: String) {
    resolved[key] = value
  }

  fun resolveKey(key: String, fallback: String? = null, resolving: MutableList<String> = mutableListOf()): String {
    // Overrides win over rules and are returned before any caching or cycle check.
    overrides[key]?.let { return it }
    resolved[key]?.let { return it }

    // The list holds the chain of keys under evaluation; meeting one again means a cycle, e.g. a
    // uses ${b} and b uses ${a}. A key leaves the list once resolved, so ${a}-${a} is no cycle.
    if (resolving.contains(key)) {
      throw CyclicReferenceException(
        fallback ?: key
      )
    }
    resolving.add(key)

    // Only the first rule with this exact name is used. Any key with no rule and no prior value
    // ends in UndefinedVariableException.
    rules.find { it.name == key }?.also { rule ->
      var result = placeholderPattern.replace(rule.source) { matchResult ->
        resolveNestedPlaceholder(fallback, key, resolving, matchResult)
      }

      rule.operations.forEach {
        result = TransformRuleApplier.applyRule(this, result, it)
      }
      resolved[key] = result
      resolving.remove(key)

      return result
    }

    throw UndefinedVariableException(key)
  }

  private fun expandPlaceholder(matchResult: MatchResult): CharSequence {
    val key = matchResult.groups[1]!!.value
    // Each top-level placeholder starts a fresh resolving list through the default argument.
    val resolvedValue = resolveKey(key)
    // Only top-level expansion rejects this marker value; nested resolution returns it as-is.
    if (resolvedValue == ":autodetect-failed") {
      throw AutodetectFailedException(matchResult.groups[1]!!.value)
    }
    return resolvedValue
  }

  private fun resolveNestedPlaceholder(
    fallback: String?,
    key: String,
    resolving: MutableList<String>,
    matchResult: MatchResult
  ): CharSequence {
    val nestedKey = matchResult.groups[1]!!.value
    // The outermost key is carried as fallback, so a cycle error names where resolution started.
    return resolveKey(nestedKey, fallback ?: key, resolving)
  }

}

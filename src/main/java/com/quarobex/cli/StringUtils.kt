/*
 * Named wrappers over standard-library calls for strings, lists, headers and the clock; each
 * forwards its arguments unchanged, so null, empty or negative input behaves as in the wrapped
 * call.
 */
package com.quarobex.cli


/**
 * String helpers shared by the commands.
 */
object StringUtils {
    fun isEmpty(s: CharSequence?) = s.isNullOrEmpty()
    fun isBlank(s: CharSequence?) = s.isNullOrBlank()
    fun repeat(s: String, n: Int) = s.repeat(n)
    fun trim(s: String, vararg chars: Char) = s.trim(*chars)
    fun padStart(s: String, length: Int, padChar: Char) = s.padStart(length, padChar)
    fun padEnd(s: String, length: Int, padChar: Char) = s.padEnd(length, padChar)
    fun removeSuffix(s: String, suffix: String) = s.removeSuffix(suffix)
    /**
     * The charset is fixed to UTF-8, not the platform default.
     */
    fun toByteArray(s: String) = s.toByteArray(Charsets.UTF_8)
}

object CollectionUtils {
    fun join(l: List<String>, sep: String) = l.joinToString(sep)
}

object MapUtils {
    fun headers() = emptyMap<String, String>()
}

object Clock {
    fun now() = System.currentTimeMillis()
}

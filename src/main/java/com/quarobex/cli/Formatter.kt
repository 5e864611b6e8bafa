package com.quarobex.cli

object Formatter {

    /**
     * Joins the non-empty parts of an element path with ".". Index parts such as "[0]" are
     * appended without a dot, and wildcard ("*") parts are left out.
     */
    fun validationElementName(vararg parts: String): String {
        val builder = StringBuilder()
        for (part in parts) {
            if (part.isEmpty() || part == "*") continue
            if (builder.isNotEmpty() && !part.startsWith("[")) builder.append('.')
            builder.append(part)
        }
        return builder.toString()
    }
}

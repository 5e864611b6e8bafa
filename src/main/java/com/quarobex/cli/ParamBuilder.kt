/*
 * Accumulates "name=value" pairs joined by ", " and skips blank values, e.g. adding a=1 then b=" "
 * builds "a=1".
 */
package com.quarobex.cli

class ParamBuilder {
    private val buffer = StringBuilder()

    fun add(name: String, value: String) {
        if (value.isNotBlank()) {
            if (buffer.isNotBlank()) {
                buffer.append(", ")
            }
            buffer.append(name).append("=").append(value)
        }
    }

    fun build(): String {
        return buffer.toString()
    }
}

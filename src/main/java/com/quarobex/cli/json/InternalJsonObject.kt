package com.quarobex.cli.json

internal class InternalJsonObject constructor(override val value: Map<String, Any?>) : InternalJsonValue() {
    override fun equals(other: Any?): Boolean {
        if(super.equals(other)) return true
        if(other !is InternalJsonObject) return false
        // Entries pair up by iteration order, not by key, so the same entries in a different order
        // count as unequal.
        value.entries.zip(other.value.entries).forEach {
            if (it.first.key != it.second.key
                || it.first != it.second
            ) return false
        }
        return true
    }

    override fun hashCode(): Int = super.hashCode()

    override fun toString(): String = "InternalJsonObject(value=$value)"
}

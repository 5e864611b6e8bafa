package com.quarobex.cli.json

class InternalJsonArray constructor(override val value: List<Any?>) : InternalJsonValue() {
    override fun equals(other: Any?): Boolean {
        if(super.equals(other)) return true
        if(other !is InternalJsonArray) return false
        // Compares elements pairwise in list order, and nested wrappers recurse through their own
        // equals.
        value.zip(other.value).forEach {
            if (it.first != it.second) return false
        }
        return true
    }

    override fun hashCode(): Int = super.hashCode()

    override fun toString(): String = "InternalJsonArray(value=$value)"
}

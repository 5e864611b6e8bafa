package com.quarobex.cli.json

sealed class InternalJsonValue {
    abstract val value: Any?

    override fun equals(other: Any?): Boolean {
        // Matches another wrapper holding an equal value, or the bare value itself, so a wrapped
        // string equals the plain String.
        return super.equals(other) || value == other || other is InternalJsonValue && value == other.value
    }

    companion object {
        operator fun invoke(vararg pairs: Pair<String, Any?>): InternalJsonValue {
            return this(mapOf(*pairs))
        }

        operator fun invoke(vararg values: Any?): InternalJsonValue {
            return this(values.toList())
        }

        @Throws(InternalJsonParser.ParseException::class)
        fun parse(s: String): InternalJsonValue {
            return InternalJsonParser.parse(s)
        }

        /**
         * Existing wrappers pass through unchanged. Collections and maps convert recursively, with
         * map keys taken via toString. Any other type becomes a string.
         */
        operator fun invoke(o: Any?): InternalJsonValue {
            return when (o) {
                is InternalJsonValue -> o
                is Int -> InternalJsonInt(o)
                is Long -> InternalJsonLong(o)
                is Float -> InternalJsonFloat(o)
                is String -> InternalJsonString(o)
                is Boolean -> InternalJsonBoolean(o)
                is Collection<*> -> InternalJsonArray((o as Collection<Any?>).map { invoke(it) })
                is Map<*, *> -> InternalJsonObject((o as Map<Any?, Any?>).entries.associate { it.key.toString() to invoke(it.value) })
                null -> InternalJsonNull
                else -> InternalJsonString(o.toString())
            }
        }
    }
}

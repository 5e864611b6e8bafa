/*
 * Normalises a loosely written string-list setting into a JSON array of strings before the list
 * deserializer reads it. Booleans and yes/no words map to either `["all"]` or an empty list. Any
 * other text is split on commas, and arrays are cleaned item by item.
 */
package com.quarobex.cli

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

object FlexibleStringListSerializer :
    JsonTransformingSerializer<List<String>>(ListSerializer(String.serializer())) {

    override fun transformDeserialize(element: JsonElement): JsonElement {
        // A JSON null is a primitive with no content, so it skips both branches and is returned
        // unchanged.
        if (element is JsonPrimitive) {
            // Handle boolean input
            element.booleanOrNull?.let { boolean ->
                return if (boolean) JsonArray(listOf(JsonPrimitive("all"))) else JsonArray(emptyList())
            }
            // Handle string input
            element.contentOrNull?.let { content ->
                when (content.lowercase()) {
                    "y",
                    "yes",
                    "true" -> return JsonArray(listOf(JsonPrimitive("all")))
                    "n",
                    "no",
                    "false" -> return JsonArray(emptyList())
                    else -> {
                        // Split string into comma-separated list of strings
                        val list = content.trim()
                        // Blank text yields an empty list instead of one empty item; otherwise `"
                        // a, ,b "` becomes `["a", "b"]`.
                        if (list.isEmpty()) return JsonArray(emptyList())
                        return JsonArray(
                            list.split(",")
                                .map { it.trim() }
                                .filter { it.isNotEmpty() }
                                .map { JsonPrimitive(it) }
                        )
                    }
                }
            }
        } else if (element is JsonArray) {
            // Keep only non-empty trimmed string items
            return JsonArray(
                element.mapNotNull { 
                    // Nested arrays, objects and JSON null items are dropped, while a number item
                    // such as `5` is kept as the string `"5"`.
                    when (it) {
                        is JsonPrimitive -> it.contentOrNull?.trim()?.takeIf { content -> content.isNotEmpty() }
                        else -> null
                    }
                }.map { JsonPrimitive(it) }
            )
        }
        // Anything else is returned as is
        return element
    }
}

/*
 * Rewrites the loose forms of a transformation rule list into an array of objects whose
 * `operations` field is an array of single operation strings. Three passes run in order. First, an
 * object keyed by rule name becomes an array. Second, a lone `operations` string is wrapped in an
 * array. Third, every operations array is flattened by splitting its items on `|`. Each pass acts
 * only on a JsonObject or JsonArray, so a top-level primitive is returned unchanged.
 */
package com.quarobex.cli

import com.quarobex.cli.config.TransformationRule
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.contentOrNull

internal object TransformationRuleListSerializer :
    JsonTransformingSerializer<List<TransformationRule>>(ListSerializer(TransformationRule.serializer())) {

    override fun transformDeserialize(
        element: JsonElement,
    ): JsonElement {
        var result = element

        // Handle {name: operation}
        if (result is JsonObject) {
            // Each key becomes the item's `name`, and for object values it overwrites any `name`
            // already inside. For example, `{"a": "trim"}` becomes `[{"name": "a", "operations":
            // ["trim"]}]`.
            result = JsonArray(
                result.mapNotNull { (key, value) ->
                    when (value) {
                        is JsonObject -> JsonObject(value.toMutableMap().apply { put("name", JsonPrimitive(key)) })
                        is JsonPrimitive -> {
                            // A JSON null value gives a single empty operation string, because
                            // contentOrNull is null.
                            JsonObject(
                                mapOf(
                                    "name" to JsonPrimitive(key),
                                    "operations" to JsonArray(listOf(JsonPrimitive(value.contentOrNull ?: "")))
                                )
                            )
                        }

                        is JsonArray -> {
                            JsonObject(
                                mapOf(
                                    "name" to JsonPrimitive(key),
                                    "operations" to value
                                )
                            )
                        }

                        else -> null
                    }
                }
            )
        }

        // Wrap a single `operations` string into an array
        if (result is JsonArray) {
            result = JsonArray(
                result.map {
                    if (it is JsonObject) {
                        val ops = it["operations"]
                        // Items with no operations, or with an array or object there, pass through
                        // this step unchanged.
                        if (ops == null || ops !is JsonPrimitive) return@map it
                        JsonObject(
                            it.toMutableMap().apply {
                                put("operations", JsonArray(listOf(JsonPrimitive(ops.content))))
                            }
                        )
                    } else {
                        it
                    }
                }
            )
        }

        // This pass must come after the wrapping step, because it rewrites only operations that
        // are already arrays.
        if (result is JsonArray) {
            result = JsonArray(
                result.map {
                    if (it is JsonObject) {
                        val ops = it["operations"]
                        if (ops == null || ops !is JsonArray) return@map it
                        JsonObject(
                            it.toMutableMap().apply {
                                put(
                                    "operations",
                                    JsonArray(
                                        ops.fold(mutableListOf()) { list, op ->
                                            if (op !is JsonPrimitive) return@fold list
                                            // Split on `|`; `%vbar%` stands for a literal `|`
                                            list.addAll(
                                                (op.contentOrNull ?: "").split("|")
                                                    .map {
                                                        // Splitting happens before the placeholder is
                                                        // restored, so `trim|upper%vbar%x` yields `trim` and
                                                        // `upper|x` and the literal bar is not split.
                                                        // Non-primitive operation items are dropped.
                                                        JsonPrimitive(it.replace("%vbar%", "|"))
                                                    }
                                            )
                                            list
                                        }
                                    )
                                )
                            }
                        )
                    } else {
                        // Items that are not objects are left for the element serializer to
                        // handle.
                        it
                    }
                }
            )
        }

        return result
    }
}

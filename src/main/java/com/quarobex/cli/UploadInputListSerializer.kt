/*
 * Accepts an upload input list written as a single pattern, a list that mixes patterns and
 * objects, or a single object, and turns each form into an array of objects. A bare primitive
 * becomes an object with only a `pattern` field.
 */
package com.quarobex.cli

import com.quarobex.cli.config.UploadInput
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

internal object UploadInputListSerializer :
    JsonTransformingSerializer<List<UploadInput>>(ListSerializer(UploadInput.serializer())) {

    override fun transformDeserialize(
        element: JsonElement,
    ): JsonElement {
        var result = element

        // A single pattern becomes a one-item list of objects
        if (result is JsonPrimitive) {
            // For example, `"*.log"` becomes `[{"pattern": "*.log"}]`.
            return JsonArray(
                listOf(
                    JsonObject(
                        mapOf(
                            "pattern" to result,
                        )
                    )
                )
            )
        }

        if (result is JsonArray) {
            result = JsonArray(
                result.map {
                    if (it is JsonPrimitive) {
                        JsonObject(
                            mapOf(
                                "pattern" to it,
                            )
                        )
                    } else {
                        it
                    }
                }
            )
        }

        // After the array pass the result is still an array, so only a top-level object reaches
        // this point and is wrapped into a one-item list.
        if (result is JsonObject) {
            result = JsonArray(listOf(result))
        }

        return result
    }
}

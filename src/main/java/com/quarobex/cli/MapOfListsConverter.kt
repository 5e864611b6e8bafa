/*
 * Lets each value in a string-to-list map be written as a comma-separated string: on
 * deserialization every primitive value is split on commas and trimmed, array values are kept, and
 * any other value type stops decoding with an error.
 */
package com.quarobex.cli

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

@Suppress("UNCHECKED_CAST")
object MapOfListsConverter : JsonTransformingSerializer<Map<String, List<String>>>(
  MapSerializer(
    String.serializer(),
    ListSerializer(String.serializer())
  )
) {

  override fun transformDeserialize(element: JsonElement): JsonElement {
    if (element is JsonObject) {
      return JsonObject(
        element.entries.associate {
          val value = it.value
          if (value is JsonArray) {
            it.key to value
          } else if (value is JsonPrimitive) {
            // {"a": "x, y", "b": ["z,w"]} becomes {"a": ["x","y"], "b": ["z,w"]}; entries of an
            // array value are not split.
            it.key to JsonArray(
              value.content.split(",")
                .map { s -> JsonPrimitive(s.trim()) }
            )
          } else {
            // error throws IllegalStateException, so a nested object value fails the whole map.
            error("Unexpected element type.")
          }
        }
      )
    }
    return element
  }
}

/*
 * Lets a list of strings be written as one comma-separated string: on deserialization a primitive
 * is split on commas and each part trimmed, while arrays and objects pass through.
 */
package com.quarobex.cli

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

object CommaListConverter : JsonTransformingSerializer<List<String>>(
  ListSerializer(String.serializer())
) {

  override fun transformDeserialize(element: JsonElement): JsonElement {
    if (element is JsonPrimitive) {
      val value = element.content
      // "a, b ,c" gives ["a","b","c"]; an empty string still yields one empty element.
      val valueParts = value.split(",")
      return JsonArray(
        valueParts.map { JsonPrimitive(it.trim()) }
      )
    }
    return element
  }
}

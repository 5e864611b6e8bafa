/*
 * Lets a single output object stand in for a list: on deserialization a lone JSON object is
 * wrapped in a one-element array, and arrays or anything else pass through unchanged.
 */
package com.quarobex.cli

import com.quarobex.cli.config.ConversionOutput
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonTransformingSerializer

object ConversionOutputListConverter : JsonTransformingSerializer<List<ConversionOutput>>(
  ListSerializer(ConversionOutput.serializer())
) {

  override fun transformDeserialize(element: JsonElement): JsonElement {
    if (element is JsonObject) {
      return JsonArray(
        listOf(element)
      )
    }
    return element
  }
}

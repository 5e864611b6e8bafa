/*
 * Accepts shorthand for a list of download outputs: a bare primitive becomes a one-element array
 * holding an object with the primitive under the "output" key, a lone object is wrapped in an
 * array, and an array has each primitive element wrapped the same way.
 */
package com.quarobex.cli

import com.quarobex.cli.config.DownloadOutput
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

object DownloadOutputListConverter :
  JsonTransformingSerializer<List<DownloadOutput>>(
    ListSerializer(DownloadOutput.serializer())
  ) {

  override fun transformDeserialize(element: JsonElement): JsonElement {
    if (element is JsonPrimitive) {
      // "a.mp4" becomes [{"output": "a.mp4"}].
      return JsonArray(
        listOf(
          JsonObject(
            mapOf(
              "output" to element
            )
          )
        )
      )
    } else if (element is JsonArray) {
      return JsonArray(
        element.map {
          if (it is JsonPrimitive) {
            JsonObject(
              mapOf(
                "output" to it
              )
            )
          } else {
            // Objects and nested arrays inside the array are kept as they are.
            it
          }
        }
      )
    } else if (element is JsonObject) {
      return JsonArray(
        listOf(element)
      )
    }
    return element
  }
}

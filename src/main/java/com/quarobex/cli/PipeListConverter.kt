/*
 * Decodes a list of lists of strings from pipe-separated text: a single primitive becomes one
 * inner list, and in an array each primitive becomes its own inner list while each nested array
 * has its primitive children split and flattened into it.
 */
package com.quarobex.cli

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

@Suppress("UNCHECKED_CAST")
object PipeListConverter : JsonTransformingSerializer<List<List<String>>>(
  ListSerializer(ListSerializer(String.serializer()))
) {

  // "%vbar%" stands for a literal "|" inside a part.
  private fun pipeParts(value: String): MutableList<JsonElement> {
    // Splitting before restoring %vbar% keeps escaped bars inside a part: "a | b%vbar%c" gives
    // ["a", "b|c"].
    return value.split("|").map {
      JsonPrimitive(it.replace("%vbar%", "|").trim())
    }.toMutableList()
  }

  override fun transformDeserialize(element: JsonElement): JsonElement {
    if (element is JsonPrimitive) {
      val value = element.content
      return JsonArray(
        listOf(
          JsonArray(
            pipeParts(value)
          )
        )
      )
    } else if (element is JsonArray) {
      return JsonArray(
        element.map {
          if (it is JsonPrimitive) {
            JsonArray(pipeParts(it.content))
          } else if (it is JsonArray) {
            // ["a|b", ["c|d", "e"]] becomes [["a","b"], ["c","d","e"]].
            JsonArray(
              it.flatMap { child ->
                if (child is JsonPrimitive) {
                  pipeParts(child.content)
                } else {
                  listOf(child)
                }
              }
            )
          } else {
            it
          }
        }
      )
    }
    // A top-level object is left as is for the inner serializer.
    return element
  }
}

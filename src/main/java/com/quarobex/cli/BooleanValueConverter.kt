/*
 * Widens boolean decoding: a primitive that already reads as a boolean passes through, while other
 * primitive text is lowercased and mapped, true/yes/y to true and false/no/n to false.
 */
package com.quarobex.cli

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

object BooleanValueConverter : JsonTransformingSerializer<Boolean>(Boolean.serializer()) {

  override fun transformDeserialize(element: JsonElement): JsonElement {
    if (element is JsonPrimitive) {
      val boolValue = element.booleanOrNull
      if (boolValue != null) {
        return element
      } else {
        // contentOrNull is null for JsonNull, which then skips the mapping.
        val objValue = element.contentOrNull
        if (objValue != null) {
          if (arrayOf("true", "yes", "y").contains(
              objValue.lowercase()
            )
          ) {
            return JsonPrimitive(true)
          } else if (arrayOf("false", "no", "n").contains(
              objValue.lowercase()
            )
          ) {
            return JsonPrimitive(false)
          }
        }
      }
    }
    // Unmatched text such as "maybe", and any array or object, reaches Boolean.serializer()
    // unchanged.
    return element
  }
}

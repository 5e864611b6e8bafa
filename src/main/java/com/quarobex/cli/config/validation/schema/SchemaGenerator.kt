/*
 * Turns a tree of validation rules into a JSON Schema (draft-07) document and prints it to
 * standard output. generate walks the rule tree through the local recursive processProperties,
 * which groups sibling rules by name. A name with one rule becomes a typed property written by one
 * of the add*Property helpers, and a name with several rules becomes an anyOf union. Union members
 * that are more than a bare type are deduplicated into a shared definitions section by
 * addDefinition, which strips $id values and compares a sorted text form of each schema. Errors in
 * array item rules set a shared flag that suppresses output once the whole tree has been walked,
 * while missing titles or descriptions only print warnings.
 */
package com.quarobex.cli.config.validation.schema

import com.quarobex.cli.ArrayRule
import com.quarobex.cli.BooleanRule
import com.quarobex.cli.IntegerRule
import com.quarobex.cli.ObjectRule
import com.quarobex.cli.StringRule
import com.quarobex.cli.ValidationRule
import com.quarobex.cli.models.SchemaResponse
import com.quarobex.cli.ConsolePrinter.printError
import com.quarobex.cli.ConsolePrinter.printRed
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Holds only immutable constants; every working map is created inside a generate call, so each
 * call starts from empty state.
 */
object SchemaGenerator {

    /**
     * The key regex is ^\$.*$ once Kotlin escaping is removed, so it matches any key starting with
     * $ and lets it hold a string, array, object, number or boolean. It is attached to every
     * object that declares properties, so such keys still pass when additionalProperties is false.
     */
    private val PATTERN_PROPERTIES = JsonObject(
        mapOf(
            "^\\\$.*\$" to JsonObject(
                mapOf(
                    "type" to JsonArray(
                        listOf(
                            JsonPrimitive("string"),
                            JsonPrimitive("array"),
                            JsonPrimitive("object"),
                            JsonPrimitive("number"),
                            JsonPrimitive("boolean"),
                        )
                    )
                )
            )
        )
    )

    /**
     * Built-in enum lists, looked up by a string rule's enumName.
     */
    private val ENUM_VALUES = mapOf(
        "uploadDeprecate" to listOf("file", "project", "none"),
    )

    /**
     * One entry of the definitions section. name is the key used in the $ref path, and data is the
     * schema with nested $id values removed.
     */
    data class Definition(
        val name: String,
        val data: Map<String, JsonElement>,
    )

    /**
     * Prints the schema only when no error was recorded; otherwise it prints one error line and
     * returns with no schema output.
     */
    fun generate(root: ObjectRule, response: SchemaResponse) {
        var hasError = false
        // definitionsMap maps a property name to the canonical key of the first definition
        // registered under it. definitionsNamesMap counts the numbered variants per name.
        // definitions holds each distinct schema by its canonical key.
        val definitionsMap = mutableMapOf<String, String>()
        val definitionsNamesMap = mutableMapOf<String, Int>()
        val definitions = mutableMapOf<String, Definition>()
        // Top-level properties of the emitted schema, kept in insertion order.
        val properties = mutableMapOf<String, JsonElement>()

        // Its parameters shadow the outer maps of the same names, so the caller decides where
        // results land. Nested rules write into a fresh items map that the parent then wraps,
        // while the definition maps and counters are shared across the whole walk. hasError is the
        // outer variable, captured by reference.
        fun processProperties(
            definitions: List<ValidationRule>,
            response: SchemaResponse,
            addDefinitions: Boolean,
            definitionsMap: MutableMap<String, String>,
            definitionsNamesMap: MutableMap<String, Int>,
            finalDefinitions: MutableMap<String, Definition>,
            path: List<String>,
            properties: MutableMap<String, JsonElement>,
        ) {
            // groupBy keeps names in first-appearance order, so property order in the output
            // follows the rule list. Several rules with the same name describe alternative types
            // for one key.
            definitions.groupBy { it.name }
                .forEach { (property, defs) ->
                    val propName = if (property == "*") {
                        "subtype"
                    } else {
                        property
                    }

                    // Only used by the single-rule branch; the union branch walks all of defs.
                    val def = defs.first()

                    // Several definitions under one name become a union (anyOf)
                    if (defs.size > 1) {
                        var title: String? = null
                        var description: String? = null
                        val types = mutableSetOf<String>()
                        val valuesDefs = mutableListOf<JsonElement>()

                        // Records the type and keeps the first non-blank title and description
                        fun addType(type: String, typeTitle: String?, typeDescription: String?) {
                            types.add(type)
                            if (title == null && !typeTitle.isNullOrBlank()) {
                                title = typeTitle
                            }
                            if (description == null && !typeDescription.isNullOrBlank()) {
                                description = typeDescription
                            }
                        }

                        // Each rule adds its type name to types and one schema to valuesDefs, in
                        // rule order. Because types is a set, two string rules give a single
                        // "string". Rule kinds other than these five contribute nothing to the
                        // union.
                        defs.forEach { value ->

                            when (value) {
                                is BooleanRule -> {
                                    addType("boolean", value.title, value.help)
                                    valuesDefs.add(JsonObject(mapOf("type" to JsonPrimitive("boolean"))))
                                }

                                is IntegerRule -> {
                                    addType("number", value.title, value.help)
                                    valuesDefs.add(JsonObject(mapOf("type" to JsonPrimitive("number"))))
                                }

                                is StringRule -> {
                                    addType("string", value.title, value.help)
                                    val schema = JsonObject(
                                        mapOf("type" to JsonPrimitive("string")) +
                                                getEnumSchema(response, value.enumName)
                                    )
                                    // A string schema with only a type stays inline. One that
                                    // gained an enum is moved to definitions and referenced, so an
                                    // identical enum used by several properties is emitted once.
                                    if (addDefinitions &&
                                        (schema.keys.size != 1 || schema.keys.first() != "type")
                                    ) {
                                        val key = addDefinition(
                                            obj = schema,
                                            definitionsMap = definitionsMap,
                                            definitionsNamesMap = definitionsNamesMap,
                                            finalDefinitions = finalDefinitions,
                                            property = propName,
                                        )
                                        valuesDefs.add(
                                            JsonObject(
                                                mapOf("\$ref" to JsonPrimitive(key))
                                            )
                                        )
                                    } else {
                                        valuesDefs.add(
                                            schema
                                        )
                                    }
                                }

                                is ArrayRule -> {
                                    addType("array", value.title, value.help)
                                    // The children must reduce to exactly one entry named subtype,
                                    // meaning a single * rule that describes the element type.
                                    // Anything else is reported and sets hasError, and no member
                                    // is added for this array.
                                    val items = mutableMapOf<String, JsonElement>()
                                    processProperties(
                                        definitions = value.children,
                                        response = response,
                                        addDefinitions = addDefinitions,
                                        definitionsMap = definitionsMap,
                                        definitionsNamesMap = definitionsNamesMap,
                                        finalDefinitions = finalDefinitions,
                                        path = path + propName,
                                        properties = items,
                                    )
                                    if (items.size != 1) {
                                        printError(
                                            "Array (`${path.joinToString("/")}`) items must have exactly one item."
                                        )
                                        hasError = true
                                    } else if (items.keys.first() != "subtype") {
                                        printError(
                                            "Array (`${path.joinToString("/")}`) items must have subtype (`*`) definition."
                                        )
                                        hasError = true
                                    } else {
                                        // The item's $id is dropped because the item is copied
                                        // into a union member. A bare {type: ...} item stays
                                        // inline, and anything richer becomes a definition
                                        // referenced from items.
                                        getSingleItemSchema(items)?.let { item ->
                                            if (addDefinitions &&
                                                (item.keys.size != 1 || item.keys.first() != "type")
                                            ) {
                                                val key = addDefinition(
                                                    obj = item,
                                                    definitionsMap = definitionsMap,
                                                    definitionsNamesMap = definitionsNamesMap,
                                                    finalDefinitions = finalDefinitions,
                                                    property = propName,
                                                )
                                                valuesDefs.add(
                                                    JsonObject(
                                                        mapOf(
                                                            "type" to JsonPrimitive("array"),
                                                            "items" to JsonObject(
                                                                mapOf("\$ref" to JsonPrimitive(key))
                                                            )
                                                        )
                                                    )
                                                )
                                            } else {
                                                valuesDefs.add(
                                                    JsonObject(
                                                        mapOf(
                                                            "type" to JsonPrimitive("array"),
                                                            "items" to item
                                                        )
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }

                                is ObjectRule -> {
                                    addType("object", value.title, value.help)
                                    val items = mutableMapOf<String, JsonElement>()
                                    processProperties(
                                        definitions = value.children,
                                        response = response,
                                        addDefinitions = addDefinitions,
                                        definitionsMap = definitionsMap,
                                        definitionsNamesMap = definitionsNamesMap,
                                        finalDefinitions = finalDefinitions,
                                        path = path + propName,
                                        properties = items,
                                    )
                                    // propertiesOf unwraps a lone * child into the properties of
                                    // its schema. objectSchema then closes the object with
                                    // additionalProperties false when it has properties, and
                                    // leaves it open when it has none.
                                    val schema = objectSchema(propertiesOf(items))
                                    // Object members always go to definitions when addDefinitions
                                    // is set, even empty ones. Strings and arrays, by contrast,
                                    // stay inline when they are a bare type.
                                    if (addDefinitions) {
                                        val key = addDefinition(
                                            obj = schema,
                                            definitionsMap = definitionsMap,
                                            definitionsNamesMap = definitionsNamesMap,
                                            finalDefinitions = finalDefinitions,
                                            property = propName,
                                        )
                                        valuesDefs.add(JsonObject(mapOf("\$ref" to JsonPrimitive(key))))
                                    } else {
                                        valuesDefs.add(schema)
                                    }
                                }
                            }
                        }
                        // The union's type is the list of distinct type names. For example, a
                        // boolean rule plus a string rule with an enum gives type
                        // ["boolean","string"] and anyOf [{type: boolean}, {$ref: ...}]. The title
                        // and description are taken from the first rules that have non-blank ones.
                        addEnumProperty(
                            map = properties,
                            path = path + propName,
                            property = propName,
                            default = types.toList(),
                            title = title,
                            description = description,
                            anyOf = JsonArray(valuesDefs),
                        )
                    } else {
                        // Single definition
                        when (def) {
                            is IntegerRule -> {
                                // Integer rules are emitted with JSON type number, as in the union
                                // branch.
                                addIntegerProperty(
                                    map = properties,
                                    path = path + propName,
                                    property = propName,
                                    default = def.defaultValue,
                                    title = def.title,
                                    description = def.help,
                                )
                            }

                            is BooleanRule -> {
                                addBooleanProperty(
                                    map = properties,
                                    path = path + propName,
                                    property = propName,
                                    default = def.defaultValue,
                                    title = def.title,
                                    description = def.help,
                                )
                            }

                            is StringRule -> {
                                // Any enum entries are inlined here rather than moved to
                                // definitions.
                                addStringProperty(
                                    map = properties,
                                    path = path + propName,
                                    property = propName,
                                    default = def.defaultValue,
                                    title = def.title,
                                    description = def.help,
                                    enum = getEnumSchema(response, def.enumName)
                                )
                            }

                            is ArrayRule -> {
                                // The children are collected into a separate map. addArrayProperty
                                // checks that they reduce to a single subtype entry and returns
                                // false otherwise, which sets the shared error flag.
                                val items = mutableMapOf<String, JsonElement>()
                                processProperties(
                                    definitions = def.children,
                                    response = response,
                                    addDefinitions = addDefinitions,
                                    definitionsMap = definitionsMap,
                                    definitionsNamesMap = definitionsNamesMap,
                                    finalDefinitions = finalDefinitions,
                                    path = path + propName,
                                    properties = items,
                                )
                                if (!addArrayProperty(
                                        map = properties,
                                        path = path + propName,
                                        property = propName,
                                        title = def.title,
                                        description = def.help,
                                        items = items
                                    )
                                ) {
                                    hasError = true
                                }
                            }

                            is ObjectRule -> {
                                // If the object's only child is *, propertiesOf takes the
                                // properties of that child's schema, so the object exposes the
                                // child's keys directly. If that child has no properties, the
                                // object is left open with additionalProperties true.
                                val root = mutableMapOf<String, JsonElement>()
                                processProperties(
                                    definitions = def.children,
                                    response = response,
                                    addDefinitions = addDefinitions,
                                    definitionsMap = definitionsMap,
                                    definitionsNamesMap = definitionsNamesMap,
                                    finalDefinitions = finalDefinitions,
                                    path = path + propName,
                                    properties = root,
                                )
                                val items = propertiesOf(root)
                                addObjectProperty(
                                    map = properties,
                                    path = path + propName,
                                    property = propName,
                                    title = def.title,
                                    description = def.help,
                                    properties = items
                                )
                            }

                            else -> {
                                // Rule kinds other than these five are reported on standard output
                                // and get no property. This does not set hasError.
                                println("Unknown type for `${(path + propName).joinToString(".")}`!")
                            }
                        }
                    }
                }
        }

        // Added before the rule walk so that $schema comes first in the properties; a root rule
        // with the same name would overwrite it. Its empty path gives the $id "#/properties/".
        addStringProperty(
            map = properties,
            path = emptyList(),
            property = "\$schema",
            default = "https://schemas.quarobex.com/cli-schema/master/quarobex.json",
            title = "Schema",
            description = "Schema definition for Quarobex CLI configuration file.",
            enum = emptyMap(),
        )
        // addDefinitions is true here and every recursive call forwards it unchanged, so union
        // members at any depth are eligible for definitions.
        processProperties(
            definitions = root.children,
            response = response,
            addDefinitions = true,
            definitionsMap = definitionsMap,
            definitionsNamesMap = definitionsNamesMap,
            finalDefinitions = definitions,
            path = emptyList(),
            properties = properties,
        )
        // The whole tree is walked before this check, so every array error is printed, not just
        // the first.
        if (hasError) {
            printError("Errors occurred during schema generation. Cannot continue.", "mt")
            return
        }
        // Definitions were keyed by canonical text for deduplication. Here they are re-keyed by
        // name to match the "#/definitions/<name>" references.
        val finalDefinitions = definitions.values.associate { it.name to it.data }
        val schema = Schema(
            schema = "http://json-schema.org/draft-07/schema",
            id = "https://schemas.quarobex.com/cli-schema/master/quarobex.json",
            type = "object",
            default = emptyMap(),
            title = "Quarobex CLI schema",
            description = "Schema definition for Quarobex CLI configuration file.",
            required = emptyList(),
            additionalProperties = false,
            properties = properties,
            definitions = finalDefinitions,
            patternProperties = PATTERN_PROPERTIES,
        )
        // encodeDefaults keeps Schema fields that are left at their defaults in the output, and
        // explicitNulls false drops fields that are null.
        val json = Json {
            encodeDefaults = true
            prettyPrint = true
            explicitNulls = false
            ignoreUnknownKeys = true
        }
        // Pretty printing spreads empty arrays and objects over several lines; the two regex
        // replacements collapse them back to [] and {}.
        val data = json
            .encodeToString(Schema.serializer(), schema)
            .replace(Regex("""\[\s*\]"""), "[]")
            .replace(Regex("""\{\s*\}"""), "{}")
        println(data)
    }

    /**
     * Warnings only: a null title or description prints a red message but does not fail
     * generation. A blank but non-null value passes this check, although nonBlankEntry still omits
     * it from the schema. Wildcard and subtype rules are exempt.
     */
    private fun checkTitleAndDescription(
        path: List<String>,
        property: String,
        title: String?,
        description: String?,
    ) {
        if (property == "*" || property == "subtype") {
            return
        }
        if (title == null) {
            printRed("Title for `${(path + property).joinToString("->")}` is missing.")
        }
        if (description == null) {
            printRed("Description for `${(path + property).joinToString("->")}` is missing.")
        }
    }

    /**
     * Each property's $id is built from its full path. For example, the path ["build","target"]
     * gives "#/properties/build/target". These ids are removed again wherever a schema is copied
     * into an item or a definition.
     */
    private fun idAndType(path: List<String>, type: JsonElement): Map<String, JsonElement> =
        mapOf(
            "\$id" to JsonPrimitive("#/properties/${path.joinToString("/")}"),
            "type" to type
        )

    /**
     * Null or blank text yields no key at all, so no schema carries an empty title or description.
     */
    private fun nonBlankEntry(key: String, value: String?): Map<String, JsonElement> =
        if (value.isNullOrBlank()) {
            emptyMap()
        } else {
            mapOf(key to JsonPrimitive(value))
        }

    /**
     * Writes or replaces the entry for property in map. Map plus keeps insertion order, so the
     * keys come out as $id, type, default, description, title, with default present only when
     * non-null.
     */
    private fun addIntegerProperty(
        map: MutableMap<String, JsonElement>,
        path: List<String>,
        property: String,
        default: Int?,
        title: String?,
        description: String?,
    ) {
        checkTitleAndDescription(path, property, title, description)
        map[property] = JsonObject(
            idAndType(path, JsonPrimitive("number")) +
                    (default?.let { mapOf("default" to JsonPrimitive(it)) } ?: emptyMap()) +
                    nonBlankEntry("description", description) +
                    nonBlankEntry("title", title)
        )
    }

    private fun addBooleanProperty(
        map: MutableMap<String, JsonElement>,
        path: List<String>,
        property: String,
        default: Boolean?,
        title: String?,
        description: String?,
    ) {
        checkTitleAndDescription(path, property, title, description)
        map[property] = JsonObject(
            idAndType(path, JsonPrimitive("boolean")) +
                    (default?.let { mapOf("default" to JsonPrimitive(it)) } ?: emptyMap()) +
                    nonBlankEntry("description", description) +
                    nonBlankEntry("title", title)
        )
    }

    /**
     * Follows the same layout as the integer case, with any enum entry appended last. The root
     * $schema property passes an empty enum map.
     */
    private fun addStringProperty(
        map: MutableMap<String, JsonElement>,
        path: List<String>,
        property: String,
        default: String?,
        title: String?,
        description: String?,
        enum: Map<String, JsonElement>,
    ) {
        checkTitleAndDescription(path, property, title, description)
        map[property] = JsonObject(
            idAndType(path, JsonPrimitive("string")) +
                    (default?.let { mapOf("default" to JsonPrimitive(it)) } ?: emptyMap()) +
                    nonBlankEntry("description", description) +
                    nonBlankEntry("title", title) +
                    enum
        )
    }

    /**
     * Builds a union property whose type is a JSON array of type names and whose anyOf lists the
     * member schemas. It has no default, and a null anyOf simply omits the key.
     */
    private fun addEnumProperty(
        map: MutableMap<String, JsonElement>,
        path: List<String>,
        property: String,
        default: List<String>,
        title: String?,
        description: String?,
        anyOf: JsonArray?,
    ) {
        checkTitleAndDescription(path, property, title, description)
        map[property] = JsonObject(
            idAndType(path, JsonArray(default.map { JsonPrimitive(it) })) +
                    nonBlankEntry("description", description) +
                    nonBlankEntry("title", title) +
                    (anyOf?.let { mapOf("anyOf" to it) } ?: emptyMap())
        )
    }

    /**
     * Takes the first value of the map, which callers have already checked holds exactly one
     * entry, and returns a copy without its top-level $id. A non-object value gives null, and an
     * empty map would throw from first().
     */
    private fun getSingleItemSchema(map: Map<String, JsonElement>?): JsonObject? {
        val item = map?.values?.first() as? JsonObject
        return item?.toMutableMap()?.also {
            it.remove("\$id")
        }?.let { JsonObject(it) }
    }

    /**
     * Mutates the map it is given; both callers pass a freshly made mutable copy.
     */
    private fun withoutId(properties: MutableMap<String, JsonElement>): JsonObject {
        properties.remove("\$id")
        return JsonObject(properties)
    }

    /**
     * Returns false after printing an error unless items reduces to a single * or subtype entry. A
     * null items map fails the second check. On success, the element schema minus its $id becomes
     * the items value and the property is written to map.
     */
    private fun addArrayProperty(
        map: MutableMap<String, JsonElement>,
        path: List<String>,
        property: String,
        title: String?,
        description: String?,
        items: Map<String, JsonElement>?,
    ): Boolean {
        checkTitleAndDescription(path, property, title, description)
        if (items != null && items.size != 1) {
            printError("Array (`${path.joinToString("/")}`) items must have exactly one item.")
            return false
        }
        if (items?.keys?.first() != "*" && items?.keys?.first() != "subtype") {
            printError("Array (`${path.joinToString("/")}`) items must have subtype (`*`) definition.")
            return false
        }
        val itemType = getSingleItemSchema(items)
        map[property] = JsonObject(
            idAndType(path, JsonPrimitive("array")) +
                    nonBlankEntry("description", description) +
                    nonBlankEntry("title", title) +
                    (itemType?.let { mapOf("items" to it) } ?: emptyMap())
        )
        return true
    }

    /**
     * An object with no properties is open, with additionalProperties true and no
     * patternProperties. One with properties is closed to everything except those properties and
     * keys starting with $, via PATTERN_PROPERTIES.
     */
    private fun addObjectProperty(
        map: MutableMap<String, JsonElement>,
        path: List<String>,
        property: String,
        title: String?,
        description: String?,
        properties: Map<String, JsonElement>?,
    ) {
        checkTitleAndDescription(path, property, title, description)
        map[property] = JsonObject(
            idAndType(path, JsonPrimitive("object")) +
                    nonBlankEntry("description", description) +
                    nonBlankEntry("title", title) +
                    (if (properties.isNullOrEmpty()) {
                        mapOf("additionalProperties" to JsonPrimitive(true))
                    } else {
                        mapOf(
                            "properties" to JsonObject(properties),
                            "additionalProperties" to JsonPrimitive(false)
                        )
                    }) + (if (properties.isNullOrEmpty()) {
                emptyMap()
            } else {
                mapOf("patternProperties" to PATTERN_PROPERTIES)
            })
        )
    }

    /**
     * Rebuilds the map with $id removed from every nested object and array element, at any depth.
     * Keys at this top level, including any $id, are kept as they are.
     */
    private fun sanitizeEntries(
        map: Map<String, JsonElement>,
    ): Map<String, JsonElement> = map.map { (key, value) ->
        when (value) {
            is JsonArray -> key to stripIdsFromArray(value)
            is JsonObject -> key to stripIds(value)
            else -> key to value
        }
    }.toMap()

    /**
     * Drops this object's own $id, then cleans its values through sanitizeEntries.
     */
    private fun stripIds(
        obj: JsonObject,
    ): JsonObject = obj.toMutableMap().let { mutable ->
        mutable.remove("\$id")
        JsonObject(sanitizeEntries(mutable))
    }

    /**
     * Arrays have no $id of their own; only the objects they contain, at any depth, are cleaned.
     */
    private fun stripIdsFromArray(
        array: JsonArray,
    ): JsonArray = JsonArray(
        array.map { element ->
            when (element) {
                is JsonArray -> stripIdsFromArray(element)
                is JsonObject -> stripIds(element)
                else -> element
            }
        }
    )

    // Canonical text form of a schema, used to detect identical definitions
    private fun toKeyString(
        map: Map<String, JsonElement>,
    ): String = map.mapNotNull { (key, value) ->
        when (value) {
            is JsonArray -> "${key}=[${toKeyString(value.withIndex().associate { it.index.toString() to it.value })}]"
            is JsonObject -> "${key}={${toKeyString(value)}}"
            else -> if (key == "\$id") {
                // A primitive $id is skipped, so schemas differing only in ids give the same key.
                // Arrays become index-keyed maps, so element order still counts, while sorting
                // makes key order irrelevant. For example, {type: string, enum: [a, b]} becomes
                // enum=[0="a",1="b"],type="string".
                null
            } else {
                "${key}=${value}"
            }
        }
    }.sorted().joinToString(",")

    /**
     * Returns an {enum: [...]} entry to merge into a string schema. It returns an empty map when
     * the rule has no enumName or no list is known for that name.
     */
    private fun getEnumSchema(
        response: SchemaResponse,
        property: String?,
    ): Map<String, JsonElement> {
        return if (property == null) {
            emptyMap()
        } else {
            // With Map plus, an entry in response.enums replaces a built-in list of the same name.
            val allEnums = ENUM_VALUES + response.enums
            allEnums[property]?.let { enumValues ->
                mapOf("enum" to JsonArray(enumValues.map { JsonPrimitive(it) }))
            } ?: emptyMap()
        }
    }

    /**
     * Returns a $ref path for obj, registering it in finalDefinitions unless an identical schema
     * (ignoring $id) is already stored there.
     */
    private fun addDefinition(
        obj: JsonObject,
        definitionsMap: MutableMap<String, String>,
        definitionsNamesMap: MutableMap<String, Int>,
        finalDefinitions: MutableMap<String, Definition>,
        property: String,
    ): String {
        // The stored data keeps no nested $id values, and this same stripped form is what the
        // comparison key is built from.
        val sanitized = sanitizeEntries(obj.toMutableMap())
        val ruleKey = toKeyString(sanitized)
        // The first schema registered for a property name claims the plain name, and any later
        // schema with a different key gets a numbered name. For property foo: schema A gives foo
        // and a different schema B gives foo_1. B again raises the counter to 2, but getOrPut
        // below returns the stored entry, so the ref stays #/definitions/foo_1.
        var definitionName = definitionsMap.getOrPut(property) {
            ruleKey
        }
        if (definitionName != ruleKey) {
            val counter = definitionsNamesMap.getOrPut(property) {
                0
            } + 1
            definitionsNamesMap[property] = counter
            definitionName = "${property}_$counter"
        } else {
            definitionName = property
        }
        // Keyed by canonical text, so an identical schema first registered under another property
        // name is reused under that earlier name.
        val definition = finalDefinitions.getOrPut(ruleKey) {
            Definition(
                name = definitionName,
                data = sanitized
            )
        }
        return "#/definitions/${definition.name}"
    }

    /**
     * When the only entry is subtype (a lone * child), that schema's properties object is used
     * instead, and the result is empty if the child is not an object with properties. Any entry
     * keyed $id is then removed.
     */
    private fun propertiesOf(
        map: Map<String, JsonElement>,
    ): JsonObject {
        val map = if (map.keys.size == 1 && map.keys.first() == "subtype") {
            (map.values.first() as? JsonObject)
                ?.let {
                    (it["properties"] as? JsonObject)
                } ?: emptyMap()
        } else {
            map
        }.toMutableMap()
        return withoutId(map)
    }

    /**
     * Mirrors the empty and non-empty cases of addObjectProperty, but without $id, title or
     * description, because the result is only the shape used as a union member or definition.
     */
    private fun objectSchema(
        obj: JsonObject,
    ): JsonObject = JsonObject(
        mapOf("type" to JsonPrimitive("object")) +
                if (obj.isNotEmpty()) {
                    mapOf("properties" to obj)
                } else {
                    emptyMap()
                } +
                if (obj.isEmpty()) {
                    mapOf("additionalProperties" to JsonPrimitive(true))
                } else {
                    mapOf("additionalProperties" to JsonPrimitive(false))
                } +
                if (obj.isNotEmpty()) {
                    mapOf("patternProperties" to PATTERN_PROPERTIES)
                } else {
                    emptyMap()
                }
    )
}

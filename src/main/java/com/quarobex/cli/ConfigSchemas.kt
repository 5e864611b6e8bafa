/*
 * Builds JSON validation schemas for the command-line tool's configuration file with a builder
 * DSL, and checks parsed JSON against them. Four private item schemas (transformation variables,
 * upload file rules, download rules and conversion actions) are built first and then spliced into
 * configSchema through addTypesFrom or addType. They must stay declared above configSchema,
 * because properties of a Kotlin object initialise top to bottom. validateKeys and validateConfig
 * run a schema's validate, which yields an error message or null, and turn a message into a
 * SchemaException after stripping a leading [TYPE] marker. validateResponse hands the full config
 * schema and a SchemaResponse to SchemaGenerator.
 */
package com.quarobex.cli

import com.quarobex.cli.config.validation.schema.SchemaGenerator
import com.quarobex.cli.models.SchemaResponse
import kotlinx.serialization.json.JsonElement

/**
 * Singleton holding every schema as an immutable val. All of them are built once, when the object
 * is first accessed, and are then shared by every later call to the three public functions.
 */
object ConfigSchemas {

    /**
     * Holds only the two access keys, both required, so validateKeys rejects a document missing
     * either one. configSchema lists the same two keys as optional, so a config file passes
     * validateConfig without them and is only held to them when validateKeys is called.
     */
    private val keysSchema = objectSchema {
        stringProperty("writeKey", required = true)
        stringProperty("readKey", required = true)
    }

    /**
     * Item shape for the transformations key: one object type whose properties are all optional.
     * configSchema pulls it in twice, for the array form and the object form, so an edit here
     * changes both.
     */
    private val variablesSchema = typeSchema {
        objectType {
            stringProperty("name", required = false, title = "Name", help = "The name of the newly created variable. It will be accessible as \${name}. https://translations.example/docs/cli/variables")
            stringProperty("source", required = false, title = "Source", help = "The source of the variable. Usually, it's a string consisting of other variables. https://translations.example/docs/cli/variables")
            // operations is declared first as a string and then again as an array of string items.
            // This file declares a key once for each shape it accepts, as the comment on
            // noSourceChanged further down states.
            stringProperty("operations", required = false, title = "Operations", help = "The operations to perform on the source string to get the new variable. https://translations.example/docs/cli/transformations#operations")
            arrayProperty("operations", required = false) {
                stringType()
            }
        }
    }

    /**
     * Shape of one file rule under upload.files. Only pattern, and type inside remap, are
     * required. The single object type built here is used for both the array form and the object
     * form of upload.files; the object form takes entries.first(), which is this type only while
     * it stays the first entry.
     */
    private val uploadFilesSchema = typeSchema {
        objectType {
            // enum names a value set by key rather than listing values inline. upload.type uses
            // the same uploadType key, so a per-file type and the section-wide type are held to
            // the same set.
            stringProperty("type",
                required = false,
                title = "File type",
                help = "Type of files you are about to upload. For more info about supported file formats check out the documentation. https://translations.example/docs/cli/upload-reference",
                enum = "uploadType"
            )
            stringProperty("features",
                required = false,
                title = "Enabled features",
                help = "The list of features (eg. how to parse plurals) to enable for the given type. See the list of supported file formats in documentation for more information. https://translations.example/docs/cli/upload-reference#supported-file-formats",
                enum = "uploadFeatures"
            )
            // The array form ties each item to the same uploadFeatures set as the single-string
            // form above it. One feature given as a string and several given as a list are checked
            // against the same values.
            arrayProperty("features", required = false) {
                stringType("uploadFeatures")
            }
            // The default is the literal word inherited, which the help text describes as taking
            // the project's base language. It is a marker word, not a language code in the
            // ll-Scrp-RR form the help text describes.
            stringProperty("lang",
                required = false,
                default = "inherited",
                title = "Language",
                help = "The language of the file being uploaded (format: ll-Scrp-RR). Special default value inherited from the project\u2019s base language."
            )
            stringProperty("group",
                required = false,
                title = "Group",
                help = "Allows to assign files to groups and run their rules separately."
            )
            stringProperty("buildType",
                required = false,
                title = "Build type",
                help = "The custom build type for the file. See Modules, libraries, flavors for more details. https://translations.example/docs/cli/modules-libraries-product-flavors#build-type"
            )
            stringProperty("productFlavors",
                required = false,
                title = "Product flavors",
                help = "The custom product flavors for the file. See Modules, libraries, flavors for more details. https://translations.example/docs/cli/modules-libraries-product-flavors#product-flavors"
            )
            stringProperty("module",
                required = false,
                title = "Module",
                help = "The module the file belongs to. See Modules, libraries, flavors for more details. https://translations.example/docs/cli/modules-libraries-product-flavors#module"
            )
            stringProperty("library",
                required = false,
                title = "Library",
                help = "The library the file belongs to. See Modules, libraries, flavors for more details. https://translations.example/docs/cli/modules-libraries-product-flavors#library"
            )
            stringProperty("path", required = false, title = "Path", help = "The path to be used for upload.")
            stringProperty("file", required = false, title = "File", help = "The file name to be used for upload.")
            // pattern is the only required key at this level. An entry that gives path or file but
            // no pattern fails validation.
            stringProperty("pattern",
                required = true,
                title = "Collect pattern",
                help = "The pattern to use for collecting files. Standard path wildcards ? (single character), * (anything except path separator), ** (anything including path separators) are supported."
            )
            // excludes has only an array form, unlike features or conditions, so a single
            // exclusion pattern must still be written as a one-item list.
            arrayProperty("excludes",
                required = false,
                title = "Exclude list",
                help = "The list of patterns used for excluding files. Standard path wildcards ? (single character), * (anything except path separator), ** (anything including path separators) are supported."
            ) {
                stringType()
            }
            // conditions accepts a bare string here, or the array form declared next.
            stringProperty("conditions",
                required = false,
                title = "Conditions",
                help = "With conditions, you can introduce complex logic for processing files when they are downloaded. See documentation for options. https://translations.example/docs/cli/conditions"
            )
            // Each array item may be a string or an array of strings, so nesting goes one level
            // deep. The same three-shape declaration is repeated in rulesSchema and
            // conversionSchema and should be kept in step with them.
            arrayProperty("conditions", required = false) {
                stringType()
                arrayType {
                    stringType()
                }
            }
            // remap is optional, but once it is present its own type key is required. A remap
            // object holding only flatten therefore fails validation.
            objectProperty("remap",
                required = false,
                title = "Remap",
                help = "The remap property allows you to remap the structure of the file. https://translations.example/docs/cli/remap"
            ) {
                // Uses the remapType enum key, separate from uploadType, so remap targets and
                // upload file types are checked against different named sets.
                stringProperty("type",
                    required = true,
                    title = "Remap type",
                    help = "The target type of the file to be uploaded data remapped to.",
                    enum = "remapType"
                )
                stringProperty("flatten", required = false, title = "Flatten", help = "A separator to be used for flattening structured/nested keys.")
                stringProperty("nest", required = false, title = "Nest", help = "A separator to be used for nesting flatten keys.")
                stringProperty("array", required = false, title = "Array", help = "A type of plural to be used for remapping plurals.")
                stringProperty("plural", required = false, title = "Plural", help = "A type of arrays to be used for remapping arrays.")
            }
        }
    }

    /**
     * Shape of one rule under download.files. Unlike a conversion action, output is optional here,
     * so a rule may consist of nothing but group, conditions or stop.
     */
    private val rulesSchema = typeSchema {
        objectType {
            stringProperty("group",
                required = false,
                title = "Group",
                help = "Allows to assign files to groups and run their rules separately."
            )
            stringProperty("conditions",
                required = false,
                title = "Conditions",
                help = "With conditions, you can introduce complex logic for processing files when they are downloaded. See documentation for options. https://translations.example/docs/cli/conditions"
            )
            arrayProperty("conditions", required = false) {
                stringType()
                arrayType {
                    stringType()
                }
            }
            // The schema only types stop as a boolean and records false as its default. The
            // rule-processing behaviour the help text describes is not enforced here.
            booleanProperty("stop",
                required = false,
                default = false,
                title = "Stop processing",
                help = "If true, no more rules are processed for the given file. Only makes sense if more output rules are defined. By default, the first matching rule stops processing for the file."
            )
            stringProperty("output",
                required = false,
                title = "Output pattern",
                help = "The pattern for generating output path and file. Use variables to build the pattern."
            )
        }
    }

    /**
     * Shape of one conversion action. output and type are both required, so an action missing
     * either is rejected. configSchema uses the whole schema for the array form of
     * conversion.actions and only entries.first() for its object form.
     */
    private val conversionSchema = typeSchema {
        objectType {
            stringProperty("group",
                required = false,
                title = "Group",
                help = "Allows to assign files to groups and run their rules separately."
            )
            stringProperty("conditions",
                required = false,
                title = "Conditions",
                help = "With conditions, you can introduce complex logic for processing files when they are downloaded. See documentation for options. https://translations.example/docs/cli/conditions"
            )
            arrayProperty("conditions", required = false) {
                stringType()
                arrayType {
                    stringType()
                }
            }
            // The default separator is a single dot. The per-section key filters under upload
            // repeat this same property with the same default.
            stringProperty("keySeparator",
                required = false,
                default = ".",
                title = "Key separator",
                help = "The separator used for building structured keys for includeKeys and excludeKeys. For more details: https://translations.example/docs/cli/excluding-string-keys"
            )
            // includeKeys and excludeKeys each take only an array of strings. The schema allows
            // both at once and does not relate them to each other.
            arrayProperty("includeKeys",
                required = false,
                title = "Included keys",
                help = "A list of rules for determining keys to include. For more details: https://translations.example/docs/cli/excluding-string-keys"
            ) {
                stringType()
            }
            arrayProperty("excludeKeys",
                required = false,
                title = "Excluded keys",
                help = "A list of rules for determining keys to exclude. For more details: https://translations.example/docs/cli/excluding-string-keys"
            ) {
                stringType()
            }
            // replacements, langAliases and params are each declared with a string type in place
            // of named properties. This differs from objectProperty blocks such as remap or
            // community, which list named keys.
            objectProperty("replacements",
                required = false,
                title = "Replacements",
                help = "Define rules for text changes and placeholder replacements."
            ) {
                stringType()
            }
            objectProperty("langAliases",
                required = false,
                title = "Language aliases",
                help = "Maps languages to different ones."
            ) {
                stringType()
            }
            // langExpansions lists both a string type and an array-of-strings type, so each
            // expansion may name one extra language or several.
            objectProperty("langExpansions",
                required = false,
                title = "Language expansions",
                help = "Adds additional languages to output; the same file will be saved several time."
            ) {
                stringType()
                arrayType {
                    stringType()
                }
            }
            booleanProperty("stop",
                required = false,
                default = false,
                title = "Stop processing",
                help = "If true, no more rules are processed for the given file. Only makes sense if more output rules are defined. By default, the first matching rule stops processing for the file."
            )
            stringProperty("changeExtension",
                required = false,
                title = "Change extension",
                help = "If defined, change the extension of the output file. Applied to the final output after resolving all variables."
            )
            stringProperty("output",
                required = true,
                title = "Output pattern",
                help = "The pattern for generating output path and file. Use variables to build the pattern. https://translations.example/docs/cli/variables"
            )
            // Required, and tied to the conversionType enum key. The arrayType and pluralType
            // options below use their own conversionArray and conversionPlural keys.
            stringProperty("type",
                required = true,
                title = "Conversion type",
                help = "The type of the conversion to be performed with files. See docs for available types and their parameters. https://translations.example/docs/cli/format-conversions#available-conversions",
                enum = "conversionType"
            )
            stringProperty("arrayType",
                required = false,
                title = "Array type",
                help = "If the type supports more formats for string arrays, you can select the desired one with this parameter.",
                enum = "conversionArray"
            )
            stringProperty("pluralType",
                required = false,
                title = "Plural type",
                help = "If the type supports more formats for plurals, you can select the desired one with this parameter.",
                enum = "conversionPlural"
            )
            // Both force flags default to false. The three filter flags below declare no default
            // at all, so the schema supplies nothing for them when they are absent.
            booleanProperty("forceArrayType",
                required = false,
                default = false,
                title = "Force array type",
                help = "If the conversion is made between types that support the same format for string arrays, the format is retained unless you explicitly set this parameter to true to force change."
            )
            booleanProperty("forcePluralType",
                required = false,
                default = false,
                title = "Force plural type",
                help = "If the conversion is made between types that support the same format for plurals, the format is retained unless you explicitly set this parameter to true to force change."
            )
            booleanProperty("filterStrings",
                required = false,
                title = "Filter strings",
                help = "If the conversion type allows filtering, you can enable this option to filter strings out of the output file."
            )
            booleanProperty("filterArrays",
                required = false,
                title = "Filter arrays",
                help = "If the conversion type allows filtering, you can enable this option to filter string arrays out of the output file."
            )
            booleanProperty("filterPlurals",
                required = false,
                title = "Filter plurals",
                help = "If the conversion type allows filtering, you can enable this option to filter plurals out of the output file."
            )
            // params is typed the same way as replacements. The help text leaves the meaning of
            // each parameter to the chosen conversion type, and nothing here ties particular
            // params to particular types.
            objectProperty("params",
                required = false,
                title = "Parameters",
                help = "Some of the conversion types support additional parameters. See documentation for details."
            ) {
                stringType()
            }
        }
    }

    /**
     * Root schema for the whole configuration file. Every top-level key is optional, so an object
     * with no keys has no required property to miss. The required markers that do exist sit inside
     * nested item shapes and apply only when those items are present.
     */
    private val configSchema = objectSchema {
        stringProperty("writeKey", required = false, title = "Write key", help = "Your project's write key. It can be found in Settings -> Access keys.")
        stringProperty("readKey", required = false, title = "Read key", help = "Your project's read key. It can be found in Settings -> Access keys.")
        stringProperty("branch", required = false, title = "Branch", help = "The branch to perform the operation on. If not specified, the operation is performed on the project corresponding to write/read key.")
        // community is an optional nested object whose own keys are all optional as well, so an
        // empty community object is accepted.
        objectProperty("community", required = false, title = "Community", help = "Define community settings for sharing your configuration with other users. https://translations.example/docs/cli/community-sharing") {
            stringProperty("author", required = false, title = "Author", help = "The name of the author of the script.")
            stringProperty("email", required = false, title = "Email", help = "The email of the author of the script. It's not available publicly.")
            stringProperty("company", required = false, title = "Author", help = "Company name if applicable.")
            stringProperty("website", required = false, title = "Website", help = "Website name if applicable.")
            arrayProperty("tags", required = false, title = "Tags", help = "A set of tags to help other users find your script. Please tag your technology stack, framework, library, programming language, etc.") {
                stringType()
            }
            stringProperty("description", required = false, title = "Description", help = "The description of the script. Please describe what the script does and how it works.")
        }
        // transformations may be an array of variable objects. Its items take their types from
        // variablesSchema.
        arrayProperty("transformations",
            required = false,
            title = "Transformations",
            help = "The transformations property allows defining rules for string transformations. Using transformations, you can, e.g., obtain locale code from its file path or build the specific path where to write translated files. https://translations.example/docs/cli/transformations"
        ) {
            addTypesFrom(variablesSchema)
        }
        // The object form of transformations draws on variablesSchema through addTypesFrom as
        // well, so both forms change together whenever the variable shape changes.
        objectProperty("transformations", required = false) {
            addTypesFrom(variablesSchema)
        }
        // The upload section mixes batch-wide flags with per-file settings. Keys such as type,
        // features, keySeparator, includeKeys and excludeKeys here mirror those in a file rule or
        // a conversion action.
        objectProperty("upload",
            required = false,
            title = "Upload section",
            help = "The upload section defines how to collect files that you want to upload to the Quarobex platform for localization and what metadata to include. It also defines how to process uploaded data. https://translations.example/docs/cli/upload-reference"
        ) {
            // deprecateMissing, a boolean, and deprecate, an enum string, are separate keys. The
            // schema accepts either one, or both together, without relating them.
            booleanProperty("deprecateMissing",
                required = false,
                default = false,
                title = "Deprecate missing",
                help = "Tells the server to deprecate any phrase missing in this upload batch. Deprecated phrases are still available but are not visible to translators."
            )
            // The trailing lambda is a custom check called with value, name and path; it returns a
            // message on failure and null on success, and this one ignores name and path. Example:
            // deprecate set to branch returns the fixed message, while file, project or none
            // return null. The declared default, none, is itself one of the accepted values.
            stringProperty("deprecate",
                required = false,
                default = "none",
                title = "Deprecate missing",
                help = "Tells the server to deprecate any phrase missing in this upload batch. Deprecated phrases are still available but are not visible to translators.",
                enum = "uploadDeprecate"
            ) { value, _, _ ->
                if (value !in listOf("file", "project", "none")) {
                    "The value of `deprecate` must be `file`, `project` or `none`."
                } else null
            }
            booleanProperty("importAsNew",
                required = false,
                default = false,
                title = "Import as new",
                help = "Tells the server to import new phrases as unverified. Unverified phrases need to go through the review process. This option allows you to check translations using our unique review process if you are not sure of their quality. This option doesn\u2019t apply to the source language."
            )
            booleanProperty("allowDuplicateKeys",
                required = false,
                default = false,
                title = "Allow duplicate keys",
                help = "By default, you can have phrases with the same key in different files. For specific situations like using libraries and string overriding, it\u2019s necessary to disable this option. You can find more on this topic in 'Modules, libraries, product flavors' article."
            )
            // skipFailedAutodetection is the only upload flag here whose declared default is true.
            // Leaving it out therefore counts as opting in, not out.
            booleanProperty("skipFailedAutodetection",
                required = false,
                default = true,
                title = "Skip failed autodetection",
                help = "When set to true files that use auto-detection are skipped if the auto-detection is not possible. When set to false an exception is raised."
            )
            // filterSource declares no default, unlike the force flags that follow it.
            booleanProperty("filterSource",
                required = false,
                title = "Filter source",
                help = "When set to true, strings that are the same as in the source langauge are not imported. This is important for platforms like iOS where localizable files contain the source phrase where the translation is not available. This option doesn\u2019t apply to the source language."
            )
            booleanProperty("forceCurrent",
                required = false,
                default = false,
                title = "Force current",
                help = "Tells the server to promote changes in translated files as approved and current translations for phrases that are already translated. If set to false, such changes go to the review process."
            )
            booleanProperty("forceSource",
                required = false,
                default = false,
                title = "Force source",
                help = "Tells the server to promote changes from uploaded source language files even if there are different versions on Quarobex."
            )
            // noSourceChanged accepts a boolean, a single string or a list of languages
            booleanProperty(
                "noSourceChanged",
                required = false,
                default = false,
                title = "No source changed",
                help = "When set to `true`, uploading changed source strings will not mark existing translations as having source changed for any language. Set to a list of language codes (e.g. `[\"en\", \"es\"]`) to limit the effect to specific languages, or to `\"all\"` as a string alias for `true`."
            )
            // The string form of noSourceChanged has no enum and no custom check of its own, so
            // the schema accepts any string for it. The default false is declared only on the
            // boolean form above.
            stringProperty(
                "noSourceChanged",
                required = false,
                title = "No source changed (language or \"all\")",
                help = "A single language code (e.g. `\"en\"`) or `\"all\"` for every language."
            )
            // The array form takes language codes as plain string items, again with no enum.
            arrayProperty("noSourceChanged",
                required = false,
                title = "No source changed languages",
                help = "A list of language codes (e.g. `[\"en\", \"es\"]`) whose translations will not be marked as having source changed when the source is updated."
            ) {
                stringType()
            }
            // The custom check rejects negative numbers and accepts zero and above. For example,
            // -1 yields a message that names the key through joinKeyPath(path, name), while 0 or 7
            // yield null. Unlike the deprecate check, this one uses name and path to build its
            // message.
            integerProperty("appVersion",
                required = false,
                default = 0,
                title = "App version",
                help = "Tells the server the version of the app in which the phrases where deprecated. It only makes sense with deprecateMissing switched to true. It allows for automatic versioning of deprecated phrases. This option can be provided on the command-line with -v option."
            ) { value, name, path ->
                if (value < 0) ("The value of `" + joinKeyPath(path, name) + "` must be non-negative integer (>= 0).")
                else null
            }
            // This section-wide type uses the same uploadType enum key as the per-file type in
            // uploadFilesSchema.
            stringProperty("type",
                required = false,
                title = "File type",
                help = "Type of files you are about to upload. You can also define the type separately for each file. For more info about supported file formats check out the documentation.",
                enum = "uploadType"
            )
            // folder is a plain string. The schema checks neither whether the path exists nor
            // whether it is relative or absolute.
            stringProperty("folder",
                required = false,
                title = "Base folder",
                help = "The base folder all operations are relative to. It can be relative or absolute path."
            )
            // features at section level repeats the file-rule pair: a single enum string here and
            // an array of enum strings next.
            stringProperty("features",
                required = false,
                title = "Enabled features",
                help = "The list of features (eg. how to parse plurals) to enable for the given type. See the list of supported file formats in documentation for more information. https://translations.example/docs/cli/upload-reference#supported-file-formats",
                enum = "uploadFeatures"
            )
            arrayProperty("features", required = false) {
                stringType("uploadFeatures")
            }
            // keySeparator, includeKeys and excludeKeys repeat the conversion-action declarations
            // with the same defaults and item types.
            stringProperty("keySeparator",
                required = false,
                default = ".",
                title = "Key separator",
                help = "The separator used for building structured keys for includeKeys and excludeKeys. For more details: https://translations.example/docs/cli/excluding-string-keys"
            )
            arrayProperty("includeKeys",
                required = false,
                title = "Included keys",
                help = "A list of rules for determining keys to include. For more details: https://translations.example/docs/cli/excluding-string-keys"
            ) {
                stringType()
            }
            arrayProperty("excludeKeys",
                required = false,
                title = "Excluded keys",
                help = "A list of rules for determining keys to exclude. For more details: https://translations.example/docs/cli/excluding-string-keys"
            ) {
                stringType()
            }
            // files accepts three shapes: a pattern string here, an array next, or a single rule
            // object after that.
            stringProperty("files",
                required = false,
                title = "Upload files",
                help = "The files contains a list of rules for collecting files for upload. You can include files by their exact path or by using standard path wildcards ? (single character), * (anything except path separator), ** (anything including path separators). You can control files that you want to upload with exclusion rules and conditions."
            )
            // Each array item may be a plain pattern string or a full file rule, so strings and
            // rule objects can be mixed in one list.
            arrayProperty("files", required = false) {
                stringType()
                addTypesFrom(uploadFilesSchema)
            }
            // A single file rule given directly as an object
            objectProperty("files", required = false) {
                // Takes the first entry of uploadFilesSchema, which is its only object type. If
                // another type were ever defined before it, this line would pick up that type
                // instead.
                addType(uploadFilesSchema.entries.first())
            }
        }
        // conversion takes a base folder, a list of excluded languages and actions. It has no
        // required keys of its own, so an empty conversion object is accepted.
        objectProperty("conversion",
            required = false,
            title = "Conversion",
            help = "The conversion property describes how to convert localizable files between different formats. https://translations.example/docs/cli/format-conversions#full-configuration"
        ) {
            stringProperty("folder",
                required = false,
                title = "Base folder",
                help = "The base folder all operations are relative to. It can be relative or absolute path."
            )
            arrayProperty("excludedLangs",
                required = false,
                title = "Excluded languages",
                help = "The list of languages to exclude from processing."
            ) {
                stringType()
            }
            // The array form accepts every type from conversionSchema, so each action is held to
            // the required output and type keys.
            arrayProperty("actions",
                required = false,
                title = "Actions",
                help = "Define the conversion rules."
            ) {
                addTypesFrom(conversionSchema)
            }
            // The object form takes only the first entry of conversionSchema, for a config that
            // gives a single action directly instead of a list.
            objectProperty("actions", required = false) {
                addType(conversionSchema.entries.first())
            }
        }
        // Describes how downloaded translations are written. Every key is optional, and files
        // again comes in string, array or object form.
        objectProperty("download",
            required = false,
            title = "Download",
            help = "The download property describes how to process translated files and where to write them. https://translations.example/docs/cli/download-reference"
        ) {
            // includeSourceLang and folder carry help text but no title, unlike most properties in
            // this file.
            booleanProperty("includeSourceLang",
                required = false,
                default = false,
                help = "By default, the source language is not downloaded. Set it to true to include source files as well."
            )
            stringProperty("folder", required = false, help = "Base folder for the download action. It can be relative or absolute path.")
            stringProperty("metadataFileJson",
                required = false,
                title = "JSON metadata file",
                help = "Path where JSON language metadata file should be downloaded. https://translations.example/docs/cli/metadata-file"
            )
            stringProperty("metadataFileJs",
                required = false,
                title = "JavaScript metadata file",
                help = "Path where JavaScript language metadata file should be downloaded. https://translations.example/docs/cli/metadata-file"
            )
            stringProperty("metadataFileTs",
                required = false,
                title = "TypeScript metadata file",
                help = "Path where TypeScript language metadata file should be downloaded. https://translations.example/docs/cli/metadata-file"
            )
            // metadataVersion is typed as a string property with no enum or custom check.
            stringProperty("metadataVersion",
                required = false,
                title = "Metadata file version",
                help = "By default, export oldest metadata format. Set it to 2 to export the newest metadata format."
            )
            objectProperty("langAliases", required = false, help = "Maps languages to different ones.") {
                stringType()
            }
            objectProperty(
                "langExpansions",
                required = false,
                help = "Adds additional languages to output; the same file will be saved several time."
            ) {
                stringType()
                arrayType {
                    stringType()
                }
            }
            // excludedLangs accepts an array of language strings or, as declared next, a single
            // string. The conversion section declares only the array form.
            arrayProperty("excludedLangs",
                required = false,
                title = "Excluded languages",
                help = "The list of languages to exclude from processing."
            ) {
                stringType()
            }
            stringProperty("excludedLangs", required = false)
            stringProperty("files",
                required = false,
                title = "Output files",
                help = "The rules to apply to all translated files. It can be either array object or a pattern string."
            )
            // Array items may be plain output patterns or full rule objects from rulesSchema,
            // mixed freely within one list.
            arrayProperty("files", required = false) {
                stringType()
                addTypesFrom(rulesSchema)
            }
            // The single-object form takes the first entry of rulesSchema, which is its only
            // object type.
            objectProperty("files", required = false) {
                addType(rulesSchema.entries.first())
            }
        }
    }

    /**
     * Checks only that both access keys are present as strings. It returns normally on success and
     * throws SchemaException on the first message that validate reports.
     */
    @Throws(SchemaException::class)
    fun validateKeys(data: JsonElement) {
        // validate returns null when the data matches and an error message string when it does
        // not. Only that string is passed on to the exception.
        val ex = keysSchema.validate("", data, true)
        if (ex != null) {
            // Messages may carry a "[TYPE]" marker that is not shown to the user
            if (ex.startsWith("[TYPE]")) {
                // substringAfter cuts at the first [TYPE] and trim drops the surrounding
                // whitespace. For example, "[TYPE] expected a string" becomes "expected a string".
                // A message with no marker is only trimmed.
                throw SchemaException(ex.substringAfter("[TYPE]").trim())
            } else throw SchemaException(ex.trim())
        }
    }

    /**
     * Validates the whole config against configSchema and reports errors the same way validateKeys
     * does. Because the keys are optional here, a config that passes this check can still fail
     * validateKeys.
     */
    @Throws(SchemaException::class)
    fun validateConfig(data: JsonElement) {
        val ex = configSchema.validate("", data, true)
        if (ex != null) {
            // The marker handling is copied from validateKeys, so the two blocks should be changed
            // together to keep user-facing messages consistent.
            if (ex.startsWith("[TYPE]")) {
                throw SchemaException(ex.substringAfter("[TYPE]").trim())
            } else throw SchemaException(ex.trim())
        }
    }

    /**
     * Passes the root config schema and the given response to SchemaGenerator.generate and uses no
     * return value. It checks no JSON data itself and never throws SchemaException from this file.
     */
    fun validateResponse(response: SchemaResponse) {
        SchemaGenerator.generate(configSchema, response)
    }
}

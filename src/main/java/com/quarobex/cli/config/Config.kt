/*
 * Builds a Config from a JSON file by first replacing ${name|default} placeholders with the -p
 * parameters, then validating the text against a schema and decoding it. Keys are then layered on
 * top: a key file replaces the file's keys, and non-blank command-line keys replace both. load is
 * the entry point. It calls loadConfigFile, applies the command-line keys, checks that required
 * keys are present and turns any other exception into a ParseFailureException. A missing file that
 * is not required gives an all-default Config, with every key blank.
 */
package com.quarobex.cli.config

import com.quarobex.cli.ConfigSchemas
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ParseFailureException
import com.quarobex.cli.joinPath
import com.quarobex.cli.TransformationRuleListSerializer
import com.quarobex.cli.platform.io.FileHandle
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON document can leave any field out, and Config() stands
 * for a missing optional file.
 */
@Serializable
data class Config(
    val writeKey: String = "",
    val readKey: String = "",
    val branch: String = "",
    val community: Community = Community(),
    @Serializable(with = TransformationRuleListSerializer::class)
    val transformations: List<TransformationRule> = emptyList(),
    val upload: Upload = Upload(),
    val download: Download = Download(),
    val conversion: Conversion? = null,
) {

    companion object {
        /**
         * Names that may not be given as -p parameter keys; loadConfigFile rejects them before any
         * substitution.
         */
        val reservedKeys = setOf(
            "file",
            "path",
            "fullPath",
            "autodetectSuccess",
            "autodetectPath",
            "autodetectFile",
            "autodetectFileWithFallback",
            "autodetectLang"
        )

        /**
         * A second set of names refused as -p keys; it shares "path", "file" and "fullPath" with
         * reservedKeys.
         */
        val reservedVariables = setOf(
            // helpers
            "path",
            "file",
            "fileWithoutExt",
            "fileExt",
            "fullPath",
            "fullPathWithoutExt",
            "groups",
            // tasks
            "module",
            "library",
            "buildType",
            "types",
            "productFlavors",
            // languages
            "languageCode",
            "regionCode",
            "scriptCode",
            "langName",
            "langNameEn",
            "langRtl",
            "langQuarobexId",
            "sourceLang",
            "lang",
            "language",
            // platforms
            "langIosStrings",
            "langAndroidResNoScript",
            "langAndroidRes",
            "langAndroidBcp",
            "langLrsUnderscore",
            "langLsrUnderscore",
            "langLrsDash",
            "langLsrDash",
            // auxiliary variables
            "iosLprojFolder",
            "androidFlavoredFolder",
        )

        // Skips any leading characters outside printable ASCII (such as a BOM).
        private fun readTextWithoutBom(file: FileHandle): String {
            val text = file.readText()
            for (i in text.indices) {
                if (text[i] in ' '..'\u007F') {
                    return text.substring(i)
                }
            }
            return ""
        }

        private fun loadConfigFile(path: String, keyFilePath: String?, isRequired: Boolean, params: Map<String, String>): Config {
            val file = FileHandle(path)
            // When the file is missing but optional, both checks fail and the method ends with
            // Config().
            if (!file.exists() && isRequired) {
                throw ParseFailureException("The config file '$path' doesn't exist.")
            }
            if (file.exists()) {
                var fileContent = readTextWithoutBom(FileHandle(path))
                // Parameter names are checked before the file text is touched, so a reserved name
                // fails even if the file never uses it.
                params.forEach { (k, v) ->
                    if (reservedKeys.contains(k)) {
                        throw ParseFailureException("Variable '$k' supplied with the command-line parameter -p is reserved and cannot be used.")
                    }
                    if (reservedVariables.contains(k)) {
                        throw ParseFailureException("Variable '$k' supplied with the command-line parameter -p is reserved and cannot be used.")
                    }
                }
                // The match runs to the first '}'. With branch=dev, "${branch|main}" becomes
                // "dev". Without that parameter it becomes "main". "${branch}" with no parameter,
                // or with a blank default, stays as written. The key is not trimmed.
                fileContent = fileContent.replace("""\$\{([^}]+)\}""".toRegex()) { matchResult ->
                    val key = matchResult.groupValues[1].substringBefore("|", matchResult.groupValues[1])
                    val defaultValue = matchResult.groupValues[1].substringAfter("|", "")
                    params[key] ?: if (defaultValue.isBlank()) matchResult.value else defaultValue
                }
                // The schema sees the text after substitution, so placeholders must produce valid
                // JSON before decoding.
                ConfigSchemas.validateConfig(JsonSupport.parseJson(fileContent))
                var config = JsonSupport.decodeWith(serializer(), fileContent)
                // Transformation names are only known after decoding, so this clash check has to
                // come after the config is parsed.
                val names = config.transformations.map { it.name }
                params.forEach { (k, v) ->
                    if (names.contains(k)) {
                        throw ParseFailureException("Variable '$k' supplied with the command-line parameter -p is used as name in `transformations` and cannot be used.")
                    }
                }
                try {
                    // An explicit key file must exist, but the default "quarobex.keys.json" is
                    // read only if present. Its keys replace any keys from the config file. Both are
                    // relative to the working directory (-d), as the -k option checks.
                    var systemKeys = !keyFilePath.isNullOrBlank()
                    val keysFile = if (keyFilePath.isNullOrBlank()) {
                        FileHandle(joinPath(OutputSettings.prefix, "quarobex.keys.json"))
                    } else {
                        FileHandle(joinPath(OutputSettings.prefix, keyFilePath))
                    }
                    // An explicit key file is read even if it is missing, so the read failure goes
                    // to the catch below. The default file is read only when it exists.
                    if (systemKeys || keysFile.exists()) {
                        ConfigSchemas.validateKeys(JsonSupport.parseJson(readTextWithoutBom(keysFile)))
                        val keyFile = JsonSupport.decodeWith(KeyFile.serializer(), readTextWithoutBom(keysFile))
                        // Both keys are replaced with the key file's values, even when the config
                        // file set them.
                        config = config.copy(writeKey = keyFile.writeKey, readKey = keyFile.readKey)
                    }
                } catch (e: Exception) {
                    // Every failure in the key-file step, including schema errors, is reported
                    // under this one message naming the key file.
                    throw ParseFailureException("""
                            Key file `${keyFilePath.takeUnless { it.isNullOrBlank() } ?: "quarobex.keys.json"}` cannot be read. It doesn't exist or is not valid.
                            
                            REASON: 
                            ${e.message ?: "- not available -"}
                            """.trimIndent())
                }
                return config
            }

            return Config()
        }

        /**
         * Precedence runs from the config file, to the key file, to non-blank writeKey/readKey
         * arguments. The required-key checks run last, and readKey is checked first, so when both
         * are missing the readKey message is the one shown.
         */
        fun load(path: String, keyFilePath: String?, writeKey: String?, readKey: String?, isWriteKeyRequired: Boolean, isReadKeyRequired: Boolean, isRequired: Boolean, params: Map<String, String> = emptyMap()): Config {
            try {
                var config = loadConfigFile(path, keyFilePath, isRequired, params)
                if (!writeKey.isNullOrBlank()) {
                    config = config.copy(writeKey = writeKey)
                }
                if (!readKey.isNullOrBlank()) {
                    config = config.copy(readKey = readKey)
                }
                if (isReadKeyRequired && config.readKey.isBlank()) {
                    throw ParseFailureException("Please provide readKey in your configuration file `$path`, in key file or on the command line.")
                }
                if (isWriteKeyRequired && config.writeKey.isBlank()) {
                    throw ParseFailureException("Please provide writeKey in your configuration file `$path`, in key file or on the command line.")
                }
                return config
            } catch (e: Exception) {
                // Messages already built here or in loadConfigFile pass through unchanged. Only
                // other exceptions, such as I/O or decode errors, get the generic wrapper.
                if (e is ParseFailureException) {
                    throw e
                }
                throw ParseFailureException("""
                    Configuration file `$path` cannot be read. It doesn't exist or is not valid.
                            
                    REASON: 
                    ${e.message ?: "- not available -"}
                    """.trimIndent())
            }
        }
    }

}

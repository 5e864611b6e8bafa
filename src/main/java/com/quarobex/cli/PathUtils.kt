package com.quarobex.cli

/**
 * Normalizes path leading part
 *
 * Turns paths into relative to allow various formats, e.g. `./path` -> `path`
 *
 * @param path             input path
 */
internal fun normalizePath(path: String, allowEmpty: Boolean = false): String {
    var final = path
    // Turn into relative path
    if (final.trim() == ".")
        final = ""
    else if (final.startsWith("./"))
        // substring(2) drops the separator too, so "./base" stays relative.
        final = final.substring(2)
    else if (final.startsWith(".\\"))
        final = final.substring(2)

    // With allowEmpty only trailing separators go, so a base like "/res" keeps its root.
    return if (allowEmpty) final.trimEnd('/', '\\') else final.trim('/', '\\')
}

/**
 * Joins a base path and a file path with `/`
 *
 * @param path             base path
 */
internal fun joinPath(path: String, file: String): String {
    if (path.isBlank())
        return file
    val final = normalizePath(path, true)
    val fileFinal = normalizePath(file)
    if (final.isBlank())
        return fileFinal
    return "$final/$fileFinal"
}

@JvmName("joinPathExt")
internal infix fun String.joinPath(file: String) = joinPath(this, file)

@JvmName("normalizePathExt")
internal fun String.normalizePath(allowEmpty: Boolean = false) = normalizePath(this, allowEmpty)

/**
 * The working directory that every command joins its config path to (`-d`).
 */
internal fun currentDirectory() = OutputSettings.prefix

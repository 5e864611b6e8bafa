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
        // substring(1) leaves the separator for the final trim, e.g. "./src/" becomes "src".
        final = final.substring(1)
    else if (final.startsWith(".\\"))
        final = final.substring(1)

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

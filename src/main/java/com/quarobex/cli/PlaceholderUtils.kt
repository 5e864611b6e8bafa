package com.quarobex.cli

/**
 * Decode Quarobex placeholders back
 */
internal fun String.decodePlaceholders(): String =
    trim()
        .replace("%comma%", ",")
        .replace("%space%", " ")
        .replace("%dollar%", "\$")
        .replace("%bracket%", ">")

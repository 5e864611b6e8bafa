package com.quarobex.cli

/**
 * Reads locale qualifiers from one kind of resource path, or returns null.
 */
abstract class QualifierMatcher {

    /** [qualifierOnly] is true for a file name (the alternate path), false for a folder path. */
    abstract fun match(path: String, qualifierOnly: Boolean): LocaleQualifiers?
}

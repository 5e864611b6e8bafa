package com.quarobex.cli

/**
 * A code point range of CharWidthTable, both ends inclusive, with its display width in columns.
 */
class WidthRange(val first: Int, val last: Int, val width: Byte)

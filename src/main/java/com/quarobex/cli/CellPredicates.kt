package com.quarobex.cli

/**
 * A null Borders means no border on any side.
 */
internal fun Borders?.isStartBorder() = this != null && start
internal fun Borders?.isEndBorder() = this != null && end
internal fun Borders?.isTopBorder() = this != null && top
internal fun Borders?.isBottomBorder() = this != null && bottom
/**
 * A null cell or a null flag counts as not linked.
 */
internal fun Cell?.isStartLinked() = this != null && startLinked == true
internal fun Cell?.isEndLinked() = this != null && endLinked == true
internal fun Cell?.isTopLinked() = this != null && topLinked == true
internal fun Cell?.isBottomLinked() = this != null && bottomLinked == true

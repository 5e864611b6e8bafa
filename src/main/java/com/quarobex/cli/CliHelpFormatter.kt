package com.quarobex.cli

import com.github.ajalt.clikt.core.Context
import com.github.ajalt.clikt.core.G

class CliHelpFormatter(
    context: Context,
    indent: String? = null,
    compact: Boolean = false,
    hidden: Boolean = false
) : BaseHelpFormatter(context, indent, compact, hidden) {

    companion object {
        /**
         * Empty lines stay empty, so indented text gets no trailing spaces.
         */
        private fun indentLine(s: String): String = if (s.isEmpty()) "" else "  $s"

        private fun formatPair(definition: Definition): String = "${definition.name}\n${definition.description}"

        private fun formatEntry(formatter: CliHelpFormatter, width: Int, entry: Entry): CharSequence {
            val prefix = entry.prefix
            // No prefix gives a two-space marker; a prefix is followed by two spaces per prefix
            // character, so "*" gives "*  ".
            val marker = if (prefix == null || prefix.isEmpty()) "  " else {
                val p = "  ".repeat(prefix.length)
                "$prefix${if (p.isEmpty()) " " else p}"
            }
            val label = "$marker${entry.text}"
            // A blank description is dropped, so the line is only the label with no trailing
            // padding.
            val description = entry.description.takeUnless { it.isBlank() }
            // Padding runs from the end of marker plus text to the shared column; with width 14,
            // the label "  abc" gets 9 spaces.
            val fill = " ".repeat(width - label.length)
            // label and description are separated by the padding up to the shared column
            return listOfNotNull(label, description)
                .joinToString(fill)
        }
    }

    /**
     * Width is the longest text plus 4, or 4 for an empty list; a longest text of 10 puts
     * descriptions at offset 14.
     */
    protected fun alignEntries(list: List<Entry>): String {
        // hanging indent is the longest item in the column left plus 4 spaces padding
        val hangingIndent = (list.maxOfOrNull { it.text.length } ?: 0) + 4

        return list.joinToString("\n") { item -> formatEntry(this, hangingIndent, item) }
    }

    override fun formatItem(issue: G?, text: String, trailer: String, items: List<Definition>, description: String): String = formatItems(issue, text, trailer, items, description).joinToString("\n\n")

    override fun formatGroup(items: List<Any?>, issue: G): Any = formatGroupItems(items, issue)

    override fun formatUsage(items: List<Any?>, suffix: String): Any = "${command.commandName} $suffix" + (usageArgs(items).takeIf { it.isNotEmpty() }?.let { " $it" } ?: "")

    override fun indentText(s: String): Any = s.lineSequence().joinToString("\n") { indentLine(it) }

    override fun formatRaw(s: String): Any = s

    override fun formatDefinitions(definitions: List<Definition>): Any = toDefinitions(definitions).joinToString("\n\n") { formatPair(it) }

    override fun formatHelp(title: String?, rows: List<HelpLayout.Section.Row>): Any {
        val sb = StringBuilder()
        if (title != null) sb.append('\n').append(title).append('\n').append('\n')
        sb.append(alignEntries(rows.map { toEntry(it) }))

        return sb.toString()
    }

    override fun formatEntryList(list: List<Entry>): Any = alignEntries(list)
}

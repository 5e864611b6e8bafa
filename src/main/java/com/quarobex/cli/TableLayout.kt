package com.quarobex.cli

internal class TableLayout(
    val rows: List<List<Cell?>>,
    private val layoutStyle: LayoutStyle,
    private val measureContext: MeasureContext,
    private val horizontalGap: Int,
    private val verticalGap: Int,
    private val cells: List<CellSpec>,
    private val borders: Borders?,
    private val useSharedSize: Boolean,
) : LayoutBase() {

    init {
        // Rejects an empty table with IllegalArgumentException, so later passes can assume at
        // least one row.
        require(rows.isNotEmpty()) { "Table cannot be empty" }
    }

    private val hasWeights = cells.any { it.weight != null }
    private val cellCount = cells.size

    /**
     * Entry i is the line above row i, giving rows.size + 1 entries. Outer edges follow borders
     * when they are given. Otherwise cellAt yields null for row -1 and row rows.size, so only the
     * inner side's links count.
     */
    private val rowDividers = List(rows.size + 1) { rowIndex ->
        when {
            rowIndex == 0 && borders != null -> borders.top
            rowIndex == rows.size && borders != null -> borders.bottom
            else -> (0 until cellCount).any { column ->
                cellAt(column, rowIndex).isTopLinked() ||
                        cellAt(column, rowIndex - 1).isBottomLinked()
            }
        }
    }

    /**
     * Same scheme for columns: entry i is the line before column i.
     */
    private val columnDividers = List(cellCount + 1) { columnIndex ->
        when {
            columnIndex == 0 && borders != null -> borders.start
            columnIndex == cellCount && borders != null -> borders.end
            else -> rows.indices.any { row ->
                cellAt(columnIndex, row).isStartLinked() ||
                        cellAt(columnIndex - 1, row).isEndLinked()
            }
        }
    }

    private val dividerCount = columnDividers.count { it }

    override fun measure(constraints: Constraints, available: Int): Dimension {
        // Any weighted column makes the table claim the whole available space as both values.
        if (hasWeights) return Dimension(available, available)
        val innerAvailable = available - dividerCount
        return List(cellCount) { column ->
            measureCell(column, constraints, innerAvailable)
        }.let { Dimension(
            width = it.sumOf { it.width } + dividerCount,
            height = it.sumOf { it.height } + dividerCount,
        ) }
    }

    override fun place(constraints: Constraints, available: Int): Placeable {

        val columnWidths = distributeWidths(constraints, available)

        return TableMeasurePass(
            rows = rows,
            style = layoutStyle,
            measureContext = measureContext,
            horizontalGap = horizontalGap,
            verticalGap = verticalGap,
            cellCount = cellCount,
            columnWidths = columnWidths,
            columnDividers = columnDividers,
            rowDividers = rowDividers,
            borders = borders,
            constraints = constraints,
        ).execute()
    }

    private fun measureCell(
        column: Int,
        constraints: Constraints,
        available: Int,
    ): Dimension {
        val weight = cells[column]
        // Dimension here holds (min, ideal). A fixed-size column reports the same value for both,
        // widened by the largest SpanCell minSize in the column when sizes are shared.
        return weight.fixedSize?.let { size ->
            val shared = when {
                !useSharedSize -> 0
                else -> rows.maxOfOrNull {
                    (it.getOrNull(column) as? Cell.SpanCell)?.minSize ?: 0
                } ?: 0
            }
            Dimension(size + shared, size + shared)
        } ?: rows.fold(Dimension(0, 0)) { measure, row ->
            val cell = row.getOrNull(column)
            val size = when (cell) {
                // Null and missing cells are skipped, while an EmptyCell still takes part as zero.
                null -> null
                is Cell.EmptyCell -> Dimension(0, 0)
                is Cell.SpanCell -> cell.content.measure(constraints, available)
                    .align(cell.alignment)
                is Cell.ReferenceCell -> cell.target.content.measure(constraints, available)
                    .align(cell.alignment)
            } ?: return@fold measure
            Dimension(
                width = maxOf(measure.width, size.width),
                height = maxOf(measure.height, size.height),
            )
        }.let { result ->
            when {
                weight.weight == null -> result
                /* Weighted columns ask for at least the whole available space */
                else -> Dimension(result.width, available.coerceAtLeast(result.height))
            }
        }
    }

    private fun distributeWidths(constraints: Constraints, availableWidth: Int): List<Int> {
        val distributableWidth = availableWidth - dividerCount
        // Not even the dividers fit, so every column collapses to zero.
        if (distributableWidth <= 0) return List(cellCount) { 0 }
        val measured = List(cellCount) { measureCell(it, constraints, distributableWidth) }
        val widths = measured.mapTo(mutableListOf()) { it.height }
        val groupedCells = cells.withIndex().groupBy { it.value.group }
        val groups = groupedCells.mapValues { it.value.map { (index) -> index } }

        val groupSizes = groups.mapValues { group ->
            val minSize = group.value.sumOf { measured[it].width }
            val idealSize = group.value.sumOf { measured[it].height }
            Dimension(minSize, idealSize)
        }

        var remainingWidth = distributableWidth

        val groupWidths = mutableMapOf<Int, Int>()
        groupSizes
            .entries
            .sortedBy { it.key }
            .forEach { (group, size) ->
                /* Width we can devote to current group, reserving space for the previous groups
                 * (if we cannot fit their min size) */
                val maxWidth = remainingWidth - groupSizes
                    .entries
                    .filter { it.key < group }
                    .sumOf { it.value.width }
                /* Current group size should always fit inside the available maximum */
                val groupWidth = maxWidth
                    .coerceIn(size.width, size.height)
                    .coerceAtMost(remainingWidth)
                remainingWidth -= groupWidth
                groupWidths[group] = groupWidth
            }

        val sortedGroups = groupWidths.entries.sortedBy { it.key }
        sortedGroups.forEach { (group, availableGroupWidth) ->
            val groupIndices = groups[group]!!
            // Columns without an explicit weight share in proportion to their ideal width.
            val weights = groupIndices.map { cells[it].weight ?: measured[it].height.toFloat() }
            val units = when (availableGroupWidth) {
                0 -> weights.map { 0 }
                else -> {
                    val totalWeight = weights.sumOf { it.toDouble() }
                    val scaled = weights.mapTo(mutableListOf()) {
                        (it / totalWeight * availableGroupWidth).toInt()
                    }
                    /* Hand out the rounding remainder one unit at a time */
                    repeat(availableGroupWidth - scaled.sum()) {
                        // With a positive total weight, each truncation loses less than one unit,
                        // so the remainder is below the column count. For example, weights 1,1,1
                        // over 10 give 3,3,3 and then 4,3,3.
                        scaled[it] += 1
                    }
                    scaled
                }
            }
            // Every column belongs to exactly one group, so all initial ideal widths are
            // overwritten here.
            groupIndices.zip(units).forEach {
                widths[it.first] = it.second
            }
        }
        return widths
    }

    /**
     * An out-of-range row or column yields null instead of throwing.
     */
    private fun cellAt(column: Int, row: Int): Cell? =
        rows.getOrNull(row)?.getOrNull(column)
}

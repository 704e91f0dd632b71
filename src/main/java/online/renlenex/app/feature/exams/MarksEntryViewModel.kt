package online.renlenex.app.feature.exams

import online.renlenex.app.domain.model.MarksRoster

/** Flattens the roster into per-cell mark values. */
internal fun MarksRoster.toValues(): Map<MarkCell, MarkValue> = buildMap {
    for (entry in entries) {
        for (mark in entry.marks) {
            // A repeated student, paper and component triple overwrites the earlier value.
            put(
                MarkCell(entry.studentId, mark.paperId, mark.componentId),
                MarkValue(
                    marks = mark.marks?.trimTrailingZeroes() ?: "",
                    grade = mark.grade,
                    state = mark.state,
                    graceMarks = mark.graceMarks?.trimTrailingZeroes() ?: "",
                    graceReason = mark.graceReason ?: "",
                ),
            )
        }
    }
}

/**
 * Only decimals are trimmed: "85.50" gives "85.5", "90.0" gives "90", "100" stays.
 */
private fun String.trimTrailingZeroes(): String =
    if ('.' in this) trimEnd('0').trimEnd('.') else this

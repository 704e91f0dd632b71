package online.renlenex.app.domain.model

/**
 * Drops trailing zeroes from the fractional part of a mark, and the '.' too when nothing
 * is left after it ("85.000000" becomes "85", "86.500000" becomes "86.5").
 * A mark without a '.' is returned unchanged, so "100" stays "100".
 */
fun String.asMark(): String =
    if ('.' in this) trimEnd('0').trimEnd('.') else this

/**
 * The active, class-independent assessment scheme that applies to a subject, or null when none does.
 * A scheme set for this subject is preferred over one without a subject.
 */
fun List<AssessmentScheme>.forSubject(subjectId: Long): AssessmentScheme? =
    filter { it.isActive && it.classId == null && (it.subjectId == null || it.subjectId == subjectId) }
        .minByOrNull { if (it.subjectId != null) 0 else 1 }

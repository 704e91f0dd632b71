package online.renlenex.app.feature.exams

import online.renlenex.app.domain.model.AssessmentScheme
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.domain.model.forSubject

val RESIT_EXAM_TYPES = setOf("SUPPLEMENTARY", "IMPROVEMENT")

/** `'78'` reads better than `'78.0'`, so whole marks lose their decimal point. */
fun Double.trimNumber(): String =
    if (this == this.toLong().toDouble()) this.toLong().toString() else this.toString()

/**
 * Seeds a paper from the subject's scheme. Without a scheme the paper keeps the
 * default 100/33 box.
 */
internal fun Subject.draftFrom(schemes: List<AssessmentScheme>): PaperDraft {
    val scheme = schemes.forSubject(id) ?: return PaperDraft(id, name)

    // A scheme with no pass marks still gets the default pass of 33.
    return PaperDraft(
        subjectId = id,
        name = name,
        max = scheme.totalMarks.whole(),
        pass = scheme.passMarks?.whole() ?: "33",
        schemeId = scheme.id,
    )
}

/** Keeps only the digits of the text. */
internal fun String.digits(): String = filter { it.isDigit() }

package online.renlenex.app.domain.model

/**
 * An exam within an academic year. `startsOn`/`endsOn` are optional.
 *
 * @property classCount the number of classes this exam covers; compared against [publishedClasses].
 * @property marksEntered scores captured so far — the numerator of [progress].
 * @property marksExpected the number of scores a complete mark-sheet has — the denominator of
 *   [progress]. Zero when unknown.
 * @property resultFormat how results are recorded; defaults to `MARKS_GRADE`.
 * @property gradeScaleId the exam's own grade scale, if it has one.
 * @property publishedClasses the number of classes whose results are published.
 * @property papers the number of the exam's papers.
 * @property papersSubmitted the number of papers that have been submitted.
 */
data class Exam(
    val id: Long,
    val name: String,
    val academicYear: String,
    val type: String,
    val startsOn: String? = null,
    val endsOn: String? = null,
    val status: ExamStatus,
    val weightPercent: String? = null,
    val supplementsExamId: Long? = null,
    val supplementsExamName: String? = null,
    val replacementRule: String? = null,
    val publishedAt: String? = null,
    val classCount: Int = 0,
    val marksEntered: Long = 0,
    val marksExpected: Long = 0,
    val resultFormat: String = "MARKS_GRADE",
    val gradeScaleId: Long? = null,
    val gradeScaleName: String? = null,
    val publishedClasses: Int = 0,
    val papers: Int = 0,
    val papersSubmitted: Int = 0
) {
    /**
     * Reads status only, not publishedClasses, so it and needsMarking can disagree with stage.
     */
    val isPublished: Boolean get() = status == ExamStatus.PUBLISHED

    /** A resit: this exam supplements another one. */
    val isResit: Boolean get() = supplementsExamId != null

    /** 0–1 of mark entry done. */
    val progress: Float
        get() = if (marksExpected <= 0) 0f else (marksEntered.toFloat() / marksExpected).coerceIn(0f, 1f)

    /** True until the exam is published. */
    val needsMarking: Boolean get() = !isPublished

    /**
     * Where the exam sits in its lifecycle: published once every class it covers is published;
     * otherwise marking once it has papers and anything has been entered or submitted;
     * otherwise not started.
     */
    val stage: ExamStage
        get() = when {
            // Checked first, so a fully published exam with marks entered is PUBLISHED rather than
            // MARKING. The classCount guard matters: with zero classes, publishedClasses >= 0
            // always holds, so an exam covering no classes would read as published.
            classCount > 0 && publishedClasses >= classCount -> ExamStage.PUBLISHED
            // With no papers, entered marks or submissions still leave the exam NOT_STARTED.
            papers != 0 && (marksEntered != 0L || papersSubmitted != 0) -> ExamStage.MARKING
            else -> ExamStage.NOT_STARTED
        }
}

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

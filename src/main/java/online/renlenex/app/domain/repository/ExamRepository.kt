package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AssessmentScheme
import online.renlenex.app.domain.model.BoardPreset
import online.renlenex.app.domain.model.BoardPresetApplied
import online.renlenex.app.domain.model.ComponentType
import online.renlenex.app.domain.model.Exam
import online.renlenex.app.domain.model.ExamCandidates
import online.renlenex.app.domain.model.ExamComponent
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.model.ExamPapers
import online.renlenex.app.domain.model.FinalizePreview
import online.renlenex.app.domain.model.FinalizedResult
import online.renlenex.app.domain.model.GradeBand
import online.renlenex.app.domain.model.GradeScale
import online.renlenex.app.domain.model.MarkEntry
import online.renlenex.app.domain.model.MarkSheet
import online.renlenex.app.domain.model.MarksRoster
import online.renlenex.app.domain.model.ResolvedScheme
import online.renlenex.app.domain.model.ResultRun
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.domain.model.TemplateApplied

/** Exams & marks: subjects, exams, papers, marks, grades. */
interface ExamRepository {
    /**
     * activeOnly defaults to false, so a caller that omits it asks for subjects without the
     * active-only narrowing.
     */
    suspend fun subjects(campusId: Long?, activeOnly: Boolean = false): AppResult<List<Subject>>
    /**
     * code and campusId are nullable but have no default, so every caller must pass them, even as
     * null. Omitted flags default to a subject that is not graded-only and counts in the
     * aggregate.
     */
    suspend fun createSubject(
        name: String, code: String?, campusId: Long?, gradedOnly: Boolean = false,
        role: String? = null, group: String? = null, countsInAggregate: Boolean = true,
    ): AppResult<Subject>
    /**
     * Every field after id defaults to null, so a caller names only the fields it means to change.
     */
    suspend fun updateSubject(
        id: Long,
        name: String? = null,
        code: String? = null,
        active: Boolean? = null,
        order: Int? = null,
        gradedOnly: Boolean? = null,
        role: String? = null,
        group: String? = null,
        countsInAggregate: Boolean? = null,
    ): AppResult<Subject>
    /**
     * Returns Unit, so callers holding a subject list must reload it themselves.
     */
    suspend fun deleteSubject(id: Long): AppResult<Unit>

    /**
     * Subject-side view of the class/subject pairing that classSubjects gives from the class side.
     */
    suspend fun subjectClasses(subjectId: Long): AppResult<List<online.renlenex.app.domain.model.SubjectClass>>
    /**
     * Takes and returns the same list type, so a caller can refresh its state straight from the
     * result.
     */
    suspend fun setSubjectClasses(subjectId: Long, classes: List<online.renlenex.app.domain.model.SubjectClass>): AppResult<List<online.renlenex.app.domain.model.SubjectClass>>

    /** Class ↔ subject offerings: which class teaches which subject. */
    suspend fun classSubjects(classId: Long): AppResult<List<online.renlenex.app.domain.model.ClassSubject>>
    /**
     * Class-side counterpart of setSubjectClasses; it also returns the list it was given in the
     * same type.
     */
    suspend fun setClassSubjects(classId: Long, subjects: List<online.renlenex.app.domain.model.ClassSubject>): AppResult<List<online.renlenex.app.domain.model.ClassSubject>>

    /**
     * usage defaults to null and is the same value createGradeScale accepts, so scales are fetched
     * by the usage they were created with.
     */
    suspend fun gradeScales(campusId: Long?, usage: String? = null): AppResult<List<GradeScale>>
    /**
     * campusId has no default and must be passed explicitly, even as null; usage is optional.
     */
    suspend fun createGradeScale(name: String, bands: List<GradeBand>, campusId: Long?, usage: String? = null): AppResult<GradeScale>

    /** Edit a scale's name + grade bands. */
    suspend fun updateGradeScale(id: Long, name: String, bands: List<GradeBand>): AppResult<GradeScale>

    /** A class's scholastic + co-scholastic grade scales. */
    suspend fun classGradeScales(classId: Long): AppResult<online.renlenex.app.domain.model.ClassGradeScales>

    /** Set the class's scholastic/co-scholastic grade scales. */
    suspend fun setClassGradeScales(
        classId: Long,
        scholasticScaleId: Long?,
        coScholasticScaleId: Long?,
    ): AppResult<online.renlenex.app.domain.model.ClassGradeScales>

    /**
     * Both filters are nullable with no default, so a caller must pass null on purpose to leave
     * one unset.
     */
    suspend fun exams(campusId: Long?, academicYear: String?): AppResult<List<Exam>>
    /**
     * Single-exam fetch, keyed by examId alone.
     */
    suspend fun exam(examId: Long): AppResult<Exam>

    /** Create an exam of the given `type`. */
    suspend fun createExam(
        name: String, type: String, academicYear: String?, weightPercent: String?,
        startsOn: String?, endsOn: String?, campusId: Long?,
        supplementsExamId: Long? = null,
        replacementRule: String? = null,
        resultFormat: String? = null,
        gradeScaleId: Long? = null,
    ): AppResult<Exam>

    /** Edit a term's setup (name / weight / format / grade scale). */
    suspend fun updateExamSetup(
        examId: Long, name: String? = null, weightPercent: String? = null,
        resultFormat: String? = null, gradeScaleId: Long? = null, clearGradeScale: Boolean = false,
    ): AppResult<Exam>
    /**
     * The weight travels as a String, not a number, just as in createExam and updateExamSetup.
     */
    suspend fun setExamWeight(examId: Long, weightPercent: String?): AppResult<Exam>

    /** Set a term's replacement rule. */
    suspend fun setReplacementRule(examId: Long, rule: String): AppResult<Exam>

    /** The term's student×subject roster. */
    suspend fun candidates(examId: Long, classId: Long?): AppResult<ExamCandidates>

    /** Seed the term's candidates, optionally for one class. */
    suspend fun seedCandidates(examId: Long, classId: Long?): AppResult<ExamCandidates>

    /** Add one student×subject seat. */
    suspend fun addCandidate(examId: Long, studentId: Long, subjectId: Long): AppResult<ExamCandidates>

    /**
     * Returns Unit, unlike addCandidate, which returns the roster, so callers must call candidates
     * again to see what is left.
     */
    suspend fun removeCandidate(examId: Long, candidateId: Long): AppResult<Unit>

    /**
     * Returns Unit; any list of exams a caller holds must be reloaded.
     */
    suspend fun deleteExam(examId: Long): AppResult<Unit>
    /**
     * Exam-wide publish that returns the Exam, unlike publishClass, which works on one class and
     * returns the review queue.
     */
    suspend fun publish(examId: Long): AppResult<Exam>
    /**
     * Exam-wide counterpart of unpublishClass; it returns the Exam, not the review queue.
     */
    suspend fun unpublish(examId: Long): AppResult<Exam>

    /**
     * Papers are keyed by the (examId, classId) pair, in that order, the same key setPapers and
     * marks use.
     */
    suspend fun papers(examId: Long, classId: Long): AppResult<ExamPapers>
    /**
     * Returns ExamPapers, so the caller gets the papers back without a second papers call.
     */
    suspend fun setPapers(examId: Long, classId: Long, papers: List<ExamPaper>): AppResult<ExamPapers>

    /** Apply `components` to the papers of (examId, classId) for `subjectId`; returns the papers. */
    suspend fun setComponents(
        examId: Long,
        classId: Long,
        subjectId: Long,
        components: List<ExamComponent>,
    ): AppResult<ExamPapers>

    /** Apply a scheme's components against the (examId, classIds, subjectIds) scope. */
    suspend fun applyScheme(
        examId: Long,
        schemeId: Long,
        classIds: List<Long> = emptyList(),
        subjectIds: List<Long> = emptyList(),
    ): AppResult<TemplateApplied>

    // ---- Assessment components & schemes ----

    /** The campus component-type catalogue. */
    suspend fun componentTypes(campusId: Long?): AppResult<List<ComponentType>>

    /** The campus's schemes. `academicYear` = academic-year name; `activeOnly` narrows. */
    suspend fun assessmentSchemes(campusId: Long?, academicYear: String? = null, activeOnly: Boolean = false): AppResult<List<AssessmentScheme>>

    /** Resolve a (campus, class, subject, year) into the winning scheme. */
    suspend fun resolveScheme(campusId: Long?, classId: Long?, subjectId: Long?, academicYear: String? = null): AppResult<ResolvedScheme>

    /** Create (id == null) or update a scheme + its component rows. */
    suspend fun saveAssessmentScheme(id: Long?, scheme: AssessmentScheme, campusId: Long?): AppResult<AssessmentScheme>

    /** Delete a scheme. */
    suspend fun deleteAssessmentScheme(id: Long): AppResult<Unit>

    // ---- Student subject enrollment ----

    /** A class's students with their subject choices for `academicYear`. */
    suspend fun studentSubjects(classId: Long, academicYear: String? = null): AppResult<online.renlenex.app.domain.model.ClassStudentSubjects>

    /** Set one student's enrolled subjects for `academicYear`. */
    suspend fun setStudentSubjects(studentId: Long, entries: List<online.renlenex.app.domain.model.StudentSubjectEntry>, academicYear: String? = null): AppResult<online.renlenex.app.domain.model.StudentSubjects>

    // ---- Result runs ----

    /** Committed result snapshots, filterable by exam / class / year. */
    suspend fun resultRuns(campusId: Long?, examId: Long? = null, classId: Long? = null, academicYear: String? = null): AppResult<List<ResultRun>>

    /** One result run with its per-student snapshot payload. */
    suspend fun resultRun(id: Long): AppResult<FinalizedResult>

    /** Preview the class-wide finalize. `examId` is optional. */
    suspend fun finalizePreview(classId: Long, examId: Long?, academicYear: String?): AppResult<FinalizePreview>

    /** Commit the result snapshot of the class. */
    suspend fun finalizeResult(classId: Long, examId: Long? = null, academicYear: String? = null, reason: String? = null): AppResult<FinalizedResult>

    // ---- Board templates & outputs ----

    /** The board preset catalogue. */
    suspend fun boardPresets(): AppResult<List<BoardPreset>>

    /** Apply a preset to the campus. */
    suspend fun applyBoardPreset(code: String, campusId: Long?): AppResult<BoardPresetApplied>

    /**
     * Arguments are (examId, classId), the same order saveMarks takes. Both are Long, so swapping
     * them still compiles.
     */
    suspend fun marks(examId: Long, classId: Long): AppResult<MarksRoster>

    /** Saves mark entries. Returns how many were saved. */
    suspend fun saveMarks(examId: Long, classId: Long, entries: List<MarkEntry>, reason: String? = null): AppResult<Int>

    /**
     * Arguments are (studentId, examId), the reverse of marks and most calls here. A swap still
     * compiles because both are Long.
     */
    suspend fun markSheet(studentId: Long, examId: Long): AppResult<MarkSheet>

    /** Published marks of a student. */
    suspend fun results(studentId: Long): AppResult<List<MarkSheet>>

    /** A printable/shareable HTML mark sheet for one student's exam. */
    suspend fun markSheetHtml(studentId: Long, examId: Long): AppResult<String>

    /** One bulk HTML document of every student's mark sheet in a class. */
    suspend fun classMarkSheetsHtml(examId: Long, classId: Long): AppResult<String>

    // ---- Report cards ----

    suspend fun reportCard(studentId: Long, academicYear: String?): AppResult<online.renlenex.app.domain.model.ReportCard>

    /** A printable/shareable HTML report card. */
    suspend fun reportCardHtml(studentId: Long, academicYear: String?): AppResult<String>

    /** One bulk HTML document of every student's report card in a class. */
    suspend fun classReportCardsHtml(classId: Long, academicYear: String?): AppResult<String>

    /** Save the remark for one student-year. */
    suspend fun saveRemark(studentId: Long, academicYear: String?, remark: String): AppResult<online.renlenex.app.domain.model.ReportCard>

    // ---- Exam settings ----

    /** The campus exam policy. */
    suspend fun examSettings(campusId: Long?): AppResult<online.renlenex.app.domain.model.ExamSettings>

    /** Patch the campus exam policy. */
    suspend fun saveExamSettings(campusId: Long?, settings: ExamSettingsPatch): AppResult<online.renlenex.app.domain.model.ExamSettings>

    // ---- Review queue ----

    /** The review queue of this exam. */
    suspend fun review(examId: Long): AppResult<online.renlenex.app.domain.model.ExamReview>

    /** Submit one paper for review. */
    suspend fun submitPaper(examId: Long, classId: Long, subjectId: Long): AppResult<online.renlenex.app.domain.model.ExamReview>

    /** Send a submitted paper back for correction, with an optional note. */
    suspend fun sendBack(examId: Long, classId: Long, subjectId: Long, note: String?): AppResult<online.renlenex.app.domain.model.ExamReview>

    /** Publish the papers of one class. */
    suspend fun publishClass(examId: Long, classId: Long): AppResult<online.renlenex.app.domain.model.ExamReview>

    /** Unpublish the papers of one class. */
    suspend fun unpublishClass(examId: Long, classId: Long): AppResult<online.renlenex.app.domain.model.ExamReview>

    // ---- Final result setup ----

    /** The year's final-result setup. */
    suspend fun finalResult(campusId: Long?, academicYear: String?): AppResult<online.renlenex.app.domain.model.FinalResultSetup>

    /** Save the year's final-result setup + any provided weights. */
    suspend fun saveFinalResult(
        campusId: Long?,
        academicYear: String?,
        resultFormat: String? = null,
        gradeScaleId: Long? = null,
        clearGradeScale: Boolean = false,
        weights: Map<Long, String>? = null,
    ): AppResult<online.renlenex.app.domain.model.FinalResultSetup>
}

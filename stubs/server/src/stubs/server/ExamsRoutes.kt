// Stand-in for the school's REST server (not part of the product): subjects, grade scales, exams with
// their papers and marks, the review workflow, mark sheets and report cards computed from the stored
// marks, pass rule, final-result weights, result runs, re-sit candidates, schemes and board presets.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.serialization.Serializable

// ── Stored rows ─────────────────────────────────────────────────────────────

data class ExSubjectRow(
    override val id: Long, override val orgId: Long, val campusId: Long?, val name: String, val code: String?,
    val displayOrder: Int, val active: Boolean, val gradedOnly: Boolean, val role: String,
    val subjectGroup: String?, val countsInAggregate: Boolean,
) : Row

data class ExClassSubjectRow(override val id: Long, override val orgId: Long, val classId: Long, val subjectId: Long, val teacherId: Long?) : Row

@Serializable
data class ExBand(val grade: String, val minPercent: String, val maxPercent: String, val gradePoint: String? = null, val description: String? = null)

data class ExScaleRow(
    override val id: Long, override val orgId: Long, val campusId: Long?, val name: String, val usage: String,
    val isDefault: Boolean, val bands: List<ExBand>,
) : Row

data class ExClassScalesRow(override val id: Long, override val orgId: Long, val classId: Long, val scholastic: Long?, val coScholastic: Long?) : Row

data class ExExamRow(
    override val id: Long, override val orgId: Long, val campusId: Long?, val academicYear: String, val name: String,
    val examType: String, val startsOn: String?, val endsOn: String?, val published: Boolean, val publishedAt: String?,
    val weightPercent: String?, val supplementsExamId: Long?, val replacementRule: String?, val resultFormat: String,
    val gradeScaleId: Long?,
) : Row

@Serializable
data class ExComponent(val id: Long, val code: String, val name: String, val maxMarks: String, val minPassMarks: String? = null, val displayOrder: Int = 0)

data class ExPaperRow(
    override val id: Long, override val orgId: Long, val examId: Long, val classId: Long, val subjectId: Long,
    val maxMarks: String, val passMarks: String, val examDate: String?, val schemeId: Long?, val components: List<ExComponent>,
    val status: String = "NOT_STARTED", val submittedAt: String? = null, val submittedBy: String? = null, val sentBackNote: String? = null,
) : Row

data class ExMarkRow(
    override val id: Long, override val orgId: Long, val studentId: Long, val paperId: Long, val componentId: Long?,
    val marks: String?, val grade: String?, val state: String, val graceMarks: String?, val graceReason: String?, val remark: String?,
) : Row

data class ExClassPublishRow(override val id: Long, override val orgId: Long, val examId: Long, val classId: Long, val publishedAt: String) : Row

data class ExSettingsRow(override val id: Long, override val orgId: Long, val campusId: Long?, val settings: ExSettings) : Row

data class ExFinalSetupRow(override val id: Long, override val orgId: Long, val academicYear: String, val resultFormat: String, val gradeScaleId: Long?) : Row

data class ExRemarkRow(override val id: Long, override val orgId: Long, val studentId: Long, val academicYear: String, val remark: String) : Row

data class ExCandidateRow(override val id: Long, override val orgId: Long, val examId: Long, val studentId: Long, val subjectId: Long, val classId: Long) : Row

data class ExStudentSubjectsRow(override val id: Long, override val orgId: Long, val studentId: Long, val academicYear: String, val entries: List<ExStudentSubjectEntry>) : Row

data class ExComponentTypeRow(override val id: Long, override val orgId: Long, val code: String, val name: String) : Row

data class ExSchemeRow(
    override val id: Long, override val orgId: Long, val campusId: Long?, val academicYear: String, val classId: Long?, val subjectId: Long?,
    val name: String, val totalMarks: String, val passMarks: String?, val resultRule: String?, val status: String, val components: List<ExSchemeComponentJson>,
) : Row

data class ExRunRow(
    override val id: Long, override val orgId: Long, val academicYear: String, val examId: Long?, val classId: Long, val supersedesId: Long?,
    val reason: String?, val finalizedAt: String, val finalizedBy: String?, val isCurrent: Boolean, val students: List<ExFinalStudent>,
) : Row

// ── JSON shapes (the client's DTOs) ─────────────────────────────────────────

@Serializable
data class ExSubjectJson(
    val id: Long, val name: String, val code: String? = null, val displayOrder: Int = 0, val active: Boolean = true,
    val gradedOnly: Boolean = false, val role: String = "CORE", val subjectGroup: String? = null,
    val countsInAggregate: Boolean = true, val classIds: List<Long> = emptyList(),
)

@Serializable
data class ExCreateSubject(
    val name: String, val code: String? = null, val active: Boolean = true, val gradedOnly: Boolean = false, val role: String? = null,
    val subjectGroup: String? = null, val countsInAggregate: Boolean = true, val campusId: Long? = null,
)

@Serializable
data class ExUpdateSubject(
    val name: String? = null, val code: String? = null, val active: Boolean? = null, val displayOrder: Int? = null, val gradedOnly: Boolean? = null,
    val role: String? = null, val subjectGroup: String? = null, val countsInAggregate: Boolean? = null,
)

@Serializable data class ExClassSubjectJson(val subjectId: Long, val name: String, val code: String? = null, val teacherId: Long? = null, val teacherName: String? = null)
@Serializable data class ExClassSubjectInput(val subjectId: Long, val teacherId: Long? = null)
@Serializable data class ExSetClassSubjects(val subjects: List<ExClassSubjectInput> = emptyList())
@Serializable data class ExSubjectClassJson(val classId: Long, val className: String, val section: String? = null, val teacherId: Long? = null, val teacherName: String? = null)
@Serializable data class ExSubjectClassInput(val classId: Long, val teacherId: Long? = null)
@Serializable data class ExSetSubjectClasses(val classes: List<ExSubjectClassInput> = emptyList())

@Serializable data class ExScaleJson(val id: Long, val name: String, val scaleUsage: String, val isDefault: Boolean, val bands: List<ExBand>)
@Serializable data class ExSaveScale(val name: String, val scaleUsage: String? = null, val isDefault: Boolean = false, val bands: List<ExBand> = emptyList(), val campusId: Long? = null)
@Serializable
data class ExClassScalesJson(
    val classId: Long, val className: String, val section: String? = null, val scholasticScaleId: Long? = null,
    val scholasticScaleName: String? = null, val coScholasticScaleId: Long? = null, val coScholasticScaleName: String? = null,
)
@Serializable data class ExSetClassScales(val scholasticScaleId: Long? = null, val coScholasticScaleId: Long? = null)

@Serializable
data class ExExamJson(
    val id: Long, val academicYear: String, val name: String, val examType: String, val startsOn: String? = null, val endsOn: String? = null,
    val status: String, val weightPercent: String? = null, val supplementsExamId: Long? = null, val supplementsExamName: String? = null,
    val replacementRule: String? = null, val publishedAt: String? = null, val classCount: Int = 0, val marksEntered: Long = 0,
    val marksExpected: Long = 0, val resultFormat: String = "MARKS_GRADE", val gradeScaleId: Long? = null, val gradeScaleName: String? = null,
    val publishedClasses: Int = 0, val papers: Int = 0, val papersSubmitted: Int = 0,
)

@Serializable
data class ExCreateExam(
    val name: String, val examType: String, val academicYear: String? = null, val weightPercent: String? = null, val startsOn: String? = null,
    val endsOn: String? = null, val campusId: Long? = null, val supplementsExamId: Long? = null, val replacementRule: String? = null,
    val resultFormat: String? = null, val gradeScaleId: Long? = null,
)

@Serializable
data class ExUpdateExam(
    val name: String? = null, val examType: String? = null, val weightPercent: String? = null, val startsOn: String? = null, val endsOn: String? = null,
    val replacementRule: String? = null, val resultFormat: String? = null, val gradeScaleId: Long? = null, val clearGradeScale: Boolean = false,
)

@Serializable
data class ExPaperJson(
    val id: Long, val subjectId: Long, val subjectName: String, val maxMarks: String, val passMarks: String, val examDate: String? = null,
    val gradedOnly: Boolean = false, val components: List<ExComponent> = emptyList(), val reviewStatus: String = "NOT_STARTED",
    val submittedAt: String? = null, val sentBackNote: String? = null,
)

@Serializable
data class ExPapersJson(val examId: Long, val examName: String, val status: String, val classId: Long, val className: String, val section: String? = null, val subjects: List<ExPaperJson>)
@Serializable data class ExComponentInput(val code: String, val name: String? = null, val maxMarks: String, val minPassMarks: String? = null, val componentTypeId: Long? = null)
@Serializable
data class ExPaperInput(val subjectId: Long, val maxMarks: String, val passMarks: String, val examDate: String? = null, val components: List<ExComponentInput> = emptyList(), val schemeId: Long? = null)
@Serializable data class ExSetPapers(val subjects: List<ExPaperInput> = emptyList())
@Serializable data class ExSetComponents(val components: List<ExComponentInput> = emptyList())
@Serializable data class ExApplyTemplate(val templateId: Long? = null, val schemeId: Long? = null, val classIds: List<Long> = emptyList(), val subjectIds: List<Long> = emptyList())
@Serializable data class ExApplyTemplateResult(val papersChanged: Int, val skipped: List<String>)

@Serializable
data class ExStudentMarkJson(
    val examSubjectId: Long, val subjectId: Long, val examComponentId: Long? = null, val marksObtained: String? = null, val grade: String? = null,
    val state: String = "ENTERED", val isAbsent: Boolean = false, val graceMarks: String? = null, val graceReason: String? = null,
    val remark: String? = null, val previousMarks: String? = null,
)

@Serializable
data class ExRosterEntryJson(
    val studentId: Long, val enrollmentId: Long, val admissionNo: String, val rollNo: String? = null, val firstName: String,
    val lastName: String? = null, val photoUrl: String? = null, val marks: List<ExStudentMarkJson>,
)

@Serializable
data class ExRosterJson(
    val examId: Long, val examName: String, val status: String, val classId: Long, val className: String, val section: String? = null,
    val subjects: List<ExPaperJson>, val entries: List<ExRosterEntryJson>, val entered: Int, val total: Int,
    val supplementsExamId: Long? = null, val supplementsExamName: String? = null, val replacementRule: String? = null,
    val classSize: Int? = null, val classPublished: Boolean = false, val resultFormat: String = "MARKS_GRADE",
)

@Serializable
data class ExMarkInput(
    val studentId: Long, val examSubjectId: Long, val examComponentId: Long? = null, val marksObtained: String? = null, val grade: String? = null,
    val state: String? = null, val isAbsent: Boolean = false, val graceMarks: String? = null, val graceReason: String? = null, val remark: String? = null,
)
@Serializable data class ExSaveMarks(val entries: List<ExMarkInput> = emptyList(), val reason: String? = null)
@Serializable data class ExSaveMarksResult(val examId: Long, val classId: Long, val saved: Int)

@Serializable
data class ExReviewPaperJson(
    val paperId: Long, val subjectId: Long, val subjectName: String, val maxMarks: String, val passMarks: String, val status: String,
    val entered: Int, val expected: Int, val submittedAt: String? = null, val submittedBy: String? = null, val sentBackNote: String? = null,
    val teacherName: String? = null,
)
@Serializable data class ExReviewClassJson(val classId: Long, val className: String, val section: String? = null, val status: String, val publishedAt: String? = null, val papers: List<ExReviewPaperJson>)
@Serializable data class ExReviewJson(val examId: Long, val examName: String, val academicYear: String, val resultFormat: String, val weightPercent: String? = null, val classes: List<ExReviewClassJson>)
@Serializable data class ExSendBack(val note: String? = null)

@Serializable
data class ExSheetComponentJson(val componentId: Long, val code: String, val name: String, val maxMarks: String, val marksObtained: String? = null, val isAbsent: Boolean = false, val state: String = "ENTERED")

@Serializable
data class ExSheetLineJson(
    val subjectId: Long, val subjectName: String, val maxMarks: String, val passMarks: String, val marksObtained: String? = null,
    val isAbsent: Boolean = false, val state: String = "ENTERED", val graceMarks: String? = null, val graceReason: String? = null,
    val grade: String? = null, val result: String, val components: List<ExSheetComponentJson> = emptyList(),
)

@Serializable
data class ExSheetJson(
    val examId: Long, val examName: String, val examType: String, val academicYear: String, val status: String, val studentId: Long,
    val studentName: String, val admissionNo: String, val rollNo: String? = null, val className: String, val section: String? = null,
    val subjects: List<ExSheetLineJson>, val totalMarks: String, val totalMaxMarks: String, val percentage: String, val grade: String? = null,
    val gradePoint: String? = null, val result: String, val resultFormat: String, val passFailShown: Boolean,
)
@Serializable data class ExResultsJson(val studentId: Long, val results: List<ExSheetJson>, val finalResultReady: Boolean)

@Serializable data class ExCardExamJson(val examId: Long, val name: String, val weightPercent: String, val percentage: String)
@Serializable data class ExCardMarkJson(val examId: Long, val marksObtained: String? = null, val maxMarks: String, val isAbsent: Boolean = false, val components: List<ExSheetComponentJson> = emptyList())
@Serializable
data class ExCardSubjectJson(
    val subjectId: Long, val name: String, val perExam: List<ExCardMarkJson>, val percentage: String, val grade: String? = null,
    val result: String, val role: String = "CORE", val subjectGroup: String? = null, val countedInAggregate: Boolean = true, val resatIn: String? = null,
)
@Serializable data class ExCoScholasticJson(val subjectId: Long, val name: String, val grade: String? = null)
@Serializable
data class ExCardJson(
    val studentId: Long, val studentName: String, val admissionNo: String, val rollNo: String? = null, val className: String,
    val section: String? = null, val academicYear: String, val exams: List<ExCardExamJson>, val subjects: List<ExCardSubjectJson>,
    val coScholastic: List<ExCoScholasticJson>, val percentage: String, val grade: String? = null, val result: String, val cgpa: String? = null,
    val percentageShown: Boolean = true, val cardTemplate: String = "STANDARD", val aggregateNote: String? = null, val failedSubjects: Int = 0,
    val rank: Int? = null, val classSize: Int? = null, val attendancePercent: String? = null, val attendanceDays: Int? = null,
    val remark: String? = null, val resultFormat: String = "MARKS_GRADE", val weightTotal: String = "100", val complete: Boolean = true,
    val passFailShown: Boolean = true,
)
@Serializable data class ExRemark(val remark: String)

@Serializable
data class ExSettings(
    val showRank: Boolean = false, val board: String? = null, val boardLabel: String? = null, val aggregateRule: String = "ALL",
    val aggregateN: Int? = null, val aggregateAnchorSubjectId: Long? = null, val resultRule: String = "ALL_SUBJECTS", val compartmentMax: Int = 1,
    val passPercent: String? = null, val cardTemplate: String = "STANDARD", val printPercentage: Boolean = true, val printCgpa: Boolean = false,
)
@Serializable
data class ExSettingsPatch(
    val showRank: Boolean? = null, val board: String? = null, val boardLabel: String? = null, val aggregateRule: String? = null, val aggregateN: Int? = null,
    val aggregateAnchorSubjectId: Long? = null, val resultRule: String? = null, val compartmentMax: Int? = null, val passPercent: String? = null,
    val cardTemplate: String? = null, val printPercentage: Boolean? = null, val printCgpa: Boolean? = null,
)

@Serializable data class ExFinalExamJson(val examId: Long, val name: String, val weightPercent: String? = null, val classCount: Int, val publishedClasses: Int)
@Serializable data class ExFinalSetupJson(val academicYear: String, val exams: List<ExFinalExamJson>, val totalWeight: String, val resultFormat: String, val gradeScaleId: Long? = null, val gradeScaleName: String? = null)
@Serializable data class ExWeightInput(val examId: Long, val weightPercent: String)
@Serializable data class ExSaveFinal(val academicYear: String? = null, val resultFormat: String? = null, val gradeScaleId: Long? = null, val clearGradeScale: Boolean = false, val weights: List<ExWeightInput>? = null)

@Serializable
data class ExRunJson(
    val id: Long, val academicYear: String, val examId: Long? = null, val examName: String? = null, val classId: Long, val className: String? = null,
    val studentCount: Int, val supersedesId: Long? = null, val reason: String? = null, val finalizedAt: String, val finalizedBy: String? = null,
    val isCurrent: Boolean, val snapshot: String? = null,
)
@Serializable
data class ExFinalSubject(val subjectId: Long, val name: String, val obtained: String? = null, val maxMarks: String? = null, val percentage: String? = null, val grade: String? = null, val state: String = "ENTERED", val passed: Boolean = true, val counted: Boolean = true)
@Serializable
data class ExFinalStudent(
    val studentId: Long, val admissionNo: String? = null, val totalMarks: String? = null, val maxMarks: String? = null, val percentage: String,
    val grade: String? = null, val cgpa: String? = null, val outcome: String, val classRank: Int? = null, val subjects: List<ExFinalSubject>,
)
@Serializable data class ExFinalizedJson(val run: ExRunJson, val students: List<ExFinalStudent>)
@Serializable data class ExFinalize(val classId: Long, val examId: Long? = null, val academicYear: String? = null, val reason: String? = null)
@Serializable data class ExPreviewStudent(val studentId: Long, val studentName: String, val before: String? = null, val after: String, val percentage: String)
@Serializable
data class ExPreviewJson(
    val classId: Long, val className: String, val section: String? = null, val examId: Long? = null, val examName: String? = null,
    val academicYear: String, val isCorrection: Boolean, val previousFinalizedAt: String? = null, val students: List<ExPreviewStudent>,
)

@Serializable
data class ExCandidateJson(
    val id: Long, val studentId: Long, val studentName: String, val admissionNo: String? = null, val rollNo: String? = null, val classId: Long,
    val className: String, val section: String? = null, val subjectId: Long, val subjectName: String, val previousMarks: String? = null,
    val previousMax: String? = null, val passMarks: String? = null, val marked: Boolean,
)
@Serializable
data class ExCandidatesJson(
    val examId: Long, val examName: String, val supplementsExamId: Long, val supplementsExamName: String, val replacementRule: String,
    val status: String, val sourceFinalizedAt: String? = null, val candidates: List<ExCandidateJson>,
)
@Serializable data class ExSeed(val classId: Long? = null)
@Serializable data class ExAddCandidate(val studentId: Long, val subjectId: Long)

@Serializable data class ExRef(val id: Long, val name: String)
@Serializable data class ExStudentSubjectEntry(val subjectId: Long, val subjectName: String? = null, val kind: String, val note: String? = null)
@Serializable
data class ExStudentSubjectsJson(val studentId: Long, val enrollmentId: Long, val admissionNo: String? = null, val rollNo: String? = null, val name: String? = null, val entries: List<ExStudentSubjectEntry>)
@Serializable
data class ExClassStudentSubjectsJson(
    val classId: Long, val className: String, val section: String? = null, val academicYear: String, val classSubjects: List<ExRef>,
    val catalog: List<ExRef>, val students: List<ExStudentSubjectsJson>,
)
@Serializable data class ExSetStudentSubjects(val academicYear: String? = null, val entries: List<ExStudentSubjectEntry> = emptyList())

@Serializable data class ExComponentTypeJson(val id: Long, val code: String, val name: String, val seeded: Boolean)
@Serializable
data class ExSchemeComponentJson(val id: Long, val componentTypeId: Long, val componentTypeCode: String, val code: String, val name: String, val maxMarks: String, val minPassMarks: String? = null, val displayOrder: Int = 0)
@Serializable
data class ExSchemeJson(
    val id: Long, val academicYear: String, val classId: Long? = null, val className: String? = null, val subjectId: Long? = null,
    val subjectName: String? = null, val name: String, val totalMarks: String, val passMarks: String? = null, val resultRule: String? = null,
    val status: String, val components: List<ExSchemeComponentJson>, val scopeLabel: String,
)
@Serializable data class ExSchemeComponentInput(val componentTypeId: Long, val code: String, val name: String? = null, val maxMarks: String, val minPassMarks: String? = null)
@Serializable
data class ExSaveScheme(
    val name: String, val academicYear: String? = null, val classId: Long? = null, val subjectId: Long? = null, val totalMarks: String,
    val passMarks: String? = null, val resultRule: String? = null, val status: String = "DRAFT", val components: List<ExSchemeComponentInput> = emptyList(),
    val campusId: Long? = null,
)
@Serializable data class ExResolvedJson(val scheme: ExSchemeJson? = null, val matchedBy: String? = null)

@Serializable
data class ExPresetJson(val code: String, val label: String, val detail: String, val subjects: List<String>, val scales: List<String>, val templates: List<String>, val exams: List<String>, val rules: List<String>)
@Serializable data class ExApplyPreset(val parts: List<String> = emptyList(), val campusId: Long? = null)
@Serializable data class ExApplyPresetResult(val board: String, val created: List<String>, val skipped: List<String>, val settings: ExSettings)

// ── Store access ────────────────────────────────────────────────────────────

private val Store.exSubjects get() = table<ExSubjectRow>("exSubjects")
private val Store.exClassSubjects get() = table<ExClassSubjectRow>("exClassSubjects")
private val Store.exScales get() = table<ExScaleRow>("exScales")
private val Store.exClassScales get() = table<ExClassScalesRow>("exClassScales")
internal val Store.exExams get() = table<ExExamRow>("exExams")
private val Store.exPapers get() = table<ExPaperRow>("exPapers")
private val Store.exMarks get() = table<ExMarkRow>("exMarks")
private val Store.exPublished get() = table<ExClassPublishRow>("exClassPublished")
private val Store.exSettings get() = table<ExSettingsRow>("exSettings")
private val Store.exFinalSetups get() = table<ExFinalSetupRow>("exFinalSetups")
private val Store.exRemarks get() = table<ExRemarkRow>("exRemarks")
private val Store.exCandidates get() = table<ExCandidateRow>("exCandidates")
private val Store.exStudentSubjects get() = table<ExStudentSubjectsRow>("exStudentSubjects")
private val Store.exComponentTypes get() = table<ExComponentTypeRow>("exComponentTypes")
private val Store.exSchemes get() = table<ExSchemeRow>("exSchemes")
private val Store.exRuns get() = table<ExRunRow>("exRuns")

private fun ApplicationCall.year(): String = qStr("academicYear") ?: defaultYear()

/** The academic year running today, April to March ("2025-26"). */
internal fun defaultYear(): String {
    val d = java.time.LocalDate.now()
    val start = if (d.monthValue >= 4) d.year else d.year - 1
    return "$start-${((start + 1) % 100).toString().padStart(2, '0')}"
}

private fun dec(s: String?): BigDecimal? = s?.trim()?.toBigDecimalOrNull()
private fun num(x: BigDecimal): String = x.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
private fun pct(part: BigDecimal, whole: BigDecimal): BigDecimal =
    if (whole.signum() == 0) BigDecimal.ZERO else part.multiply(BigDecimal(100)).divide(whole, 4, RoundingMode.HALF_UP)
private fun pctText(x: BigDecimal): String = x.setScale(2, RoundingMode.HALF_UP).toPlainString()

internal fun Store.teacherName(id: Long?): String? = id?.let { employees[it]?.person?.fullName }
private fun Store.classOf(orgId: Long, id: Long): SchoolClass = classes.require(orgId, id)

/** Students with an active enrollment in the class, with that enrollment. */
private fun Store.exRoster(c: SchoolClass): List<Pair<Student, Enrollment>> =
    enrollments.of(c.orgId).filter { it.classId == c.id && it.status == "ACTIVE" }
        .mapNotNull { e -> students[e.studentId]?.takeIf { it.status == "ACTIVE" }?.let { it to e } }
        .distinctBy { it.first.id }

/** Who sits [e] in [c]: the class, or on a re-sit only its candidates. */
private fun Store.sitters(e: ExExamRow, c: SchoolClass): List<Pair<Student, Enrollment>> =
    exRoster(c).filter { (st, _) -> e.supplementsExamId == null || exCandidates.all().any { it.examId == e.id && it.studentId == st.id } }

internal fun Store.enrollmentOf(orgId: Long, studentId: Long, year: String?): Enrollment? =
    enrollments.of(orgId).filter { it.studentId == studentId && it.status == "ACTIVE" }
        .let { list -> list.firstOrNull { it.academicYear == year } ?: list.lastOrNull() }

private fun Store.subjectJson(s: ExSubjectRow) = ExSubjectJson(
    s.id, s.name, s.code, s.displayOrder, s.active, s.gradedOnly, s.role, s.subjectGroup, s.countsInAggregate,
    exClassSubjects.of(s.orgId).filter { it.subjectId == s.id }.map { it.classId },
)

private fun Store.classSubjectsJson(orgId: Long, classId: Long) =
    exClassSubjects.of(orgId).filter { it.classId == classId }.mapNotNull { cs ->
        exSubjects[cs.subjectId]?.let { ExClassSubjectJson(it.id, it.name, it.code, cs.teacherId, teacherName(cs.teacherId)) }
    }

private fun Store.subjectClassesJson(orgId: Long, subjectId: Long) =
    exClassSubjects.of(orgId).filter { it.subjectId == subjectId }.mapNotNull { cs ->
        classes[cs.classId]?.let { ExSubjectClassJson(it.id, it.name, it.section, cs.teacherId, teacherName(cs.teacherId)) }
    }

private fun scaleJson(s: ExScaleRow) = ExScaleJson(s.id, s.name, s.usage, s.isDefault, s.bands)

private fun Store.classScalesJson(c: SchoolClass): ExClassScalesJson {
    val row = exClassScales.of(c.orgId).firstOrNull { it.classId == c.id }
    return ExClassScalesJson(
        c.id, c.name, c.section, row?.scholastic, row?.scholastic?.let { exScales[it]?.name },
        row?.coScholastic, row?.coScholastic?.let { exScales[it]?.name },
    )
}

private fun Store.settingsOf(orgId: Long): ExSettings = exSettings.of(orgId).firstOrNull()?.settings ?: ExSettings()

private fun Store.saveSettings(orgId: Long, campusId: Long?, s: ExSettings): ExSettings = tx {
    val row = exSettings.of(orgId).firstOrNull()
    if (row == null) exSettings.insert { ExSettingsRow(it, orgId, campusId, s) } else exSettings.put(row.copy(settings = s))
    s
}

/** The grade scale an exam's class is graded on: the exam's own, the class's, else the school's default. */
private fun Store.scaleFor(orgId: Long, exam: ExExamRow?, classId: Long?): ExScaleRow? {
    exam?.gradeScaleId?.let { id -> exScales[id]?.let { return it } }
    classId?.let { cid -> exClassScales.of(orgId).firstOrNull { it.classId == cid }?.scholastic?.let { exScales[it] }?.let { return it } }
    val all = exScales.of(orgId).filter { it.usage == "SCHOLASTIC" }
    return all.firstOrNull { it.isDefault } ?: all.firstOrNull()
}

private fun ExScaleRow.band(percent: BigDecimal): ExBand? =
    bands.filter { (dec(it.minPercent) ?: BigDecimal.ZERO) <= percent }.maxByOrNull { dec(it.minPercent) ?: BigDecimal.ZERO }

internal fun Store.papersOf(examId: Long, classId: Long? = null) =
    exPapers.all().filter { it.examId == examId && (classId == null || it.classId == classId) }

private fun Store.marksOf(paperId: Long) = exMarks.all().filter { it.paperId == paperId }

/** [p]'s marks, with an EXEMPTED one in each slot for a child exempted from its subject that year and not marked there. */
private fun Store.marksFor(p: ExPaperRow): List<ExMarkRow> {
    val marks = marksOf(p.id)
    val year = exExams[p.examId]?.academicYear
    val exempt = exStudentSubjects.of(p.orgId).filter { r -> r.academicYear == year && r.entries.any { it.subjectId == p.subjectId && it.kind == "EXEMPTED" } }
        .map { it.studentId }.filter { id -> marks.none { it.studentId == id } }
    return marks + exempt.flatMap { id -> p.slots().map { ExMarkRow(0, p.orgId, id, p.id, it, null, null, "EXEMPTED", null, null, null) } }
}

private fun ExMarkRow.recorded(): Boolean = state != "ENTERED" || !marks.isNullOrBlank() || !grade.isNullOrBlank()

private fun ExPaperRow.slots(): List<Long?> = if (components.isEmpty()) listOf(null) else components.map { it.id }

private fun Store.enteredCount(p: ExPaperRow, studentIds: Set<Long>): Int =
    marksFor(p).count { it.studentId in studentIds && it.componentId in p.slots() && it.recorded() }

internal fun Store.isPublished(examId: Long, classId: Long) = exPublished.all().any { it.examId == examId && it.classId == classId }

private fun Store.examStatus(e: ExExamRow): String {
    val classIds = papersOf(e.id).map { it.classId }.toSet()
    val all = classIds.isNotEmpty() && classIds.all { isPublished(e.id, it) }
    return if (e.published || all) "PUBLISHED" else "DRAFT"
}

private fun Store.examJson(e: ExExamRow): ExExamJson {
    val papers = papersOf(e.id)
    val classIds = papers.map { it.classId }.toSet()
    var entered = 0L
    var expected = 0L
    for (p in papers) {
        val ids = classes[p.classId]?.let { c -> sitters(e, c).map { it.first.id }.toSet() }.orEmpty()
        entered += enteredCount(p, ids)
        expected += ids.size.toLong() * p.slots().size
    }
    return ExExamJson(
        e.id, e.academicYear, e.name, e.examType, e.startsOn, e.endsOn, examStatus(e), e.weightPercent,
        e.supplementsExamId, e.supplementsExamId?.let { exExams[it]?.name }, e.replacementRule, e.publishedAt,
        classIds.size, entered, expected, e.resultFormat, e.gradeScaleId, e.gradeScaleId?.let { exScales[it]?.name },
        classIds.count { isPublished(e.id, it) }, papers.size, papers.count { it.status == "SUBMITTED" },
    )
}

private fun Store.paperStatus(p: ExPaperRow): String = when {
    p.status != "NOT_STARTED" -> p.status
    marksFor(p).any { it.recorded() } -> "MARKING"
    else -> "NOT_STARTED"
}

private fun Store.paperJson(p: ExPaperRow): ExPaperJson {
    val s = exSubjects[p.subjectId]
    return ExPaperJson(
        p.id, p.subjectId, s?.name ?: "", p.maxMarks, p.passMarks, p.examDate, s?.gradedOnly ?: false, p.components,
        paperStatus(p), p.submittedAt, p.sentBackNote,
    )
}

private fun Store.papersJson(e: ExExamRow, c: SchoolClass) =
    ExPapersJson(e.id, e.name, examStatus(e), c.id, c.name, c.section, papersOf(e.id, c.id).map { paperJson(it) })

private fun Store.reviewJson(e: ExExamRow): ExReviewJson {
    val byClass = papersOf(e.id).groupBy { it.classId }
    val rows = byClass.mapNotNull { (classId, papers) ->
        val c = classes[classId] ?: return@mapNotNull null
        val ids = sitters(e, c).map { it.first.id }.toSet()
        val paperRows = papers.map { p ->
            val teacher = exClassSubjects.of(e.orgId).firstOrNull { it.classId == classId && it.subjectId == p.subjectId }?.teacherId
            ExReviewPaperJson(
                p.id, p.subjectId, exSubjects[p.subjectId]?.name ?: "", p.maxMarks, p.passMarks, paperStatus(p),
                enteredCount(p, ids), ids.size * p.slots().size, p.submittedAt, p.submittedBy, p.sentBackNote, teacherName(teacher),
            )
        }
        val published = exPublished.all().firstOrNull { it.examId == e.id && it.classId == classId }
        val status = when {
            published != null -> "PUBLISHED"
            paperRows.isNotEmpty() && paperRows.all { it.status == "SUBMITTED" } -> "READY"
            paperRows.any { it.status != "NOT_STARTED" } -> "MARKING"
            else -> "NOT_STARTED"
        }
        ExReviewClassJson(c.id, c.name, c.section, status, published?.publishedAt, paperRows)
    }
    return ExReviewJson(e.id, e.name, e.academicYear, e.resultFormat, e.weightPercent, rows)
}

// ── Computed results ───────────────────────────────────────────────────────

/** One subject of one exam for one student, computed from the stored marks. */
internal class Line(
    val paper: ExPaperRow, val subject: ExSubjectRow?, val obtained: BigDecimal?, val max: BigDecimal, val pass: BigDecimal,
    val state: String, val grade: String?, val grace: String?, val graceReason: String?, val components: List<ExSheetComponentJson>,
) {
    val counts: Boolean get() = state == "ENTERED" || state == "ABSENT"
    val passed: Boolean get() = state != "ABSENT" && (obtained ?: BigDecimal.ZERO) >= pass
}

private fun Store.lineFor(p: ExPaperRow, studentId: Long): Line {
    val marks = marksFor(p).filter { it.studentId == studentId }
    val comps = p.components.map { c ->
        val m = marks.firstOrNull { it.componentId == c.id }
        ExSheetComponentJson(c.id, c.code, c.name, c.maxMarks, m?.marks, m?.state == "ABSENT", m?.state ?: "ENTERED")
    }
    val whole = marks.firstOrNull { it.componentId == null }
    val parts = if (p.components.isEmpty()) listOfNotNull(whole) else marks.filter { it.componentId != null }
    val state = when {
        parts.isNotEmpty() && parts.all { it.state == "ABSENT" } -> "ABSENT"
        parts.firstOrNull { it.state == "EXEMPTED" || it.state == "NOT_APPLICABLE" } != null -> parts.first { it.state != "ENTERED" && it.state != "ABSENT" }.state
        else -> "ENTERED"
    }
    val recorded = parts.filter { !it.marks.isNullOrBlank() }
    val grace = parts.mapNotNull { dec(it.graceMarks) }.fold(BigDecimal.ZERO, BigDecimal::add)
    val obtained = if (recorded.isEmpty()) null else recorded.mapNotNull { dec(it.marks) }.fold(BigDecimal.ZERO, BigDecimal::add) + grace
    return Line(
        p, exSubjects[p.subjectId], obtained, dec(p.maxMarks) ?: BigDecimal.ZERO, dec(p.passMarks) ?: BigDecimal.ZERO, state,
        parts.firstNotNullOfOrNull { it.grade }, grace.takeIf { it.signum() > 0 }?.let(::num),
        parts.firstNotNullOfOrNull { it.graceReason }, comps,
    )
}

/** The overall verdict of a set of subject results under the school's pass rule. */
private fun verdict(settings: ExSettings, failed: Int, percent: BigDecimal): String {
    val overallOk = percent >= (dec(settings.passPercent) ?: BigDecimal.ZERO)
    return when (settings.resultRule) {
        "NO_DETENTION" -> "PASS"
        "OVERALL_PERCENT" -> if (overallOk) "PASS" else "FAIL"
        "SUBJECTS_AND_OVERALL" -> if (failed == 0 && overallOk) "PASS" else "FAIL"
        "ALLOW_COMPARTMENT" -> when {
            failed == 0 -> "PASS"
            failed <= settings.compartmentMax -> "COMPARTMENT"
            else -> "FAIL"
        }
        else -> if (failed == 0) "PASS" else "FAIL"
    }
}

internal class Sheet(val json: ExSheetJson, val lines: List<Line>, val percent: BigDecimal, val gradePoint: BigDecimal?)

internal fun Store.sheetFor(e: ExExamRow, st: Student, c: SchoolClass, roll: String?): Sheet {
    val scale = scaleFor(e.orgId, e, c.id)
    val settings = settingsOf(e.orgId)
    val lines = papersOf(e.id, c.id).map { lineFor(it, st.id) }
    val scored = lines.filter { it.counts && it.subject?.gradedOnly != true }
    val total = scored.mapNotNull { it.obtained }.fold(BigDecimal.ZERO, BigDecimal::add)
    val max = scored.map { it.max }.fold(BigDecimal.ZERO, BigDecimal::add)
    val percent = pct(total, max)
    val band = scale?.band(percent)
    val failed = scored.count { !it.passed }
    val json = ExSheetJson(
        e.id, e.name, e.examType, e.academicYear, examStatus(e), st.id, st.person.fullName, st.admissionNo, roll, c.name, c.section,
        lines.map { l ->
            val g = l.grade ?: l.obtained?.let { scale?.band(pct(it, l.max))?.grade }
            ExSheetLineJson(
                l.paper.subjectId, l.subject?.name ?: "", l.paper.maxMarks, l.paper.passMarks, l.obtained?.let(::num), l.state == "ABSENT",
                l.state, l.grace, l.graceReason, g, if (!l.counts) l.state else if (l.passed) "PASS" else "FAIL", l.components,
            )
        },
        num(total), num(max), pctText(percent), band?.grade, band?.gradePoint, verdict(settings, failed, percent), e.resultFormat,
        settings.resultRule != "NO_DETENTION",
    )
    return Sheet(json, lines, percent, dec(band?.gradePoint))
}

internal fun Store.studentContext(orgId: Long, studentId: Long, year: String?): Triple<Student, SchoolClass, Enrollment> {
    val st = students.require(orgId, studentId)
    val e = enrollmentOf(orgId, studentId, year) ?: notFound("The student is in no class")
    return Triple(st, classOf(orgId, e.classId), e)
}

/** Exams of a year that a class sits (has papers in), re-sits left out. */
private fun Store.yearExams(orgId: Long, year: String, classId: Long): List<ExExamRow> =
    exExams.of(orgId).filter { it.academicYear == year && it.supplementsExamId == null && papersOf(it.id, classId).isNotEmpty() }

internal fun Store.cardFor(orgId: Long, st: Student, c: SchoolClass, e: Enrollment, year: String, withRank: Boolean = true): ExCardJson {
    val settings = settingsOf(orgId)
    val setup = exFinalSetups.of(orgId).firstOrNull { it.academicYear == year }
    val scale = setup?.gradeScaleId?.let { exScales[it] } ?: scaleFor(orgId, null, c.id)
    val exams = yearExams(orgId, year, c.id)
    val given = exams.map { dec(it.weightPercent) ?: BigDecimal.ZERO }
    // With no weights set, every exam counts the same.
    val weights = if (given.all { it.signum() == 0 }) exams.map { BigDecimal.ONE } else given
    val sheets = exams.map { sheetFor(it, st, c, e.rollNo) }
    fun weighted(values: List<Pair<BigDecimal, BigDecimal>>): BigDecimal {
        val w = values.map { it.second }.fold(BigDecimal.ZERO, BigDecimal::add)
        return if (w.signum() == 0) BigDecimal.ZERO else values.map { it.first * it.second }.fold(BigDecimal.ZERO, BigDecimal::add).divide(w, 4, RoundingMode.HALF_UP)
    }
    val subjectIds = sheets.flatMap { s -> s.lines.map { it.paper.subjectId } }.distinct()
    val subjects = mutableListOf<ExCardSubjectJson>()
    val co = mutableListOf<ExCoScholasticJson>()
    for (sid in subjectIds) {
        val subject = exSubjects[sid]
        val per = sheets.mapIndexedNotNull { i, s -> s.lines.firstOrNull { it.paper.subjectId == sid }?.let { Triple(exams[i], it, weights[i]) } }
        if (subject?.gradedOnly == true) {
            co += ExCoScholasticJson(sid, subject.name, per.lastOrNull { it.second.grade != null }?.second?.grade)
            continue
        }
        val counted = per.filter { it.second.counts }
        // A subject the child sits in no exam (exempted or not applicable throughout) stays off the card.
        if (counted.isEmpty()) continue
        val percent = weighted(counted.map { pct(it.second.obtained ?: BigDecimal.ZERO, it.second.max) to it.third })
        val passAt = weighted(counted.map { pct(it.second.pass, it.second.max) to it.third })
        subjects += ExCardSubjectJson(
            sid, subject?.name ?: "", per.map { (ex, l, _) -> ExCardMarkJson(ex.id, l.obtained?.let(::num), l.paper.maxMarks, l.state == "ABSENT", l.components) },
            pctText(percent), scale?.band(percent)?.grade, if (percent >= passAt) "PASS" else "FAIL",
            subject?.role ?: "CORE", subject?.subjectGroup, subject?.countsInAggregate ?: true,
        )
    }
    val percent = weighted(sheets.mapIndexed { i, s -> s.percent to weights[i] })
    val failed = subjects.count { it.result == "FAIL" }
    val points = subjects.mapNotNull { s -> scale?.bands?.firstOrNull { it.grade == s.grade }?.let { dec(it.gradePoint) } }
    val roster = exRoster(c)
    // The year's result stands once every exam the class sits is published.
    val complete = exams.isNotEmpty() && exams.all { isPublished(it.id, c.id) || it.published }
    val rank = if (withRank && settings.showRank) {
        val mine = percent
        1 + roster.count { (other, oe) -> other.id != st.id && dec(cardFor(orgId, other, c, oe, year, false).percentage)!! > mine }
    } else null
    return ExCardJson(
        st.id, st.person.fullName, st.admissionNo, e.rollNo, c.name, c.section, year,
        exams.mapIndexed { i, ex -> ExCardExamJson(ex.id, ex.name, num(given[i]), pctText(sheets[i].percent)) },
        subjects, co, pctText(percent), scale?.band(percent)?.grade, if (complete) verdict(settings, failed, percent) else "INCOMPLETE",
        if (points.isEmpty()) null else num(points.fold(BigDecimal.ZERO, BigDecimal::add).divide(BigDecimal(points.size), 2, RoundingMode.HALF_UP)),
        settings.printPercentage, settings.cardTemplate, null, failed, rank, roster.size, null, null,
        exRemarks.of(orgId).firstOrNull { it.studentId == st.id && it.academicYear == year }?.remark,
        setup?.resultFormat ?: "MARKS_GRADE", num(given.fold(BigDecimal.ZERO, BigDecimal::add)),
        complete, settings.resultRule != "NO_DETENTION",
    )
}

internal fun cardHtml(card: ExCardJson): String = htmlPage(
    "Report card · ${card.studentName}",
    listOf("Class" to listOfNotNull(card.className, card.section).joinToString(" "), "Year" to card.academicYear) +
        card.subjects.map { it.name to "${it.percentage}% ${it.grade.orEmpty()} ${it.result}" } +
        listOfNotNull("Percentage" to card.percentage, "Grade" to card.grade, "Result" to card.result, card.rank?.let { "Rank" to "$it of ${card.classSize}" }, "Remark" to card.remark),
)

internal fun sheetHtml(s: ExSheetJson): String = htmlPage(
    "${s.examName} · ${s.studentName}",
    s.subjects.map { it.subjectName to "${it.marksObtained ?: "—"} / ${it.maxMarks} ${it.grade.orEmpty()} ${it.result}" } +
        listOf("Total" to "${s.totalMarks} / ${s.totalMaxMarks}", "Percentage" to s.percentage, "Grade" to s.grade, "Result" to s.result),
)

/** Each student's result for a class: one exam's mark sheet, or the year's report card when [examId] is null. */
private fun Store.finalStudents(orgId: Long, c: SchoolClass, examId: Long?, year: String): List<ExFinalStudent> {
    val exam = examId?.let { exExams.require(orgId, it) }
    val rows = exRoster(c).map { (st, e) ->
        if (exam != null) {
            val sheet = sheetFor(exam, st, c, e.rollNo)
            ExFinalStudent(
                st.id, st.admissionNo, sheet.json.totalMarks, sheet.json.totalMaxMarks, sheet.json.percentage, sheet.json.grade, sheet.gradePoint?.let(::num),
                sheet.json.result, null,
                sheet.lines.map { l ->
                    ExFinalSubject(l.paper.subjectId, l.subject?.name ?: "", l.obtained?.let(::num), l.paper.maxMarks, l.obtained?.let { pctText(pct(it, l.max)) },
                        sheet.json.subjects.firstOrNull { it.subjectId == l.paper.subjectId }?.grade, l.state, l.passed, l.counts)
                },
            )
        } else {
            val card = cardFor(orgId, st, c, e, year, false)
            ExFinalStudent(
                st.id, st.admissionNo, null, null, card.percentage, card.grade, card.cgpa, card.result, null,
                card.subjects.map { ExFinalSubject(it.subjectId, it.name, null, null, it.percentage, it.grade, "ENTERED", it.result == "PASS", it.countedInAggregate) },
            )
        }
    }
    return rows.map { r -> r.copy(classRank = 1 + rows.count { (dec(it.percentage) ?: BigDecimal.ZERO) > (dec(r.percentage) ?: BigDecimal.ZERO) }) }
}

private fun Store.runJson(r: ExRunRow) = ExRunJson(
    r.id, r.academicYear, r.examId, r.examId?.let { exExams[it]?.name }, r.classId, classes[r.classId]?.label,
    r.students.size, r.supersedesId, r.reason, r.finalizedAt, r.finalizedBy, r.isCurrent, null,
)

internal fun Store.currentRun(classId: Long, examId: Long?, year: String) =
    exRuns.all().firstOrNull { it.classId == classId && it.examId == examId && it.academicYear == year && it.isCurrent }

// ── Candidates, schemes, presets ────────────────────────────────────────────

private fun Store.candidatesJson(e: ExExamRow, classId: Long?): ExCandidatesJson {
    val source = e.supplementsExamId?.let { exExams[it] } ?: conflict("This exam is not a re-sit")
    val runs = exRuns.all().filter { it.examId == source.id && it.isCurrent && (classId == null || it.classId == classId) }
    val rows = exCandidates.of(e.orgId).filter { it.examId == e.id && (classId == null || it.classId == classId) }.mapNotNull { cand ->
        val st = students[cand.studentId] ?: return@mapNotNull null
        val c = classes[cand.classId] ?: return@mapNotNull null
        val prev = papersOf(source.id, c.id).firstOrNull { it.subjectId == cand.subjectId }?.let { lineFor(it, st.id) }
        val mine = papersOf(e.id, c.id).firstOrNull { it.subjectId == cand.subjectId }
        ExCandidateJson(
            cand.id, st.id, st.person.fullName, st.admissionNo, enrollmentOf(e.orgId, st.id, e.academicYear)?.rollNo, c.id, c.name, c.section,
            cand.subjectId, exSubjects[cand.subjectId]?.name ?: "", prev?.obtained?.let(::num), prev?.paper?.maxMarks, prev?.paper?.passMarks,
            mine != null && marksOf(mine.id).any { it.studentId == st.id && it.recorded() },
        )
    }
    return ExCandidatesJson(
        e.id, e.name, source.id, source.name, e.replacementRule ?: "CAP_AT_PASS", examStatus(e),
        runs.maxByOrNull { it.finalizedAt }?.finalizedAt, rows,
    )
}

private fun Store.componentTypesOf(orgId: Long): List<ExComponentTypeRow> = tx {
    exComponentTypes.of(orgId).ifEmpty {
        listOf("THEORY" to "Theory", "PRACTICAL" to "Practical", "INTERNAL" to "Internal assessment", "PROJECT" to "Project")
            .map { (code, name) -> exComponentTypes.insert { ExComponentTypeRow(it, orgId, code, name) } }
    }
}

private fun Store.schemeJson(s: ExSchemeRow): ExSchemeJson {
    val c = s.classId?.let { classes[it] }
    val subject = s.subjectId?.let { exSubjects[it] }
    val scope = when {
        c != null && subject != null -> "${c.label} ${subject.name}"
        c != null -> c.label
        subject != null -> subject.name
        else -> "Every class"
    }
    return ExSchemeJson(s.id, s.academicYear, s.classId, c?.name, s.subjectId, subject?.name, s.name, s.totalMarks, s.passMarks, s.resultRule, s.status, s.components, scope)
}

private fun Store.schemeRow(id: Long, orgId: Long, r: ExSaveScheme): ExSchemeRow {
    if (r.name.isBlank()) invalid("name", "Give the scheme a name")
    val types = componentTypesOf(orgId)
    val comps = r.components.mapIndexed { i, c ->
        ExSchemeComponentJson(nextId(), c.componentTypeId, types.firstOrNull { it.id == c.componentTypeId }?.code ?: "", c.code, c.name ?: c.code, c.maxMarks, c.minPassMarks, i)
    }
    val sum = comps.mapNotNull { dec(it.maxMarks) }.fold(BigDecimal.ZERO, BigDecimal::add)
    if (comps.isNotEmpty() && sum.compareTo(dec(r.totalMarks) ?: BigDecimal.ZERO) != 0) invalid("components", "The parts must add up to the total")
    return ExSchemeRow(id, orgId, r.campusId, r.academicYear ?: defaultYear(), r.classId, r.subjectId, r.name.trim(), r.totalMarks, r.passMarks, r.resultRule, r.status, comps)
}

private val PRESETS = listOf(
    ExPresetJson(
        "CBSE", "CBSE", "Central board: 9-point grades, two terms",
        listOf("English", "Hindi", "Mathematics", "Science", "Social Science"), listOf("CBSE · 9 point"), listOf("Theory + internal"),
        listOf("Term 1", "Term 2"), listOf("Every subject must pass"),
    ),
    ExPresetJson(
        "STATE", "State board", "State board: letter grades, three exams",
        listOf("English", "Regional language", "Mathematics", "Science", "Social Studies"), listOf("Simple letters"), emptyList(),
        listOf("Quarterly", "Half yearly", "Annual"), listOf("Overall 33%"),
    ),
)

private fun cbseBands() = listOf(
    "A1" to 91, "A2" to 81, "B1" to 71, "B2" to 61, "C1" to 51, "C2" to 41, "D" to 33, "E1" to 21, "E2" to 0,
).let { list -> list.mapIndexed { i, (g, from) -> ExBand(g, "$from", if (i == 0) "100" else "${list[i - 1].second - 1}", "${maxOf(0, 10 - i)}") } }

private fun letterBands() = listOf("A" to 80, "B" to 65, "C" to 50, "D" to 33, "F" to 0)
    .let { list -> list.mapIndexed { i, (g, from) -> ExBand(g, "$from", if (i == 0) "100" else "${list[i - 1].second - 1}") } }

// ── Routes ─────────────────────────────────────────────────────────────────

fun Route.examsRoutes(store: Store) {
    // Subjects
    get("subjects") {
        val org = call.session.orgId
        val activeOnly = call.qBool("activeOnly") == true
        call.respond(store.exSubjects.of(org).filter { !activeOnly || it.active }.sortedWith(compareBy({ it.displayOrder }, { it.id })).map { store.subjectJson(it) })
    }
    post("subjects") {
        val org = call.session.orgId
        val r = call.receive<ExCreateSubject>()
        if (r.name.isBlank()) invalid("name", "Give the subject a name")
        val row = store.tx {
            if (store.exSubjects.of(org).any { it.name.equals(r.name.trim(), true) }) conflict("${r.name.trim()} is already a subject")
            store.exSubjects.insert {
                ExSubjectRow(it, org, r.campusId ?: call.session.campusId, r.name.trim(), r.code, store.exSubjects.of(org).size, r.active,
                    r.gradedOnly, r.role ?: "CORE", r.subjectGroup, r.countsInAggregate)
            }
        }
        call.respond(store.subjectJson(row))
    }
    patch("subjects/{id}") {
        val r = call.receive<ExUpdateSubject>()
        if (r.name != null && r.name.isBlank()) invalid("name", "Give the subject a name")
        val row = store.exSubjects.update(call.session.orgId, call.idParam()) {
            it.copy(
                name = r.name?.trim() ?: it.name, code = r.code ?: it.code, active = r.active ?: it.active, displayOrder = r.displayOrder ?: it.displayOrder,
                gradedOnly = r.gradedOnly ?: it.gradedOnly, role = r.role ?: it.role, subjectGroup = r.subjectGroup ?: it.subjectGroup,
                countsInAggregate = r.countsInAggregate ?: it.countsInAggregate,
            )
        }
        call.respond(store.subjectJson(row))
    }
    delete("subjects/{id}") {
        val s = store.exSubjects.require(call.session.orgId, call.idParam())
        store.tx {
            store.exSubjects.remove(s.id)
            store.exClassSubjects.all().filter { it.subjectId == s.id }.forEach { store.exClassSubjects.remove(it.id) }
        }
        call.respond(HttpStatusCode.NoContent)
    }
    get("subjects/{id}/classes") {
        val s = store.exSubjects.require(call.session.orgId, call.idParam())
        call.respond(store.subjectClassesJson(s.orgId, s.id))
    }
    put("subjects/{id}/classes") {
        val org = call.session.orgId
        val s = store.exSubjects.require(org, call.idParam())
        val r = call.receive<ExSetSubjectClasses>()
        r.classes.forEach { store.classOf(org, it.classId) }
        store.tx {
            store.exClassSubjects.of(org).filter { it.subjectId == s.id }.forEach { store.exClassSubjects.remove(it.id) }
            r.classes.distinctBy { it.classId }.forEach { c -> store.exClassSubjects.insert { ExClassSubjectRow(it, org, c.classId, s.id, c.teacherId) } }
        }
        call.respond(store.subjectClassesJson(org, s.id))
    }
    get("classes/{id}/subjects") {
        val c = store.classOf(call.session.orgId, call.idParam())
        call.respond(store.classSubjectsJson(c.orgId, c.id))
    }
    put("classes/{id}/subjects") {
        val org = call.session.orgId
        val c = store.classOf(org, call.idParam())
        val r = call.receive<ExSetClassSubjects>()
        r.subjects.forEachIndexed { i, s -> if (store.exSubjects.find(org, s.subjectId) == null) invalid("subjects[$i].subjectId", "No such subject") }
        store.tx {
            store.exClassSubjects.of(org).filter { it.classId == c.id }.forEach { store.exClassSubjects.remove(it.id) }
            r.subjects.distinctBy { it.subjectId }.forEach { s -> store.exClassSubjects.insert { ExClassSubjectRow(it, org, c.id, s.subjectId, s.teacherId) } }
        }
        call.respond(store.classSubjectsJson(org, c.id))
    }

    // Grade scales
    get("grade-scales") {
        val usage = call.qStr("usage")
        call.respond(store.exScales.of(call.session.orgId).filter { usage == null || it.usage == usage }.map(::scaleJson))
    }
    post("grade-scales") {
        val org = call.session.orgId
        val r = call.receive<ExSaveScale>()
        if (r.name.isBlank()) invalid("name", "Give the scale a name")
        val usage = r.scaleUsage ?: "SCHOLASTIC"
        val row = store.tx {
            val first = store.exScales.of(org).none { it.usage == usage }
            store.exScales.insert { ExScaleRow(it, org, r.campusId ?: call.session.campusId, r.name.trim(), usage, r.isDefault || first, r.bands) }
        }
        call.respond(scaleJson(row))
    }
    put("grade-scales/{id}") {
        val r = call.receive<ExSaveScale>()
        if (r.name.isBlank()) invalid("name", "Give the scale a name")
        call.respond(scaleJson(store.exScales.update(call.session.orgId, call.idParam()) { it.copy(name = r.name.trim(), bands = r.bands) }))
    }
    get("classes/{id}/grade-scales") {
        call.respond(store.classScalesJson(store.classOf(call.session.orgId, call.idParam())))
    }
    put("classes/{id}/grade-scales") {
        val org = call.session.orgId
        val c = store.classOf(org, call.idParam())
        val r = call.receive<ExSetClassScales>()
        listOfNotNull(r.scholasticScaleId, r.coScholasticScaleId).forEach { store.exScales.require(org, it) }
        store.tx {
            val row = store.exClassScales.of(org).firstOrNull { it.classId == c.id }
            if (row == null) store.exClassScales.insert { ExClassScalesRow(it, org, c.id, r.scholasticScaleId, r.coScholasticScaleId) }
            else store.exClassScales.put(row.copy(scholastic = r.scholasticScaleId, coScholastic = r.coScholasticScaleId))
        }
        call.respond(store.classScalesJson(c))
    }

    // Exams
    get("exams") {
        val year = call.qStr("academicYear")
        call.respond(store.exExams.of(call.session.orgId).filter { year == null || it.academicYear == year }.map { store.examJson(it) })
    }
    get("exams/{id}") {
        call.respond(store.examJson(store.exExams.require(call.session.orgId, call.idParam())))
    }
    post("exams") {
        val org = call.session.orgId
        val r = call.receive<ExCreateExam>()
        if (r.name.isBlank()) invalid("name", "Give the exam a name")
        r.supplementsExamId?.let { store.exExams.require(org, it) }
        if (r.weightPercent != null && (dec(r.weightPercent) ?: BigDecimal(-1)) < BigDecimal.ZERO) invalid("weightPercent", "Enter a share between 0 and 100")
        val row = store.exExams.insert {
            ExExamRow(
                it, org, r.campusId ?: call.session.campusId, r.academicYear ?: defaultYear(), r.name.trim(), r.examType, r.startsOn, r.endsOn,
                false, null, r.weightPercent, r.supplementsExamId, r.replacementRule, r.resultFormat ?: "MARKS_GRADE", r.gradeScaleId,
            )
        }
        call.respond(store.examJson(row))
    }
    patch("exams/{id}") {
        val r = call.receive<ExUpdateExam>()
        if (r.name != null && r.name.isBlank()) invalid("name", "Give the exam a name")
        val row = store.exExams.update(call.session.orgId, call.idParam()) {
            it.copy(
                name = r.name?.trim() ?: it.name, examType = r.examType ?: it.examType, weightPercent = r.weightPercent ?: it.weightPercent,
                startsOn = r.startsOn ?: it.startsOn, endsOn = r.endsOn ?: it.endsOn, replacementRule = r.replacementRule ?: it.replacementRule,
                resultFormat = r.resultFormat ?: it.resultFormat, gradeScaleId = if (r.clearGradeScale) null else r.gradeScaleId ?: it.gradeScaleId,
            )
        }
        call.respond(store.examJson(row))
    }
    delete("exams/{id}") {
        val e = store.exExams.require(call.session.orgId, call.idParam())
        val papers = store.papersOf(e.id)
        if (papers.any { p -> store.marksOf(p.id).any { it.recorded() } }) conflict("Only an exam with no marks entered can be deleted")
        store.tx {
            papers.forEach { store.exPapers.remove(it.id) }
            store.exExams.remove(e.id)
        }
        call.respond(HttpStatusCode.NoContent)
    }
    post("exams/{id}/publish") {
        val e = store.exExams.update(call.session.orgId, call.idParam()) { it.copy(published = true, publishedAt = nowStamp()) }
        store.tx {
            store.papersOf(e.id).map { it.classId }.distinct().filter { !store.isPublished(e.id, it) }
                .forEach { cid -> store.exPublished.insert { ExClassPublishRow(it, e.orgId, e.id, cid, nowStamp()) } }
        }
        call.respond(store.examJson(e))
    }
    post("exams/{id}/unpublish") {
        val e = store.exExams.update(call.session.orgId, call.idParam()) { it.copy(published = false, publishedAt = null) }
        store.tx { store.exPublished.all().filter { it.examId == e.id }.forEach { store.exPublished.remove(it.id) } }
        call.respond(store.examJson(e))
    }

    // Papers and their parts
    get("exams/{id}/classes/{classId}/subjects") {
        val org = call.session.orgId
        call.respond(store.papersJson(store.exExams.require(org, call.idParam()), store.classOf(org, call.idParam("classId"))))
    }
    put("exams/{id}/classes/{classId}/subjects") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam())
        val c = store.classOf(org, call.idParam("classId"))
        val r = call.receive<ExSetPapers>()
        r.subjects.forEachIndexed { i, p ->
            if (store.exSubjects.find(org, p.subjectId) == null) invalid("subjects[$i].subjectId", "No such subject")
            val max = dec(p.maxMarks)
            if (max == null || max.signum() <= 0) invalid("subjects[$i].maxMarks", "Every subject needs its maximum marks")
            val pass = dec(p.passMarks)
            if (pass == null || pass > max) invalid("subjects[$i].passMarks", "Pass marks can't be more than the maximum")
        }
        store.tx {
            val existing = store.papersOf(e.id, c.id)
            existing.filter { old -> r.subjects.none { it.subjectId == old.subjectId } }.forEach { old ->
                store.marksOf(old.id).forEach { store.exMarks.remove(it.id) }
                store.exPapers.remove(old.id)
            }
            for (p in r.subjects.distinctBy { it.subjectId }) {
                val old = existing.firstOrNull { it.subjectId == p.subjectId }
                val scheme = p.schemeId?.let { store.exSchemes.find(org, it) }
                val comps = when {
                    p.components.isNotEmpty() -> p.components.mapIndexed { i, x -> ExComponent(store.nextId(), x.code, x.name ?: x.code, x.maxMarks, x.minPassMarks, i) }
                    // A scheme's parts fit only a paper out of the scheme's total (a class's own total keeps one mark).
                    scheme != null && old?.components.isNullOrEmpty() && dec(scheme.totalMarks)?.compareTo(dec(p.maxMarks)) == 0 -> scheme.components.map { ExComponent(store.nextId(), it.code, it.name, it.maxMarks, it.minPassMarks, it.displayOrder) }
                    else -> old?.components.orEmpty()
                }
                if (old == null) store.exPapers.insert { ExPaperRow(it, org, e.id, c.id, p.subjectId, p.maxMarks, p.passMarks, p.examDate, p.schemeId, comps) }
                else store.exPapers.put(old.copy(maxMarks = p.maxMarks, passMarks = p.passMarks, examDate = p.examDate, schemeId = p.schemeId ?: old.schemeId, components = comps))
            }
        }
        call.respond(store.papersJson(e, c))
    }
    put("exams/{id}/classes/{classId}/subjects/{subjectId}/components") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam())
        val c = store.classOf(org, call.idParam("classId"))
        val p = store.papersOf(e.id, c.id).firstOrNull { it.subjectId == call.idParam("subjectId") } ?: notFound("No such paper")
        val r = call.receive<ExSetComponents>()
        val sum = r.components.mapNotNull { dec(it.maxMarks) }.fold(BigDecimal.ZERO, BigDecimal::add)
        if (r.components.isNotEmpty() && sum.compareTo(dec(p.maxMarks)) != 0) invalid("components", "The parts must add up to the paper's ${p.maxMarks}")
        store.exPapers.put(p.copy(components = r.components.mapIndexed { i, x -> ExComponent(store.nextId(), x.code, x.name ?: x.code, x.maxMarks, x.minPassMarks, i) }))
        call.respond(store.papersJson(e, c))
    }
    post("exams/{id}/components/apply") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam())
        val r = call.receive<ExApplyTemplate>()
        val scheme = (r.schemeId ?: r.templateId)?.let { store.exSchemes.require(org, it) } ?: invalid("schemeId", "Pick a scheme")
        val skipped = mutableListOf<String>()
        var changed = 0
        store.tx {
            store.papersOf(e.id).filter { (r.classIds.isEmpty() || it.classId in r.classIds) && (r.subjectIds.isEmpty() || it.subjectId in r.subjectIds) }
                .filter { scheme.subjectId == null || it.subjectId == scheme.subjectId }
                .forEach { p ->
                    if (store.marksOf(p.id).any { it.recorded() }) {
                        skipped += "${store.classes[p.classId]?.name.orEmpty()} ${store.exSubjects[p.subjectId]?.name.orEmpty()}".trim()
                    } else {
                        store.exPapers.put(p.copy(maxMarks = scheme.totalMarks, passMarks = scheme.passMarks ?: p.passMarks, schemeId = scheme.id,
                            components = scheme.components.map { ExComponent(store.nextId(), it.code, it.name, it.maxMarks, it.minPassMarks, it.displayOrder) }))
                        changed++
                    }
                }
        }
        call.respond(ExApplyTemplateResult(changed, skipped))
    }

    // Marks
    get("exams/{id}/classes/{classId}/marks") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam())
        val c = store.classOf(org, call.idParam("classId"))
        val papers = store.papersOf(e.id, c.id)
        val roster = store.sitters(e, c)
        val ids = roster.map { it.first.id }.toSet()
        val source = e.supplementsExamId?.let { store.exExams[it] }
        val entries = roster.map { (st, en) ->
            ExRosterEntryJson(
                st.id, en.id, st.admissionNo, en.rollNo, st.person.firstName, st.person.lastName, st.person.photoUrl,
                papers.flatMap { p ->
                    val prev = source?.let { s -> store.papersOf(s.id, c.id).firstOrNull { it.subjectId == p.subjectId } }?.let { store.lineFor(it, st.id).obtained?.let(::num) }
                    store.marksFor(p).filter { it.studentId == st.id }.map { m ->
                        ExStudentMarkJson(p.id, p.subjectId, m.componentId, m.marks, m.grade, m.state, m.state == "ABSENT", m.graceMarks, m.graceReason, m.remark, prev)
                    }
                },
            )
        }
        call.respond(
            ExRosterJson(
                e.id, e.name, store.examStatus(e), c.id, c.name, c.section, papers.map { store.paperJson(it) }, entries,
                papers.sumOf { store.enteredCount(it, ids) }, papers.sumOf { ids.size * it.slots().size },
                source?.id, source?.name, e.replacementRule, store.exRoster(c).size, store.isPublished(e.id, c.id), e.resultFormat,
            ),
        )
    }
    post("exams/{id}/classes/{classId}/marks") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam())
        val c = store.classOf(org, call.idParam("classId"))
        val r = call.receive<ExSaveMarks>()
        val papers = store.papersOf(e.id, c.id).associateBy { it.id }
        val errors = mutableListOf<FieldError>()
        r.entries.forEachIndexed { i, m ->
            val p = papers[m.examSubjectId]
            if (p == null) { errors += FieldError("entries[$i].examSubjectId", "No such paper in this class"); return@forEachIndexed }
            val max = if (m.examComponentId == null) dec(p.maxMarks) else dec(p.components.firstOrNull { it.id == m.examComponentId }?.maxMarks)
            val mark = m.marksObtained?.takeIf { it.isNotBlank() }
            when {
                m.examComponentId != null && p.components.none { it.id == m.examComponentId } -> errors += FieldError("entries[$i].examComponentId", "No such part")
                mark != null && dec(mark) == null -> errors += FieldError("entries[$i].marksObtained", "Marks must be a number")
                mark != null && max != null && dec(mark)!! > max -> errors += FieldError("entries[$i].marksObtained", "Marks can't be more than ${num(max)}")
                mark != null && dec(mark)!! < BigDecimal.ZERO -> errors += FieldError("entries[$i].marksObtained", "Marks can't be negative")
            }
        }
        if (errors.isNotEmpty()) throw ApiError(HttpStatusCode.UnprocessableEntity, "VALIDATION", errors.first().message, errors)
        store.tx {
            r.entries.forEach { m ->
                val old = store.marksOf(m.examSubjectId).firstOrNull { it.studentId == m.studentId && it.componentId == m.examComponentId }
                val state = m.state ?: if (m.isAbsent) "ABSENT" else "ENTERED"
                val row = ExMarkRow(old?.id ?: store.nextId(), org, m.studentId, m.examSubjectId, m.examComponentId, m.marksObtained?.takeIf { it.isNotBlank() },
                    m.grade, state, m.graceMarks, m.graceReason, m.remark)
                store.exMarks.put(row)
            }
            // Marks typed after a send-back put the paper back to marking.
            r.entries.map { it.examSubjectId }.distinct().mapNotNull { papers[it] }.filter { it.status == "SENT_BACK" }
                .forEach { store.exPapers.put(it.copy(status = "MARKING")) }
        }
        call.respond(ExSaveMarksResult(e.id, c.id, r.entries.size))
    }

    // Review workflow
    get("exams/{id}/review") {
        val s = call.session
        val review = store.reviewJson(store.exExams.require(s.orgId, call.idParam()))
        if (s.can("MANAGE_EXAMS")) return@get call.respond(review)
        // A teacher is shown only the papers they teach.
        val mine = store.exClassSubjects.of(s.orgId).filter { it.teacherId != null && it.teacherId == s.user.employeeId }
        call.respond(review.copy(classes = review.classes.map { c -> c.copy(papers = c.papers.filter { p -> mine.any { it.classId == c.classId && it.subjectId == p.subjectId } }) }.filter { it.papers.isNotEmpty() }))
    }
    post("exams/{id}/classes/{classId}/subjects/{subjectId}/submit") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam())
        val c = store.classOf(org, call.idParam("classId"))
        val p = store.papersOf(e.id, c.id).firstOrNull { it.subjectId == call.idParam("subjectId") } ?: notFound("No such paper")
        val ids = store.sitters(e, c).map { it.first.id }.toSet()
        if (store.isPublished(e.id, c.id)) conflict("This class is already published")
        if (store.enteredCount(p, ids) < ids.size * p.slots().size) conflict("Every child needs a mark before the paper is submitted")
        store.exPapers.put(p.copy(status = "SUBMITTED", submittedAt = nowStamp(), submittedBy = call.session.user.email, sentBackNote = null))
        call.respond(store.reviewJson(e))
    }
    post("exams/{id}/classes/{classId}/subjects/{subjectId}/send-back") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam())
        val c = store.classOf(org, call.idParam("classId"))
        val p = store.papersOf(e.id, c.id).firstOrNull { it.subjectId == call.idParam("subjectId") } ?: notFound("No such paper")
        val r = call.receive<ExSendBack>()
        if (p.status != "SUBMITTED") conflict("Only a submitted paper can be sent back")
        store.exPapers.put(p.copy(status = "SENT_BACK", submittedAt = null, sentBackNote = r.note))
        call.respond(store.reviewJson(e))
    }
    post("exams/{id}/classes/{classId}/publish") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam())
        val c = store.classOf(org, call.idParam("classId"))
        val papers = store.papersOf(e.id, c.id)
        if (papers.isEmpty()) conflict("This class sits no paper of the exam")
        if (papers.any { it.status != "SUBMITTED" }) conflict("Every paper must be submitted before the class is published")
        store.tx { if (!store.isPublished(e.id, c.id)) store.exPublished.insert { ExClassPublishRow(it, org, e.id, c.id, nowStamp()) } }
        call.respond(store.reviewJson(e))
    }
    post("exams/{id}/classes/{classId}/unpublish") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam())
        val c = store.classOf(org, call.idParam("classId"))
        store.tx {
            store.exPublished.all().filter { it.examId == e.id && it.classId == c.id }.forEach { store.exPublished.remove(it.id) }
            if (e.published) store.exExams.put(e.copy(published = false, publishedAt = null))
        }
        call.respond(store.reviewJson(store.exExams.require(org, e.id)))
    }

    // Mark sheets and report cards
    get("students/{id}/exams/{examId}/marksheet") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam("examId"))
        val (st, c, en) = store.studentContext(org, call.idParam(), e.academicYear)
        call.respond(store.sheetFor(e, st, c, en.rollNo).json)
    }
    get("students/{id}/exams/{examId}/marksheet/print") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam("examId"))
        val (st, c, en) = store.studentContext(org, call.idParam(), e.academicYear)
        call.respondText(sheetHtml(store.sheetFor(e, st, c, en.rollNo).json), ContentType.Text.Html)
    }
    get("exams/{id}/classes/{classId}/marksheets/print") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam())
        val c = store.classOf(org, call.idParam("classId"))
        call.respondText(store.exRoster(c).joinToString("\n") { (st, en) -> sheetHtml(store.sheetFor(e, st, c, en.rollNo).json) }, ContentType.Text.Html)
    }
    get("students/{id}/results") {
        val org = call.session.orgId
        val st = store.students.require(org, call.idParam())
        val sheets = store.exExams.of(org).mapNotNull { e ->
            val en = store.enrollmentOf(org, st.id, e.academicYear) ?: return@mapNotNull null
            val c = store.classes[en.classId] ?: return@mapNotNull null
            if (store.papersOf(e.id, c.id).isEmpty() || !store.isPublished(e.id, c.id)) null else store.sheetFor(e, st, c, en.rollNo).json
        }
        val en = store.enrollmentOf(org, st.id, defaultYear())
        call.respond(ExResultsJson(st.id, sheets, en != null && store.currentRun(en.classId, null, en.academicYear) != null))
    }
    get("students/{id}/report-card") {
        val org = call.session.orgId
        val year = call.year()
        val (st, c, en) = store.studentContext(org, call.idParam(), year)
        call.respond(store.cardFor(org, st, c, en, year))
    }
    get("students/{id}/report-card/print") {
        val org = call.session.orgId
        val year = call.year()
        val (st, c, en) = store.studentContext(org, call.idParam(), year)
        call.respondText(cardHtml(store.cardFor(org, st, c, en, year)), ContentType.Text.Html)
    }
    get("classes/{id}/report-cards/print") {
        val org = call.session.orgId
        val year = call.year()
        val c = store.classOf(org, call.idParam())
        call.respondText(store.exRoster(c).joinToString("\n") { (st, en) -> cardHtml(store.cardFor(org, st, c, en, year)) }, ContentType.Text.Html)
    }
    put("students/{id}/report-card/remark") {
        val org = call.session.orgId
        val year = call.year()
        val (st, c, en) = store.studentContext(org, call.idParam(), year)
        val r = call.receive<ExRemark>()
        if (r.remark.length > 500) invalid("remark", "Keep the remark under 500 characters")
        store.tx {
            val old = store.exRemarks.of(org).firstOrNull { it.studentId == st.id && it.academicYear == year }
            if (old == null) store.exRemarks.insert { ExRemarkRow(it, org, st.id, year, r.remark) } else store.exRemarks.put(old.copy(remark = r.remark))
        }
        call.respond(store.cardFor(org, st, c, en, year))
    }

    // Pass rule and other exam settings
    get("exam-settings") { call.respond(store.settingsOf(call.session.orgId)) }
    put("exam-settings") {
        val org = call.session.orgId
        val p = call.receive<ExSettingsPatch>()
        val old = store.settingsOf(org)
        val rule = p.resultRule ?: old.resultRule
        val percent = p.passPercent ?: old.passPercent
        if ((rule == "OVERALL_PERCENT" || rule == "SUBJECTS_AND_OVERALL") && (dec(percent) ?: BigDecimal.ZERO).let { it <= BigDecimal.ZERO || it > BigDecimal(100) }) {
            invalid("passPercent", "Enter a percentage between 1 and 100")
        }
        if ((p.compartmentMax ?: old.compartmentMax) < 0) invalid("compartmentMax", "A compartment limit can't be negative")
        val s = old.copy(
            showRank = p.showRank ?: old.showRank, board = p.board ?: old.board, boardLabel = p.boardLabel ?: old.boardLabel,
            aggregateRule = p.aggregateRule ?: old.aggregateRule, aggregateN = p.aggregateN ?: old.aggregateN,
            aggregateAnchorSubjectId = p.aggregateAnchorSubjectId ?: old.aggregateAnchorSubjectId, resultRule = rule,
            compartmentMax = p.compartmentMax ?: old.compartmentMax, passPercent = percent, cardTemplate = p.cardTemplate ?: old.cardTemplate,
            printPercentage = p.printPercentage ?: old.printPercentage, printCgpa = p.printCgpa ?: old.printCgpa,
        )
        call.respond(store.saveSettings(org, call.qLong("campusId"), s))
    }

    // Final result: the exams' shares of the year
    fun Store.finalJson(org: Long, year: String): ExFinalSetupJson {
        val exams = exExams.of(org).filter { it.academicYear == year && it.supplementsExamId == null }
        val setup = exFinalSetups.of(org).firstOrNull { it.academicYear == year }
        return ExFinalSetupJson(
            year,
            exams.map { e ->
                val classIds = papersOf(e.id).map { it.classId }.toSet()
                ExFinalExamJson(e.id, e.name, e.weightPercent, classIds.size, classIds.count { isPublished(e.id, it) })
            },
            num(exams.mapNotNull { dec(it.weightPercent) }.fold(BigDecimal.ZERO, BigDecimal::add)),
            setup?.resultFormat ?: "MARKS_GRADE", setup?.gradeScaleId, setup?.gradeScaleId?.let { exScales[it]?.name },
        )
    }
    get("final-result") { call.respond(store.finalJson(call.session.orgId, call.year())) }
    put("final-result") {
        val org = call.session.orgId
        val r = call.receive<ExSaveFinal>()
        val year = r.academicYear ?: defaultYear()
        val weights = r.weights.orEmpty()
        weights.forEachIndexed { i, w -> if ((dec(w.weightPercent) ?: BigDecimal(-1)) < BigDecimal.ZERO) invalid("weights[$i].weightPercent", "Enter a share between 0 and 100") }
        val exams = store.exExams.of(org).filter { it.academicYear == year && it.supplementsExamId == null }
        val total = exams.map { e -> dec(weights.firstOrNull { it.examId == e.id }?.weightPercent ?: e.weightPercent) ?: BigDecimal.ZERO }
            .fold(BigDecimal.ZERO, BigDecimal::add)
        if (total > BigDecimal(100)) invalid("weights", "The shares add up to ${num(total)}% — more than 100")
        r.gradeScaleId?.let { store.exScales.require(org, it) }
        store.tx {
            weights.forEach { w -> store.exExams.find(org, w.examId)?.let { store.exExams.put(it.copy(weightPercent = w.weightPercent)) } }
            val old = store.exFinalSetups.of(org).firstOrNull { it.academicYear == year }
            val scale = if (r.clearGradeScale) null else r.gradeScaleId ?: old?.gradeScaleId
            val format = r.resultFormat ?: old?.resultFormat ?: "MARKS_GRADE"
            if (old == null) store.exFinalSetups.insert { ExFinalSetupRow(it, org, year, format, scale) }
            else store.exFinalSetups.put(old.copy(resultFormat = format, gradeScaleId = scale))
        }
        call.respond(store.finalJson(org, year))
    }

    // Result runs: frozen results of a class
    get("result-runs") {
        val examId = call.qLong("examId")
        val classId = call.qLong("classId")
        val year = call.qStr("academicYear")
        call.respond(
            store.exRuns.of(call.session.orgId)
                .filter { (examId == null || it.examId == examId) && (classId == null || it.classId == classId) && (year == null || it.academicYear == year) }
                .sortedByDescending { it.id }.map { store.runJson(it) },
        )
    }
    get("result-runs/preview") {
        val org = call.session.orgId
        val c = store.classOf(org, call.qLong("classId") ?: invalid("classId", "Pick a class"))
        val examId = call.qLong("examId")
        val year = call.year()
        val previous = store.currentRun(c.id, examId, year)
        val now = store.finalStudents(org, c, examId, year)
        call.respond(
            ExPreviewJson(
                c.id, c.name, c.section, examId, examId?.let { store.exExams[it]?.name }, year, previous != null, previous?.finalizedAt,
                now.map { s ->
                    ExPreviewStudent(s.studentId, store.students[s.studentId]?.person?.fullName.orEmpty(),
                        previous?.students?.firstOrNull { it.studentId == s.studentId }?.outcome, s.outcome, s.percentage)
                },
            ),
        )
    }
    get("result-runs/{id}") {
        val r = store.exRuns.require(call.session.orgId, call.idParam())
        call.respond(ExFinalizedJson(store.runJson(r), r.students))
    }
    post("result-runs") {
        val org = call.session.orgId
        val r = call.receive<ExFinalize>()
        val c = store.classOf(org, r.classId)
        r.examId?.let { store.exExams.require(org, it) }
        val year = r.academicYear ?: defaultYear()
        val students = store.finalStudents(org, c, r.examId, year)
        val run = store.tx {
            val previous = store.currentRun(c.id, r.examId, year)
            if (previous != null && r.reason.isNullOrBlank()) invalid("reason", "Say why the result is being finalized again")
            previous?.let { store.exRuns.put(it.copy(isCurrent = false)) }
            store.exRuns.insert { ExRunRow(it, org, year, r.examId, c.id, previous?.id, r.reason, nowStamp(), call.session.user.email, true, students) }
        }
        call.respond(ExFinalizedJson(store.runJson(run), run.students))
    }

    // Re-sit candidates
    get("exams/{id}/candidates") {
        call.respond(store.candidatesJson(store.exExams.require(call.session.orgId, call.idParam()), call.qLong("classId")))
    }
    post("exams/{id}/candidates/seed") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam())
        val r = call.receive<ExSeed>()
        val source = e.supplementsExamId?.let { store.exExams[it] } ?: conflict("This exam is not a re-sit")
        if (store.examStatus(e) == "PUBLISHED") conflict("This exam is published — its candidate list is settled")
        val classIds = r.classId?.let { listOf(it) } ?: store.papersOf(source.id).map { it.classId }.distinct()
        store.tx {
            for (cid in classIds) {
                val c = store.classOf(org, cid)
                for ((st, _) in store.exRoster(c)) {
                    store.papersOf(source.id, cid).map { store.lineFor(it, st.id) }.filter { it.counts && !it.passed }.forEach { l ->
                        if (store.exCandidates.all().none { it.examId == e.id && it.studentId == st.id && it.subjectId == l.paper.subjectId }) {
                            store.exCandidates.insert { ExCandidateRow(it, org, e.id, st.id, l.paper.subjectId, cid) }
                        }
                    }
                }
            }
        }
        call.respond(store.candidatesJson(e, r.classId))
    }
    post("exams/{id}/candidates") {
        val org = call.session.orgId
        val e = store.exExams.require(org, call.idParam())
        val r = call.receive<ExAddCandidate>()
        store.exSubjects.require(org, r.subjectId)
        val en = store.enrollmentOf(org, store.students.require(org, r.studentId).id, e.academicYear) ?: invalid("studentId", "The student is in no class")
        store.tx {
            if (store.exCandidates.all().any { it.examId == e.id && it.studentId == r.studentId && it.subjectId == r.subjectId }) conflict("Already a candidate for that subject")
            store.exCandidates.insert { ExCandidateRow(it, org, e.id, r.studentId, r.subjectId, en.classId) }
        }
        call.respond(store.candidatesJson(e, en.classId))
    }
    delete("exams/{id}/candidates/{candidateId}") {
        val org = call.session.orgId
        store.exExams.require(org, call.idParam())
        store.exCandidates.require(org, call.idParam("candidateId")).let { store.exCandidates.remove(it.id) }
        call.respond(HttpStatusCode.NoContent)
    }

    // Students' own subject choices
    get("classes/{id}/student-subjects") {
        val org = call.session.orgId
        val c = store.classOf(org, call.idParam())
        val year = call.qStr("academicYear") ?: c.academicYear
        val classSubjects = store.classSubjectsJson(org, c.id).map { ExRef(it.subjectId, it.name) }
        call.respond(
            ExClassStudentSubjectsJson(
                c.id, c.name, c.section, year, classSubjects, store.exSubjects.of(org).filter { it.active }.map { ExRef(it.id, it.name) },
                store.exRoster(c).map { (st, en) ->
                    ExStudentSubjectsJson(st.id, en.id, st.admissionNo, en.rollNo, st.person.fullName,
                        store.exStudentSubjects.of(org).firstOrNull { it.studentId == st.id && it.academicYear == year }?.entries.orEmpty())
                },
            ),
        )
    }
    put("students/{id}/subjects") {
        val org = call.session.orgId
        val st = store.students.require(org, call.idParam())
        val r = call.receive<ExSetStudentSubjects>()
        val year = r.academicYear ?: defaultYear()
        val en = store.enrollmentOf(org, st.id, year) ?: invalid("studentId", "The student is in no class")
        val entries = r.entries.mapIndexed { i, x ->
            val s = store.exSubjects.find(org, x.subjectId) ?: invalid("entries[$i].subjectId", "No such subject")
            x.copy(subjectName = s.name)
        }
        store.tx {
            val old = store.exStudentSubjects.of(org).firstOrNull { it.studentId == st.id && it.academicYear == year }
            if (old == null) store.exStudentSubjects.insert { ExStudentSubjectsRow(it, org, st.id, year, entries) } else store.exStudentSubjects.put(old.copy(entries = entries))
        }
        call.respond(ExStudentSubjectsJson(st.id, en.id, st.admissionNo, en.rollNo, st.person.fullName, entries))
    }

    // Assessment components and schemes
    get("component-types") {
        call.respond(store.componentTypesOf(call.session.orgId).map { ExComponentTypeJson(it.id, it.code, it.name, true) })
    }
    get("assessment-schemes") {
        val year = call.qStr("academicYear")
        val activeOnly = call.qBool("activeOnly") == true
        call.respond(store.exSchemes.of(call.session.orgId).filter { (year == null || it.academicYear == year) && (!activeOnly || it.status == "ACTIVE") }.map { store.schemeJson(it) })
    }
    get("assessment-schemes/resolve") {
        val classId = call.qLong("classId")
        val subjectId = call.qLong("subjectId")
        val year = call.year()
        val active = store.exSchemes.of(call.session.orgId).filter { it.status == "ACTIVE" && it.academicYear == year }
        val hit = listOf(
            "CLASS_SUBJECT" to active.firstOrNull { it.classId != null && it.classId == classId && it.subjectId != null && it.subjectId == subjectId },
            "SUBJECT" to active.firstOrNull { it.classId == null && it.subjectId != null && it.subjectId == subjectId },
            "CLASS" to active.firstOrNull { it.classId != null && it.classId == classId && it.subjectId == null },
            "CAMPUS" to active.firstOrNull { it.classId == null && it.subjectId == null },
        ).firstOrNull { it.second != null }
        call.respond(ExResolvedJson(hit?.second?.let { store.schemeJson(it) }, hit?.first))
    }
    post("assessment-schemes") {
        val org = call.session.orgId
        val r = call.receive<ExSaveScheme>()
        val row = store.exSchemes.put(store.schemeRow(store.nextId(), org, r))
        call.respond(store.schemeJson(row))
    }
    put("assessment-schemes/{id}") {
        val org = call.session.orgId
        val old = store.exSchemes.require(org, call.idParam())
        call.respond(store.schemeJson(store.exSchemes.put(store.schemeRow(old.id, org, call.receive<ExSaveScheme>()))))
    }
    delete("assessment-schemes/{id}") {
        store.exSchemes.require(call.session.orgId, call.idParam()).let { store.exSchemes.remove(it.id) }
        call.respond(HttpStatusCode.NoContent)
    }

    // Board presets
    get("board-presets") { call.respond(PRESETS) }
    post("board-presets/{code}/apply") {
        val org = call.session.orgId
        val preset = PRESETS.firstOrNull { it.code == call.parameters["code"] } ?: notFound("No such board")
        val r = call.receive<ExApplyPreset>()
        val campus = r.campusId ?: call.session.campusId
        val created = mutableListOf<String>()
        val skipped = mutableListOf<String>()
        store.tx {
            preset.subjects.forEach { name ->
                if (store.exSubjects.of(org).any { it.name.equals(name, true) }) skipped += name
                else {
                    store.exSubjects.insert { ExSubjectRow(it, org, campus, name, null, store.exSubjects.of(org).size, true, false, "CORE", null, true) }
                    created += name
                }
            }
            preset.scales.forEach { name ->
                if (store.exScales.of(org).any { it.name == name }) skipped += name
                else {
                    val first = store.exScales.of(org).none { it.usage == "SCHOLASTIC" }
                    store.exScales.insert { ExScaleRow(it, org, campus, name, "SCHOLASTIC", first, if (preset.code == "CBSE") cbseBands() else letterBands()) }
                    created += name
                }
            }
            preset.templates.forEach { name ->
                if (store.exSchemes.of(org).any { it.name == name && it.academicYear == defaultYear() }) skipped += name
                else {
                    val types = store.componentTypesOf(org)
                    // "Theory + internal": one part per component type it names, theory 80 and the other 20.
                    val parts = name.split(" + ").zip(listOf("80", "20")).map { (part, max) ->
                        val t = types.first { it.code.equals(part, true) }
                        ExSchemeComponentInput(t.id, t.code, t.name, max)
                    }
                    store.exSchemes.put(store.schemeRow(store.nextId(), org, ExSaveScheme(name, totalMarks = "100", passMarks = "33", status = "ACTIVE", components = parts, campusId = campus)))
                    created += name
                }
            }
            preset.exams.forEach { name ->
                if (store.exExams.of(org).any { it.name == name && it.academicYear == defaultYear() }) skipped += name
                else {
                    store.exExams.insert { ExExamRow(it, org, campus, defaultYear(), name, "TERM", null, null, false, null, null, null, null, "MARKS_GRADE", null) }
                    created += name
                }
            }
        }
        val settings = store.saveSettings(
            org, campus,
            store.settingsOf(org).copy(
                board = preset.code, boardLabel = preset.label,
                resultRule = if (preset.code == "CBSE") "ALL_SUBJECTS" else "OVERALL_PERCENT",
                passPercent = if (preset.code == "CBSE") store.settingsOf(org).passPercent else "33",
            ),
        )
        call.respond(ExApplyPresetResult(preset.code, created, skipped, settings))
    }
}

package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.AssessmentSchemeDto
import online.renlenex.app.data.remote.dto.BoardPresetDto
import online.renlenex.app.data.remote.dto.ClassGradeScalesDto
import online.renlenex.app.data.remote.dto.ClassStudentSubjectsDto
import online.renlenex.app.data.remote.dto.ClassSubjectDto
import online.renlenex.app.data.remote.dto.ExamCandidatesDto
import online.renlenex.app.data.remote.dto.ExamComponentDto
import online.renlenex.app.data.remote.dto.ExamDto
import online.renlenex.app.data.remote.dto.ExamPaperDto
import online.renlenex.app.data.remote.dto.ExamReviewDto
import online.renlenex.app.data.remote.dto.ExamSettingDto
import online.renlenex.app.data.remote.dto.ExamSubjectsDto
import online.renlenex.app.data.remote.dto.FinalResultSetupDto
import online.renlenex.app.data.remote.dto.FinalizePreviewDto
import online.renlenex.app.data.remote.dto.FinalizedResultDto
import online.renlenex.app.data.remote.dto.GradeBandInputDto
import online.renlenex.app.data.remote.dto.GradeScaleDto
import online.renlenex.app.data.remote.dto.MarkSheetComponentDto
import online.renlenex.app.data.remote.dto.MarkSheetDto
import online.renlenex.app.data.remote.dto.MarksRosterDto
import online.renlenex.app.data.remote.dto.ReportCardDto
import online.renlenex.app.data.remote.dto.ResultRunDto
import online.renlenex.app.data.remote.dto.StudentSubjectsDto
import online.renlenex.app.data.remote.dto.SubjectClassDto
import online.renlenex.app.data.remote.dto.SubjectDto
import online.renlenex.app.domain.model.AssessmentScheme
import online.renlenex.app.domain.model.BoardPreset
import online.renlenex.app.domain.model.ClassGradeScales
import online.renlenex.app.domain.model.ClassStudentSubjects
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.model.Exam
import online.renlenex.app.domain.model.ExamCandidate
import online.renlenex.app.domain.model.ExamCandidates
import online.renlenex.app.domain.model.ExamComponent
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.model.ExamPapers
import online.renlenex.app.domain.model.ExamReview
import online.renlenex.app.domain.model.ExamSettings
import online.renlenex.app.domain.model.ExamStatus
import online.renlenex.app.domain.model.FinalResultExam
import online.renlenex.app.domain.model.FinalResultSetup
import online.renlenex.app.domain.model.FinalizePreview
import online.renlenex.app.domain.model.FinalizePreviewStudent
import online.renlenex.app.domain.model.FinalizedResult
import online.renlenex.app.domain.model.FinalizedStudent
import online.renlenex.app.domain.model.FinalizedSubject
import online.renlenex.app.domain.model.GradeBand
import online.renlenex.app.domain.model.GradeScale
import online.renlenex.app.domain.model.MarkComponent
import online.renlenex.app.domain.model.MarkSheet
import online.renlenex.app.domain.model.MarkSheetLine
import online.renlenex.app.domain.model.MarksRoster
import online.renlenex.app.domain.model.MarksRosterEntry
import online.renlenex.app.domain.model.ReportCard
import online.renlenex.app.domain.model.ReportCardCoScholastic
import online.renlenex.app.domain.model.ReportCardExam
import online.renlenex.app.domain.model.ReportCardSubject
import online.renlenex.app.domain.model.ReportCardSubjectMark
import online.renlenex.app.domain.model.ResultRun
import online.renlenex.app.domain.model.ReviewClass
import online.renlenex.app.domain.model.ReviewPaper
import online.renlenex.app.domain.model.SchemeComponent
import online.renlenex.app.domain.model.StudentMark
import online.renlenex.app.domain.model.StudentSubjectEntry
import online.renlenex.app.domain.model.StudentSubjects
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.domain.model.SubjectClass
import online.renlenex.app.domain.model.SubjectRef

// ── DTO → domain mapping ──────────
private fun SubjectDto.toDomain() = Subject(id, name, code, displayOrder, active, gradedOnly, role, subjectGroup, countsInAggregate, classIds)
private fun ExamComponentDto.toDomain() = ExamComponent(id, code, name, maxMarks, minPassMarks, displayOrder)
/**
 * The DTO's componentId fills the first slot of MarkComponent, which is positional like the exam
 * component mapper above.
 */
private fun MarkSheetComponentDto.toDomain() = MarkComponent(componentId, code, name, maxMarks, marksObtained, isAbsent, state)

/**
 * Components are mapped inline with named arguments, so the field order in SchemeComponent does
 * not matter here.
 */
private fun AssessmentSchemeDto.toDomain() = AssessmentScheme(
    id = id, academicYear = academicYear, classId = classId, className = className,
    subjectId = subjectId, subjectName = subjectName, name = name,
    totalMarks = totalMarks, passMarks = passMarks, resultRule = resultRule, status = status,
    scopeLabel = scopeLabel,
    components = components.map {
        SchemeComponent(
            id = it.id,
            componentTypeId = it.componentTypeId,
            componentTypeCode = it.componentTypeCode,
            code = it.code,
            name = it.name,
            maxMarks = it.maxMarks,
            minPassMarks = it.minPassMarks,
            displayOrder = it.displayOrder
        )
    }
)

/**
 * The preset lists are handed over as they arrive, with no per-element mapping.
 */
private fun BoardPresetDto.toDomain() = BoardPreset(
    code = code, label = label, detail = detail,
    subjects = subjects, scales = scales, templates = templates, exams = exams, rules = rules
)

private fun ClassGradeScalesDto.toDomain() = ClassGradeScales(
    classId = classId, className = className, section = section,
    scholasticScaleId = scholasticScaleId, scholasticScaleName = scholasticScaleName,
    coScholasticScaleId = coScholasticScaleId, coScholasticScaleName = coScholasticScaleName
)

private fun ExamSettingDto.toDomain() = ExamSettings(
    showRank = showRank, board = board, boardLabel = boardLabel,
    aggregateRule = aggregateRule, aggregateN = aggregateN,
    aggregateAnchorSubjectId = aggregateAnchorSubjectId,
    resultRule = resultRule, compartmentMax = compartmentMax, passPercent = passPercent,
    cardTemplate = cardTemplate, printPercentage = printPercentage, printCgpa = printCgpa
)

private fun ClassSubjectDto.toDomain() = ClassSubject(subjectId, name, code, teacherId, teacherName)

/**
 * Bands are built positionally. The percent bounds go second and third, and toInput below sends
 * from and to back in those same slots. If GradeBand's parameters of the same type are reordered,
 * the bounds swap without a compile error.
 */
private fun GradeScaleDto.toDomain() = GradeScale(id, name, scaleUsage, isDefault, bands.map { GradeBand(it.grade, it.minPercent, it.maxPercent, it.gradePoint) })

/**
 * This is the reverse of the band mapping above, used to send bands back. The argument order
 * grade, from, to, gradePoint must match GradeBandInputDto's constructor.
 */
private fun GradeBand.toInput() = GradeBandInputDto(grade, from, to, gradePoint)

/**
 * Only the exact, case-sensitive string "PUBLISHED" yields PUBLISHED. Any other value, including
 * an unknown status, falls back to DRAFT. The same rule is repeated in the roster, candidates and
 * mark sheet mappers, so any change must be made in all four places.
 */
private fun ExamDto.toDomain() = Exam(
    id, name, academicYear, examType, startsOn, endsOn,
    if (status == "PUBLISHED") ExamStatus.PUBLISHED else ExamStatus.DRAFT, weightPercent,
    supplementsExamId, supplementsExamName, replacementRule, publishedAt,
    classCount, marksEntered, marksExpected,
    resultFormat, gradeScaleId, gradeScaleName, publishedClasses, papers, papersSubmitted
)

private fun ExamPaperDto.toDomain() = ExamPaper(
    id, subjectId, subjectName, maxMarks, passMarks, examDate, gradedOnly,
    components = components.map { it.toDomain() },
    reviewStatus = reviewStatus, submittedAt = submittedAt, sentBackNote = sentBackNote
)

private fun ExamSubjectsDto.toDomain() = ExamPapers(examId, examName, classId, className, section, subjects.map { it.toDomain() })

/**
 * The DTO's entries become rows, and each entry's marks become cells. StudentMark takes ten
 * positional arguments, so their order must track its constructor exactly.
 */
private fun MarksRosterDto.toDomain() = MarksRoster(
    examId = examId, examName = examName,
    examStatus = if (status == "PUBLISHED") ExamStatus.PUBLISHED else ExamStatus.DRAFT,
    classId = classId, className = className, section = section,
    subjects = subjects.map { it.toDomain() },
    rows = entries.map { e ->
        MarksRosterEntry(
            studentId = e.studentId, admissionNo = e.admissionNo, rollNo = e.rollNo,
            firstName = e.firstName, lastName = e.lastName, photoUrl = e.photoUrl,
            cells = e.marks.map { StudentMark(it.examSubjectId, it.subjectId, it.examComponentId, it.marksObtained, it.grade, it.state, it.isAbsent, it.graceMarks, it.graceReason, it.previousMarks) }
        )
    },
    entered = entered, total = total,
    supplementsExamName = supplementsExamName, replacementRule = replacementRule,
    classSize = classSize, classPublished = classPublished, resultFormat = resultFormat
)

/**
 * Candidates are built positionally. The status uses the same PUBLISHED-or-DRAFT fallback as the
 * exam mapper.
 */
private fun ExamCandidatesDto.toDomain() = ExamCandidates(
    examId, examName, supplementsExamId, supplementsExamName, replacementRule,
    if (status == "PUBLISHED") ExamStatus.PUBLISHED else ExamStatus.DRAFT, sourceFinalizedAt,
    candidates.map { c ->
        ExamCandidate(c.id, c.studentId, c.studentName, c.admissionNo, c.rollNo,
            c.classId, c.className, c.section, c.subjectId, c.subjectName,
            c.previousMarks, c.previousMax, c.passMarks, c.marked)
    }
)

/**
 * This mapper is internal rather than private, so other files in the module can turn a mark sheet
 * DTO into the domain model. A function with private top-level visibility is only visible in this
 * file.
 */
internal fun MarkSheetDto.toMarkSheet() = MarkSheet(
    examId, examName, academicYear,
    if (status == "PUBLISHED") ExamStatus.PUBLISHED else ExamStatus.DRAFT,
    studentId, studentName, className, section, rollNo,
    subjects.map { s -> MarkSheetLine(s.subjectId, s.subjectName, s.maxMarks, s.passMarks, s.marksObtained, s.isAbsent, s.state, s.graceMarks, s.graceReason, s.grade, s.result, s.components.map { it.toDomain() }) },
    totalMarks, totalMaxMarks, percentage, grade, result, resultFormat, passFailShown
)

/**
 * This one is also internal for the same reason. Exams, subjects and co-scholastic rows are
 * flattened into separate domain types here, and the remaining summary fields pass through
 * unchanged.
 */
internal fun ReportCardDto.toReportCard() = ReportCard(
    studentId, studentName, admissionNo, rollNo, className, section, academicYear,
    exams = exams.map { ReportCardExam(it.examId, it.name, it.weightPercent, it.percentage) },
    subjects = subjects.map { s ->
        ReportCardSubject(
            s.subjectId, s.name,
            perExam = s.perExam.map { m -> ReportCardSubjectMark(m.examId, m.marksObtained, m.maxMarks, m.isAbsent, m.components.map { it.toDomain() }) },
            percentage = s.percentage, grade = s.grade, result = s.result,
            subjectGroup = s.subjectGroup, countedInAggregate = s.countedInAggregate, resatIn = s.resatIn
        )
    },
    coScholastic = coScholastic.map { ReportCardCoScholastic(it.subjectId, it.name, it.grade) },
    percentage = percentage, grade = grade, result = result, cgpa = cgpa,
    percentageShown = percentageShown, aggregateNote = aggregateNote,
    rank = rank, classSize = classSize, attendancePercent = attendancePercent, remark = remark, resultFormat = resultFormat, weightTotal = weightTotal, complete = complete,
    passFailShown = passFailShown
)

/**
 * All thirteen fields are passed by position. Adding or reordering a ResultRun parameter shifts
 * every later value.
 */
private fun ResultRunDto.toDomain() = ResultRun(id, academicYear, examId, examName, classId, className, studentCount, supersedesId, reason, finalizedAt, finalizedBy, isCurrent, snapshot)

/**
 * The embedded run reuses the ResultRunDto mapper above, so a run reads the same whether it is
 * fetched alone or inside a finalized result.
 */
private fun FinalizedResultDto.toDomain() = FinalizedResult(
    run = run.toDomain(),
    students = students.map { s ->
        FinalizedStudent(
            s.studentId, s.admissionNo, s.totalMarks, s.maxMarks, s.percentage, s.grade,
            s.cgpa, s.outcome, s.classRank,
            subjects = s.subjects.map { sub -> FinalizedSubject(sub.subjectId, sub.name, sub.obtained, sub.maxMarks, sub.percentage, sub.grade, sub.state, sub.passed, sub.counted) }
        )
    }
)

/**
 * Class subjects and the catalog are both reduced to id and name. Any other fields on their DTOs
 * are not carried into SubjectRef.
 */
private fun ClassStudentSubjectsDto.toDomain() = ClassStudentSubjects(
    classId, className, section, academicYear,
    classSubjects = classSubjects.map { SubjectRef(it.id, it.name) },
    catalog = catalog.map { SubjectRef(it.id, it.name) },
    students = students.map { it.toDomain() }
)

private fun StudentSubjectsDto.toDomain() = StudentSubjects(
    studentId, enrollmentId, admissionNo, rollNo, name,
    entries = entries.map { StudentSubjectEntry(it.subjectId, it.subjectName, it.kind, it.note) }
)

private fun FinalizePreviewDto.toDomain() = FinalizePreview(
    classId, className, section, examName, academicYear,
    isCorrection, previousFinalizedAt,
    students = students.map { s ->
        FinalizePreviewStudent(s.studentId, s.studentName, s.before, s.after, s.percentage)
    }
)

private fun SubjectClassDto.toDomain() = SubjectClass(classId, className, section, teacherId, teacherName)

/**
 * Papers are nested inside each class, and each paper keeps its own review status and sent-back
 * note alongside the class-level status.
 */
private fun ExamReviewDto.toDomain() = ExamReview(
    examId = examId, examName = examName, academicYear = academicYear,
    resultFormat = resultFormat, weightPercent = weightPercent,
    classes = classes.map { c ->
        ReviewClass(c.classId, c.className, c.section, c.status, c.publishedAt,
            papers = c.papers.map { p ->
                ReviewPaper(p.paperId, p.subjectId, p.subjectName, p.maxMarks, p.passMarks,
                    p.status, p.entered, p.expected, p.submittedAt, p.submittedBy, p.sentBackNote, p.teacherName)
            })
    }
)

private fun FinalResultSetupDto.toDomain() = FinalResultSetup(
    academicYear,
    exams.map { FinalResultExam(it.examId, it.name, it.weightPercent, it.classCount, it.publishedClasses) },
    totalWeight, resultFormat, gradeScaleId, gradeScaleName
)

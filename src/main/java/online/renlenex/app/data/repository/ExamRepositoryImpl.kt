/*
 * Adapts the remote exams API to the domain ExamRepository without keeping any state beyond the
 * api handle. Each override turns domain values into request DTOs, calls the API, and maps the
 * response DTO back through the extension functions at the end of the file. Every override runs
 * inside call, so callers receive AppResult values rather than exceptions, while coroutine
 * cancellation still propagates. Several writes share one endpoint: setExamWeight and
 * setReplacementRule both go through updateExam, and saveAssessmentScheme picks create or update
 * by whether an id is present. Only toMarkSheet and toReportCard are internal, so they can be
 * reused elsewhere in the module; every other mapper is private.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.ExamsApi
import online.renlenex.app.data.remote.dto.AddCandidateRequestDto
import online.renlenex.app.data.remote.dto.ApplyBoardPresetRequestDto
import online.renlenex.app.data.remote.dto.ApplyTemplateRequestDto
import online.renlenex.app.data.remote.dto.AssessmentSchemeDto
import online.renlenex.app.data.remote.dto.BoardPresetDto
import online.renlenex.app.data.remote.dto.ClassGradeScalesDto
import online.renlenex.app.data.remote.dto.ClassStudentSubjectsDto
import online.renlenex.app.data.remote.dto.ClassSubjectDto
import online.renlenex.app.data.remote.dto.ClassSubjectInputDto
import online.renlenex.app.data.remote.dto.CreateExamRequestDto
import online.renlenex.app.data.remote.dto.CreateSubjectRequestDto
import online.renlenex.app.data.remote.dto.ExamCandidatesDto
import online.renlenex.app.data.remote.dto.ExamComponentDto
import online.renlenex.app.data.remote.dto.ExamComponentInputDto
import online.renlenex.app.data.remote.dto.ExamDto
import online.renlenex.app.data.remote.dto.ExamPaperDto
import online.renlenex.app.data.remote.dto.ExamPaperInputDto
import online.renlenex.app.data.remote.dto.ExamReviewDto
import online.renlenex.app.data.remote.dto.ExamSettingDto
import online.renlenex.app.data.remote.dto.ExamSubjectsDto
import online.renlenex.app.data.remote.dto.ExamWeightInputDto
import online.renlenex.app.data.remote.dto.FinalResultSetupDto
import online.renlenex.app.data.remote.dto.FinalizePreviewDto
import online.renlenex.app.data.remote.dto.FinalizeResultRequestDto
import online.renlenex.app.data.remote.dto.FinalizedResultDto
import online.renlenex.app.data.remote.dto.GradeBandInputDto
import online.renlenex.app.data.remote.dto.GradeScaleDto
import online.renlenex.app.data.remote.dto.MarkInputDto
import online.renlenex.app.data.remote.dto.MarkSheetComponentDto
import online.renlenex.app.data.remote.dto.MarkSheetDto
import online.renlenex.app.data.remote.dto.MarksRosterDto
import online.renlenex.app.data.remote.dto.ReportCardDto
import online.renlenex.app.data.remote.dto.ResultRunDto
import online.renlenex.app.data.remote.dto.SaveAssessmentSchemeRequestDto
import online.renlenex.app.data.remote.dto.SaveExamSettingRequestDto
import online.renlenex.app.data.remote.dto.SaveFinalResultRequestDto
import online.renlenex.app.data.remote.dto.SaveGradeScaleRequestDto
import online.renlenex.app.data.remote.dto.SaveMarksRequestDto
import online.renlenex.app.data.remote.dto.SaveRemarkRequestDto
import online.renlenex.app.data.remote.dto.SchemeComponentInputDto
import online.renlenex.app.data.remote.dto.SeedCandidatesRequestDto
import online.renlenex.app.data.remote.dto.SendBackRequestDto
import online.renlenex.app.data.remote.dto.SetClassGradeScalesRequestDto
import online.renlenex.app.data.remote.dto.SetClassSubjectsRequestDto
import online.renlenex.app.data.remote.dto.SetExamComponentsRequestDto
import online.renlenex.app.data.remote.dto.SetExamSubjectsRequestDto
import online.renlenex.app.data.remote.dto.SetStudentSubjectsRequestDto
import online.renlenex.app.data.remote.dto.SetSubjectClassesRequestDto
import online.renlenex.app.data.remote.dto.StudentSubjectEntryDto
import online.renlenex.app.data.remote.dto.StudentSubjectsDto
import online.renlenex.app.data.remote.dto.SubjectClassDto
import online.renlenex.app.data.remote.dto.SubjectClassInputDto
import online.renlenex.app.data.remote.dto.SubjectDto
import online.renlenex.app.data.remote.dto.UpdateExamRequestDto
import online.renlenex.app.data.remote.dto.UpdateSubjectRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AssessmentScheme
import online.renlenex.app.domain.model.BoardPreset
import online.renlenex.app.domain.model.BoardPresetApplied
import online.renlenex.app.domain.model.ClassGradeScales
import online.renlenex.app.domain.model.ClassStudentSubjects
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.model.ComponentType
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
import online.renlenex.app.domain.model.MarkEntry
import online.renlenex.app.domain.model.MarkSheet
import online.renlenex.app.domain.model.MarkSheetLine
import online.renlenex.app.domain.model.MarksRoster
import online.renlenex.app.domain.model.MarksRosterEntry
import online.renlenex.app.domain.model.ReportCard
import online.renlenex.app.domain.model.ReportCardCoScholastic
import online.renlenex.app.domain.model.ReportCardExam
import online.renlenex.app.domain.model.ReportCardSubject
import online.renlenex.app.domain.model.ReportCardSubjectMark
import online.renlenex.app.domain.model.ResolvedScheme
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
import online.renlenex.app.domain.model.TemplateApplied
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.ExamSettingsPatch

/**
 * [ExamRepository] over [ExamsApi]. Every call runs in [call], which turns failures other than
 * cancellation into [AppResult.Failure].
 */
class ExamRepositoryImpl(private val api: ExamsApi) : ExamRepository {

    override suspend fun subjects(campusId: Long?, activeOnly: Boolean): AppResult<List<Subject>> =
        call { api.subjects(campusId, activeOnly).map { it.toDomain() } }

    /**
     * Named arguments route group into subjectGroup and move campusId to the end of the DTO, so
     * the parameter order here does not need to match the DTO's field order.
     */
    override suspend fun createSubject(
        name: String, code: String?, campusId: Long?, gradedOnly: Boolean,
        role: String?, group: String?, countsInAggregate: Boolean,
    ): AppResult<Subject> = call {
        api.createSubject(
            CreateSubjectRequestDto(
                name = name, code = code, gradedOnly = gradedOnly, role = role,
                subjectGroup = group, countsInAggregate = countsInAggregate, campusId = campusId,
            ),
        ).toDomain()
    }

    /**
     * Each nullable argument is copied into the request unchanged, with order sent as displayOrder
     * and group as subjectGroup; the returned Subject comes from the server's response, not from
     * these arguments.
     */
    override suspend fun updateSubject(
        id: Long, name: String?, code: String?, active: Boolean?, order: Int?,
        gradedOnly: Boolean?, role: String?, group: String?, countsInAggregate: Boolean?,
    ): AppResult<Subject> = call {
        api.updateSubject(
            id,
            UpdateSubjectRequestDto(
                name = name, code = code, active = active, displayOrder = order, gradedOnly = gradedOnly,
                role = role, subjectGroup = group, countsInAggregate = countsInAggregate,
            ),
        ).toDomain()
    }

    /**
     * The API call returns Unit, so success carries no data and callers must reload subjects to
     * see the change.
     */
    override suspend fun deleteSubject(id: Long): AppResult<Unit> = call { api.deleteSubject(id) }

    override suspend fun subjectClasses(subjectId: Long): AppResult<List<SubjectClass>> =
        call { api.subjectClasses(subjectId).map { it.toDomain() } }

    /**
     * Only classId and teacherId of each SubjectClass are sent; className, section and teacherName
     * are dropped, and the returned list is rebuilt from the response.
     */
    override suspend fun setSubjectClasses(subjectId: Long, classes: List<SubjectClass>): AppResult<List<SubjectClass>> =
        call {
            api.setSubjectClasses(
                subjectId,
                SetSubjectClassesRequestDto(classes.map { SubjectClassInputDto(it.classId, it.teacherId) }),
            ).map { it.toDomain() }
        }

    override suspend fun classSubjects(classId: Long): AppResult<List<ClassSubject>> =
        call { api.classSubjects(classId).map { it.toDomain() } }

    /**
     * Mirrors setSubjectClasses from the class side: only subjectId and teacherId leave the
     * device, and the names in the result come back from the server.
     */
    override suspend fun setClassSubjects(classId: Long, subjects: List<ClassSubject>): AppResult<List<ClassSubject>> =
        call {
            api.setClassSubjects(
                classId,
                SetClassSubjectsRequestDto(subjects.map { ClassSubjectInputDto(it.subjectId, it.teacherId) }),
            ).map { it.toDomain() }
        }

    override suspend fun gradeScales(campusId: Long?, usage: String?): AppResult<List<GradeScale>> =
        call { api.gradeScales(campusId, usage).map { it.toDomain() } }

    /**
     * usage is sent as scaleUsage, and each band passes through GradeBand.toInput.
     */
    override suspend fun createGradeScale(
        name: String, bands: List<GradeBand>, campusId: Long?, usage: String?,
    ): AppResult<GradeScale> = call {
        api.createGradeScale(
            SaveGradeScaleRequestDto(name = name, scaleUsage = usage, bands = bands.map { it.toInput() }, campusId = campusId),
        ).toDomain()
    }

    /**
     * The request is built without scaleUsage or campusId, so those fields take the DTO's
     * defaults; only name and bands are taken from the arguments.
     */
    override suspend fun updateGradeScale(id: Long, name: String, bands: List<GradeBand>): AppResult<GradeScale> = call {
        api.updateGradeScale(id, SaveGradeScaleRequestDto(name = name, bands = bands.map { it.toInput() })).toDomain()
    }

    override suspend fun classGradeScales(classId: Long): AppResult<ClassGradeScales> =
        call { api.classGradeScales(classId).toDomain() }

    /**
     * Both scale ids are passed positionally into SetClassGradeScalesRequestDto, scholastic first
     * and then co-scholastic, so swapping the arguments would swap the scales on the server.
     */
    override suspend fun setClassGradeScales(
        classId: Long, scholasticScaleId: Long?, coScholasticScaleId: Long?,
    ): AppResult<ClassGradeScales> = call {
        api.setClassGradeScales(classId, SetClassGradeScalesRequestDto(scholasticScaleId, coScholasticScaleId)).toDomain()
    }

    /**
     * campusId and academicYear are forwarded as filters; either may be null.
     */
    override suspend fun exams(campusId: Long?, academicYear: String?): AppResult<List<Exam>> =
        call { api.exams(campusId, academicYear).map { it.toDomain() } }

    override suspend fun exam(examId: Long): AppResult<Exam> = call { api.exam(examId).toDomain() }

    /**
     * type is sent as examType; the other ten values go into fields of the same name.
     */
    override suspend fun createExam(
        name: String, type: String, academicYear: String?, weightPercent: String?,
        startsOn: String?, endsOn: String?, campusId: Long?, supplementsExamId: Long?,
        replacementRule: String?, resultFormat: String?, gradeScaleId: Long?,
    ): AppResult<Exam> = call {
        api.createExam(
            CreateExamRequestDto(
                name = name, examType = type, academicYear = academicYear, weightPercent = weightPercent,
                startsOn = startsOn, endsOn = endsOn, campusId = campusId, supplementsExamId = supplementsExamId,
                replacementRule = replacementRule, resultFormat = resultFormat, gradeScaleId = gradeScaleId,
            ),
        ).toDomain()
    }

    /**
     * A null gradeScaleId is sent the same way as any unset field, so clearing a scale depends on
     * the separate clearGradeScale flag carried alongside it.
     */
    override suspend fun updateExamSetup(
        examId: Long, name: String?, weightPercent: String?, resultFormat: String?,
        gradeScaleId: Long?, clearGradeScale: Boolean,
    ): AppResult<Exam> = call {
        api.updateExam(
            examId,
            UpdateExamRequestDto(
                name = name, weightPercent = weightPercent, resultFormat = resultFormat,
                gradeScaleId = gradeScaleId, clearGradeScale = clearGradeScale,
            ),
        ).toDomain()
    }

    /**
     * Reuses updateExam with only weightPercent named, so every other request field keeps the
     * DTO's default.
     */
    override suspend fun setExamWeight(examId: Long, weightPercent: String?): AppResult<Exam> =
        call { api.updateExam(examId, UpdateExamRequestDto(weightPercent = weightPercent)).toDomain() }

    /**
     * Like setExamWeight, this sends a request with one named field, here replacementRule.
     */
    override suspend fun setReplacementRule(examId: Long, rule: String): AppResult<Exam> =
        call { api.updateExam(examId, UpdateExamRequestDto(replacementRule = rule)).toDomain() }

    override suspend fun candidates(examId: Long, classId: Long?): AppResult<ExamCandidates> =
        call { api.candidates(examId, classId).toDomain() }

    /**
     * The optional classId goes in the request body here, whereas candidates passes it as a direct
     * API argument.
     */
    override suspend fun seedCandidates(examId: Long, classId: Long?): AppResult<ExamCandidates> =
        call { api.seedCandidates(examId, SeedCandidatesRequestDto(classId)).toDomain() }

    /**
     * Returns the whole refreshed candidate set, while removeCandidate below returns only Unit.
     */
    override suspend fun addCandidate(examId: Long, studentId: Long, subjectId: Long): AppResult<ExamCandidates> =
        call { api.addCandidate(examId, AddCandidateRequestDto(studentId, subjectId)).toDomain() }

    override suspend fun removeCandidate(examId: Long, candidateId: Long): AppResult<Unit> =
        call { api.removeCandidate(examId, candidateId) }

    override suspend fun deleteExam(examId: Long): AppResult<Unit> = call { api.deleteExam(examId) }

    /**
     * publish and unpublish each return the updated Exam, so its status comes from the server
     * rather than being flipped locally.
     */
    override suspend fun publish(examId: Long): AppResult<Exam> = call { api.publish(examId).toDomain() }

    override suspend fun unpublish(examId: Long): AppResult<Exam> = call { api.unpublish(examId).toDomain() }

    /**
     * Loads the papers of one class within an exam; classId is required here, unlike in
     * candidates.
     */
    override suspend fun papers(examId: Long, classId: Long): AppResult<ExamPapers> =
        call { api.papers(examId, classId).toDomain() }

    /**
     * Sends the full paper list for the class in one request.
     */
    override suspend fun setPapers(examId: Long, classId: Long, papers: List<ExamPaper>): AppResult<ExamPapers> = call {
        api.setPapers(
            examId, classId,
            SetExamSubjectsRequestDto(
                papers.map {
                    // Only the editable fields are copied; the paper id, subjectName, gradedOnly
                    // and the review fields are not sent, and each component goes through
                    // ExamComponent.toInput.
                    ExamPaperInputDto(
                        subjectId = it.subjectId, maxMarks = it.maxMarks, passMarks = it.passMarks,
                        examDate = it.examDate, components = it.components.map { c -> c.toInput() },
                        schemeId = it.schemeId,
                    )
                },
            ),
        ).toDomain()
    }

    /**
     * Replaces the components of one subject's paper and returns the whole ExamPapers for the
     * class, not just that paper.
     */
    override suspend fun setComponents(
        examId: Long, classId: Long, subjectId: Long, components: List<ExamComponent>,
    ): AppResult<ExamPapers> = call {
        api.setComponents(examId, classId, subjectId, SetExamComponentsRequestDto(components.map { it.toInput() })).toDomain()
    }

    override suspend fun applyScheme(
        examId: Long, schemeId: Long, classIds: List<Long>, subjectIds: List<Long>,
    ): AppResult<TemplateApplied> = call {
        // Calls the applyTemplate endpoint and keeps only papersChanged and skipped from its
        // response.
        api.applyTemplate(examId, ApplyTemplateRequestDto(schemeId = schemeId, classIds = classIds, subjectIds = subjectIds))
            .let { TemplateApplied(it.papersChanged, it.skipped) }
    }

    /**
     * Maps inline into ComponentType from id, code, name and seeded, since no separate mapper
     * exists for this DTO.
     */
    override suspend fun componentTypes(campusId: Long?): AppResult<List<ComponentType>> =
        call { api.componentTypes(campusId).map { ComponentType(it.id, it.code, it.name, it.seeded) } }

    override suspend fun assessmentSchemes(
        campusId: Long?, academicYear: String?, activeOnly: Boolean,
    ): AppResult<List<AssessmentScheme>> =
        call { api.assessmentSchemes(campusId, academicYear, activeOnly).map { it.toDomain() } }

    override suspend fun resolveScheme(
        campusId: Long?, classId: Long?, subjectId: Long?, academicYear: String?,
    ): AppResult<ResolvedScheme> = call {
        // The response's scheme may be null, in which case ResolvedScheme carries null together
        // with matchedBy instead of the call failing.
        api.resolveScheme(campusId, classId, subjectId, academicYear).let { ResolvedScheme(it.scheme?.toDomain(), it.matchedBy) }
    }

    /** A null [id] creates the scheme; otherwise the scheme with that id is replaced. */
    override suspend fun saveAssessmentScheme(id: Long?, scheme: AssessmentScheme, campusId: Long?): AppResult<AssessmentScheme> =
        call {
            // One request object serves both create and update; campusId comes from the argument,
            // not from the scheme, and the scheme's id, className, subjectName and scopeLabel are
            // not sent.
            val request = SaveAssessmentSchemeRequestDto(
                name = scheme.name, academicYear = scheme.academicYear, classId = scheme.classId,
                subjectId = scheme.subjectId, totalMarks = scheme.totalMarks, passMarks = scheme.passMarks,
                resultRule = scheme.resultRule, status = scheme.status,
                components = scheme.components.map {
                    // Positional arguments, in this order: component type id, code, name,
                    // maxMarks, minPassMarks. Each component's id, componentTypeCode and order are
                    // dropped.
                    SchemeComponentInputDto(it.componentTypeId, it.code, it.name, it.maxMarks, it.minPassMarks)
                },
                campusId = campusId,
            )
            (if (id == null) api.createAssessmentScheme(request) else api.updateAssessmentScheme(id, request)).toDomain()
        }

    override suspend fun deleteAssessmentScheme(id: Long): AppResult<Unit> = call { api.deleteAssessmentScheme(id) }

    override suspend fun studentSubjects(classId: Long, academicYear: String?): AppResult<ClassStudentSubjects> =
        call { api.studentSubjects(classId, academicYear).toDomain() }

    override suspend fun setStudentSubjects(
        studentId: Long, entries: List<StudentSubjectEntry>, academicYear: String?,
    ): AppResult<StudentSubjects> = call {
        api.setStudentSubjects(
            studentId,
            SetStudentSubjectsRequestDto(
                academicYear = academicYear,
                entries = entries.map { StudentSubjectEntryDto(it.subjectId, it.subjectName, it.kind, it.note) },
            ),
        ).toDomain()
    }

    /**
     * All four filters are optional and are forwarded as they are.
     */
    override suspend fun resultRuns(
        campusId: Long?, examId: Long?, classId: Long?, academicYear: String?,
    ): AppResult<List<ResultRun>> = call { api.resultRuns(campusId, examId, classId, academicYear).map { it.toDomain() } }

    /**
     * Returns a FinalizedResult, so one run comes back with its students, not just the ResultRun
     * summary.
     */
    override suspend fun resultRun(id: Long): AppResult<FinalizedResult> = call { api.resultRun(id).toDomain() }

    /**
     * finalizePreview and finalizeResult take the same classId, examId and academicYear, so a
     * preview fetched with one set of values only describes a finalize call made with those same
     * values.
     */
    override suspend fun finalizePreview(classId: Long, examId: Long?, academicYear: String?): AppResult<FinalizePreview> =
        call { api.finalizePreview(classId, examId, academicYear).toDomain() }

    /**
     * Arguments go positionally into FinalizeResultRequestDto in the order classId, examId,
     * academicYear, reason.
     */
    override suspend fun finalizeResult(
        classId: Long, examId: Long?, academicYear: String?, reason: String?,
    ): AppResult<FinalizedResult> =
        call { api.finalizeResult(FinalizeResultRequestDto(classId, examId, academicYear, reason)).toDomain() }

    override suspend fun boardPresets(): AppResult<List<BoardPreset>> = call { api.boardPresets().map { it.toDomain() } }

    override suspend fun applyBoardPreset(code: String, campusId: Long?): AppResult<BoardPresetApplied> = call {
        api.applyBoardPreset(code, ApplyBoardPresetRequestDto(campusId = campusId))
            .let { BoardPresetApplied(it.board, it.created, it.skipped, it.settings.toDomain()) }
    }

    override suspend fun marks(examId: Long, classId: Long): AppResult<MarksRoster> =
        call { api.marks(examId, classId).toDomain() }

    /**
     * Each MarkEntry becomes one MarkInputDto; the result is the response's saved value, not the
     * entries themselves.
     */
    override suspend fun saveMarks(examId: Long, classId: Long, entries: List<MarkEntry>, reason: String?): AppResult<Int> =
        call {
            api.saveMarks(
                examId, classId,
                SaveMarksRequestDto(
                    entries = entries.map {
                        MarkInputDto(
                            studentId = it.studentId, examSubjectId = it.paperId, examComponentId = it.componentId,
                            marksObtained = it.marks, grade = it.grade, state = it.state, isAbsent = it.isAbsent,
                            graceMarks = it.graceMarks, graceReason = it.graceReason,
                        )
                    },
                    reason = reason,
                ),
            ).saved
        }

    override suspend fun markSheet(studentId: Long, examId: Long): AppResult<MarkSheet> =
        call { api.markSheet(studentId, examId).toMarkSheet() }

    /**
     * The response wraps the list in a results field, and each item goes through the same
     * toMarkSheet as the single-sheet call.
     */
    override suspend fun results(studentId: Long): AppResult<List<MarkSheet>> =
        call { api.results(studentId).results.map { it.toMarkSheet() } }

    /**
     * The HTML body is returned as a String with no parsing.
     */
    override suspend fun markSheetHtml(studentId: Long, examId: Long): AppResult<String> =
        call { api.markSheetHtml(studentId, examId) }

    override suspend fun classMarkSheetsHtml(examId: Long, classId: Long): AppResult<String> =
        call { api.classMarkSheetsHtml(examId, classId) }

    /**
     * Maps through the internal toReportCard.
     */
    override suspend fun reportCard(studentId: Long, academicYear: String?): AppResult<ReportCard> =
        call { api.reportCard(studentId, academicYear).toReportCard() }

    override suspend fun reportCardHtml(studentId: Long, academicYear: String?): AppResult<String> =
        call { api.reportCardHtml(studentId, academicYear) }

    override suspend fun classReportCardsHtml(classId: Long, academicYear: String?): AppResult<String> =
        call { api.classReportCardsHtml(classId, academicYear) }

    /**
     * Saving a remark returns the whole refreshed ReportCard, so callers can replace their copy
     * without a second fetch.
     */
    override suspend fun saveRemark(studentId: Long, academicYear: String?, remark: String): AppResult<ReportCard> =
        call { api.saveRemark(studentId, academicYear, SaveRemarkRequestDto(remark)).toReportCard() }

    override suspend fun examSettings(campusId: Long?): AppResult<ExamSettings> =
        call { api.examSettings(campusId).toDomain() }

    override suspend fun saveExamSettings(campusId: Long?, settings: ExamSettingsPatch): AppResult<ExamSettings> = call {
        api.saveExamSettings(
            campusId,
            SaveExamSettingRequestDto(
                showRank = settings.showRank, board = settings.board, boardLabel = settings.boardLabel,
                aggregateRule = settings.aggregateRule, aggregateN = settings.aggregateN,
                aggregateAnchorSubjectId = settings.anchorSubjectId, resultRule = settings.resultRule,
                compartmentMax = settings.compartmentMax, passPercent = settings.passPercent,
                cardTemplate = settings.cardTemplate, printPercentage = settings.printPercentage,
                printCgpa = settings.printCgpa,
            ),
        ).toDomain()
    }

    /**
     * review, submitPaper, sendBack, publishClass and unpublishClass all return the whole
     * refreshed ExamReview, so a screen can redraw from any one of them.
     */
    override suspend fun review(examId: Long): AppResult<ExamReview> = call { api.review(examId).toDomain() }

    override suspend fun submitPaper(examId: Long, classId: Long, subjectId: Long): AppResult<ExamReview> =
        call { api.submitPaper(examId, classId, subjectId).toDomain() }

    /**
     * note is optional and is wrapped in SendBackRequestDto.
     */
    override suspend fun sendBack(examId: Long, classId: Long, subjectId: Long, note: String?): AppResult<ExamReview> =
        call { api.sendBack(examId, classId, subjectId, SendBackRequestDto(note)).toDomain() }

    override suspend fun publishClass(examId: Long, classId: Long): AppResult<ExamReview> =
        call { api.publishClass(examId, classId).toDomain() }

    override suspend fun unpublishClass(examId: Long, classId: Long): AppResult<ExamReview> =
        call { api.unpublishClass(examId, classId).toDomain() }

    /**
     * Returns the year's exams with their weights along with the result format and grade scale.
     */
    override suspend fun finalResult(campusId: Long?, academicYear: String?): AppResult<FinalResultSetup> =
        call { api.finalResult(campusId, academicYear).toDomain() }

    override suspend fun saveFinalResult(
        campusId: Long?, academicYear: String?, resultFormat: String?, gradeScaleId: Long?,
        clearGradeScale: Boolean, weights: Map<Long, String>?,
    ): AppResult<FinalResultSetup> = call {
        // As in updateExamSetup, removing the scale relies on clearGradeScale, because a null
        // gradeScaleId is also what an unchanged scale sends.
        api.saveFinalResult(
            campusId,
            SaveFinalResultRequestDto(
                academicYear = academicYear, resultFormat = resultFormat, gradeScaleId = gradeScaleId,
                clearGradeScale = clearGradeScale,
                weights = weights?.map { (examId, weight) -> ExamWeightInputDto(examId, weight) },
            ),
        ).toDomain()
    }

    /**
     * Being inline lets block call suspend API functions, because the lambda body is inlined into
     * the calling suspend function; a plain function parameter of type () -> T could not suspend.
     */
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (e: CancellationException) {
        // Kotlin coroutines' CancellationException is a typealias of this java.util.concurrent
        // class, so rethrowing here lets cancellation reach the coroutine machinery instead of
        // becoming a Failure.
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}

/**
 * Drops the component id and displayOrder, so the request carries only code, name, maxMarks and
 * minPassMarks.
 */
private fun ExamComponent.toInput() = ExamComponentInputDto(code = code, name = name, maxMarks = maxMarks, minPassMarks = minPassMarks)

// ── DTO → domain mapping ──────────
private fun SubjectDto.toDomain() = Subject(id, name, code, displayOrder, active, gradedOnly, role, subjectGroup, countsInAggregate, classIds)
/**
 * Positional order follows ExamComponent's constructor: id, code, name, maxMarks, minPassMarks,
 * displayOrder.
 */
private fun ExamComponentDto.toDomain() = ExamComponent(id, code, name, maxMarks, minPassMarks, displayOrder)
/**
 * Shared by the mark-sheet lines and the per-exam report-card marks.
 */
private fun MarkSheetComponentDto.toDomain() = MarkComponent(componentId, code, name, maxMarks, marksObtained, isAbsent, state)

/**
 * Named arguments keep this mapping independent of AssessmentScheme's parameter order.
 */
private fun AssessmentSchemeDto.toDomain() = AssessmentScheme(
    id = id, academicYear = academicYear, classId = classId, className = className,
    subjectId = subjectId, subjectName = subjectName, name = name,
    totalMarks = totalMarks, passMarks = passMarks, resultRule = resultRule, status = status,
    scopeLabel = scopeLabel,
    components = components.map {
        // displayOrder becomes order; the other component fields keep their names.
        SchemeComponent(
            id = it.id,
            componentTypeId = it.componentTypeId,
            componentTypeCode = it.componentTypeCode,
            code = it.code,
            name = it.name,
            maxMarks = it.maxMarks,
            minPassMarks = it.minPassMarks,
            order = it.displayOrder
        )
    }
)

/**
 * The preset's lists are passed on as they are, without any per-item mapping.
 */
private fun BoardPresetDto.toDomain() = BoardPreset(
    code = code, label = label, detail = detail,
    subjects = subjects, scales = scales, templates = templates, exams = exams, rules = rules
)

/**
 * Copies the class and both scale ids with their names, matching the fields sent by
 * setClassGradeScales.
 */
private fun ClassGradeScalesDto.toDomain() = ClassGradeScales(
    classId = classId, className = className, section = section,
    scholasticScaleId = scholasticScaleId, scholasticScaleName = scholasticScaleName,
    coScholasticScaleId = coScholasticScaleId, coScholasticScaleName = coScholasticScaleName
)

/**
 * The inverse of the request built in saveExamSettings; aggregateAnchorSubjectId becomes
 * anchorSubjectId.
 */
private fun ExamSettingDto.toDomain() = ExamSettings(
    showRank = showRank, board = board, boardLabel = boardLabel,
    aggregateRule = aggregateRule, aggregateN = aggregateN,
    anchorSubjectId = aggregateAnchorSubjectId,
    resultRule = resultRule, compartmentMax = compartmentMax, passPercent = passPercent,
    cardTemplate = cardTemplate, printPercentage = printPercentage, printCgpa = printCgpa
)

/**
 * Positional: subjectId, name, code, teacherId, teacherName.
 */
private fun ClassSubjectDto.toDomain() = ClassSubject(subjectId, name, code, teacherId, teacherName)

/**
 * Each band is built positionally from grade, minPercent, maxPercent and gradePoint.
 */
private fun GradeScaleDto.toDomain() = GradeScale(id, name, scaleUsage, isDefault, bands.map { GradeBand(it.grade, it.minPercent, it.maxPercent, it.gradePoint) })

/**
 * Reads from and to for the input DTO's second and third positions.
 */
private fun GradeBand.toInput() = GradeBandInputDto(grade, from, to, gradePoint)

/**
 * Only the exact string "PUBLISHED" maps to ExamStatus.PUBLISHED. For example, "published" or any
 * other value becomes DRAFT. The remaining arguments are positional, so they must follow Exam's
 * constructor order.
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
 * Each DTO entry keeps its marks as StudentMark values. StudentMark takes ten
 * positional arguments, so their order must track its constructor exactly.
 */
private fun MarksRosterDto.toDomain() = MarksRoster(
    examId = examId, examName = examName,
    status = if (status == "PUBLISHED") ExamStatus.PUBLISHED else ExamStatus.DRAFT,
    classId = classId, className = className, section = section,
    papers = subjects.map { it.toDomain() },
    entries = entries.map { e ->
        MarksRosterEntry(
            studentId = e.studentId, admissionNo = e.admissionNo, rollNo = e.rollNo,
            firstName = e.firstName, lastName = e.lastName, photoUrl = e.photoUrl,
            marks = e.marks.map { StudentMark(it.examSubjectId, it.subjectId, it.examComponentId, it.marksObtained, it.grade, it.state, it.isAbsent, it.graceMarks, it.graceReason, it.previousMarks) }
        )
    },
    entered = entered, total = total,
    supplementsExamName = supplementsExamName, replacementRule = replacementRule,
    classSize = classSize, classPublished = classPublished, resultFormat = resultFormat
)

/**
 * Uses the same exact "PUBLISHED" check as ExamDto; each candidate's fourteen positional fields
 * must track ExamCandidate's constructor.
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

internal fun MarkSheetDto.toMarkSheet() = MarkSheet(
    examId, examName, academicYear,
    if (status == "PUBLISHED") ExamStatus.PUBLISHED else ExamStatus.DRAFT,
    studentId, studentName, className, section, rollNo,
    subjects.map { s -> MarkSheetLine(s.subjectId, s.subjectName, s.maxMarks, s.passMarks, s.marksObtained, s.isAbsent, s.state, s.graceMarks, s.graceReason, s.grade, s.result, s.components.map { it.toDomain() }) },
    totalMarks, totalMaxMarks, percentage, grade, result, resultFormat, passFailShown
)

/**
 * Per-exam subject marks keep their components, and subjectGroup is renamed to group;
 * co-scholastic rows keep only subjectId, name and grade.
 */
internal fun ReportCardDto.toReportCard() = ReportCard(
    studentId, studentName, admissionNo, rollNo, className, section, academicYear,
    exams = exams.map { ReportCardExam(it.examId, it.name, it.weightPercent, it.percentage) },
    subjects = subjects.map { s ->
        ReportCardSubject(
            s.subjectId, s.name,
            perExam = s.perExam.map { m -> ReportCardSubjectMark(m.examId, m.marksObtained, m.maxMarks, m.isAbsent, m.components.map { it.toDomain() }) },
            percentage = s.percentage, grade = s.grade, result = s.result,
            group = s.subjectGroup, countedInAggregate = s.countedInAggregate, resatIn = s.resatIn
        )
    },
    coScholastic = coScholastic.map { ReportCardCoScholastic(it.subjectId, it.name, it.grade) },
    percentage = percentage, grade = grade, result = result, cgpa = cgpa,
    percentageShown = percentageShown, aggregateNote = aggregateNote,
    rank = rank, classSize = classSize, attendancePercent = attendancePercent, remark = remark, resultFormat = resultFormat, weightTotal = weightTotal, complete = complete,
    passFailShown = passFailShown
)

/**
 * Thirteen positional arguments, so the order must match ResultRun's constructor.
 */
private fun ResultRunDto.toDomain() = ResultRun(id, academicYear, examId, examName, classId, className, studentCount, supersedesId, reason, finalizedAt, finalizedBy, isCurrent, snapshot)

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
 * Both classSubjects and catalog reduce to SubjectRef with id and name only.
 */
private fun ClassStudentSubjectsDto.toDomain() = ClassStudentSubjects(
    classId, className, section, academicYear,
    classSubjects = classSubjects.map { SubjectRef(it.id, it.name) },
    catalog = catalog.map { SubjectRef(it.id, it.name) },
    students = students.map { it.toDomain() }
)

/**
 * Entry fields come back in the same order setStudentSubjects sends them.
 */
private fun StudentSubjectsDto.toDomain() = StudentSubjects(
    studentId, enrollmentId, admissionNo, rollNo, name,
    entries = entries.map { StudentSubjectEntry(it.subjectId, it.subjectName, it.kind, it.note) }
)

/**
 * Each student keeps before and after as the DTO gives them, next to percentage.
 */
private fun FinalizePreviewDto.toDomain() = FinalizePreview(
    classId, className, section, examName, academicYear,
    isCorrection, previousFinalizedAt,
    students = students.map { s ->
        FinalizePreviewStudent(s.studentId, s.studentName, s.before, s.after, s.percentage)
    }
)

/**
 * Positional: classId, className, section, teacherId, teacherName.
 */
private fun SubjectClassDto.toDomain() = SubjectClass(classId, className, section, teacherId, teacherName)

/**
 * Each class's papers are built as ReviewPaper from twelve positional fields, ending with
 * sentBackNote and teacherName.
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

/**
 * Each exam keeps its weight and its class counts, next to totalWeight and the grade scale.
 */
private fun FinalResultSetupDto.toDomain() = FinalResultSetup(
    academicYear,
    exams.map { FinalResultExam(it.examId, it.name, it.weightPercent, it.classCount, it.publishedClasses) },
    totalWeight, resultFormat, gradeScaleId, gradeScaleName
)

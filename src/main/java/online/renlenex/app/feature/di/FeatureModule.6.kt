package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.feature.exams.BoardSetupViewModel
import online.renlenex.app.feature.exams.ExamsHubViewModel
import online.renlenex.app.feature.exams.ExamsViewModel
import online.renlenex.app.feature.exams.FinalResultViewModel
import online.renlenex.app.feature.exams.GradeScaleViewModel
import online.renlenex.app.feature.exams.PassRuleViewModel
import online.renlenex.app.feature.exams.ReportCardViewModel
import online.renlenex.app.feature.exams.SubjectsByClassViewModel
import online.renlenex.app.feature.exams.TeacherExamsViewModel
import online.renlenex.app.feature.subjects.SubjectEditViewModel
import online.renlenex.app.feature.subjects.SubjectsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Factory functions that resolve dependencies from a Koin scope and
// construct the exam and subject view models.
private fun createSubjectsViewModel(scope: Scope, params: ParametersHolder): SubjectsViewModel {
    // Every get runs when this factory is called, so a missing binding shows up as a failure at
    // view model creation.
    val exam = scope.get<ExamRepository>()
    val classes = scope.get<ClassRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    // The last argument has no type given. Kotlin infers it from the constructor's last parameter,
    // so changing that parameter's type changes what is resolved here.
    return SubjectsViewModel(exam, classes, campus, auth, scope.get())
}

private fun createSubjectEditViewModel(scope: Scope, params: ParametersHolder): SubjectEditViewModel {
    // The caller must pass the subject id as the first parameter, typed Long. Koin throws if it is
    // missing or of another type, so passing 5 instead of 5L fails when the view model is created.
    val subjectId = params.elementAt<Long>(0, Long::class)
    val exam = scope.get<ExamRepository>()
    val classes = scope.get<ClassRepository>()
    val emp = scope.get<EmployeeRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    return SubjectEditViewModel(subjectId, exam, classes, emp, campus, auth, scope.get())
}

private fun createExamsViewModel(scope: Scope, params: ParametersHolder): ExamsViewModel {
    val exam = scope.get<ExamRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    return ExamsViewModel(exam, campus, auth, scope.get())
}

private fun createExamsHubViewModel(scope: Scope, params: ParametersHolder): ExamsHubViewModel {
    val exam = scope.get<ExamRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    return ExamsHubViewModel(exam, campus, auth, scope.get())
}

private fun createFinalResultViewModel(scope: Scope, params: ParametersHolder): FinalResultViewModel {
    val exam = scope.get<ExamRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    return FinalResultViewModel(exam, campus, auth, scope.get())
}

private fun createPassRuleViewModel(scope: Scope, params: ParametersHolder): PassRuleViewModel {
    val exam = scope.get<ExamRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    return PassRuleViewModel(exam, campus, auth, scope.get())
}

private fun createTeacherExamsViewModel(scope: Scope, params: ParametersHolder): TeacherExamsViewModel {
    val exam = scope.get<ExamRepository>()
    val attendance = scope.get<AttendanceRepository>()
    return TeacherExamsViewModel(exam, attendance, scope.get())
}

private fun createReportCardViewModel(scope: Scope, params: ParametersHolder): ReportCardViewModel {
    // Same rule as the subject editor: the student id must be the first parameter and must be a
    // Long.
    val studentId = params.elementAt<Long>(0, Long::class)
    val exam = scope.get<ExamRepository>()
    val auth = scope.get<AuthRepository>()
    // Unlike the other factories, no campus repository or trailing dependency is resolved here.
    return ReportCardViewModel(studentId, exam, auth)
}

private fun createSubjectsByClassViewModel(scope: Scope, params: ParametersHolder): SubjectsByClassViewModel {
    val exam = scope.get<ExamRepository>()
    val classes = scope.get<ClassRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    return SubjectsByClassViewModel(exam, classes, campus, auth, scope.get())
}

private fun createGradeScaleViewModel(scope: Scope, params: ParametersHolder): GradeScaleViewModel {
    val exam = scope.get<ExamRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    val changes = scope.get<DataChanges>()
    // Both trailing dependencies are named by type, so this call does not rely on inference from
    // the constructor's parameters.
    return GradeScaleViewModel(exam, campus, auth, changes, scope.get<ClassRepository>())
}

private fun createBoardSetupViewModel(scope: Scope, params: ParametersHolder): BoardSetupViewModel {
    val exam = scope.get<ExamRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    return BoardSetupViewModel(exam, campus, auth, scope.get())
}

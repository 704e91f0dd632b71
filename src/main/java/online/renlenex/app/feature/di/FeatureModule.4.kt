package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.feature.attendance.StaffAttendanceViewModel
import online.renlenex.app.feature.calendar.SchoolCalendarViewModel
import online.renlenex.app.feature.homework.HomeworkTodayViewModel
import online.renlenex.app.feature.homework.HomeworkViewModel
import online.renlenex.app.feature.timetable.TimetableHomeViewModel
import online.renlenex.app.feature.transport.FaresViewModel
import online.renlenex.app.feature.transport.RouteViewModel
import online.renlenex.app.feature.transport.TransportHomeViewModel
import online.renlenex.app.feature.transport.VehiclesViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * Each viewModel entry is a factory bound to the screen's ViewModel owner. Every plain get()
 * resolves its constructor argument by the parameter's type, so a type with no binding in the
 * graph fails only when that screen first asks for its ViewModel.
 */
val featureModule = module {
    viewModel { AuthViewModel(get(), get(), get(), get()) }

    // Student Card
    viewModel { StudentsViewModel(get(), get(), get(), get<DataChanges>()) }
    viewModel { StudentFormViewModel(get(), get(), get(), get<DataChanges>()) }
    viewModel { StudentDetailViewModel(get(), get(), get(), get<DataChanges>()) }

    // Student Profile Edit
    viewModel { StudentProfileEditViewModel(get(), get(), get(), get(), get(), get<DataChanges>()) }

    // Home dashboard
    viewModel { HomeViewModel(get<StudentRepository>(), get(), get(), get(), get(), get(), get<DataChanges>()) }

    // Section management
    viewModel { SectionsViewModel(get(), get(), get(), get<DataChanges>()) }
    viewModel { SectionFormViewModel(get(), get(), get(), get<DataChanges>()) }

    // Campus Settings
    viewModel { CampusSettingsViewModel(get(), get(), get(), get<DataChanges>()) }

    // Fee Defaulters
    viewModel { FeeDefaultersViewModel(get(), get(), get()) }

    // Student Attendance Report
    viewModel { AttendanceReportViewModel(get(), get(), get(), get()) }

    // Homework Completion Report
    viewModel { HomeworkReportViewModel(get(), get(), get(), get()) }

    // Team Management
    viewModel { TeamViewModel(get(), get(), get()) }

    // Analytics
    viewModel { AnalyticsViewModel(get(), get(), get(), get()) }

    // Parent Profile
    viewModel { ParentProfileViewModel(get()) }

    // Upload Screen
    viewModel { UploadViewModel(get(), get(), get(), get()) }

    // Employee management
    viewModel { EmployeesViewModel(get(), get(), get(), get<DataChanges>()) }
    viewModel { EmployeeFormViewModel(get(), get(), get(), get<DataChanges>()) }
    viewModel { EmployeeDetailViewModel(get(), get(), get()) }

    // Net Pay
    viewModel { NetPayViewModel(get(), get(), get(), get<DataChanges>()) }

    // Role-shaped Home
    viewModel { AdminHomeViewModel(
        get(), get(), get(), get(), get(), get(), get(), get<DataChanges>()) }
    // Runtime parameters are read by position: callers must pass parametersOf(active, cloud) in
    // exactly this order and with these types, or resolution fails with a cast error.
    viewModel { (active: String, cloud: Boolean) ->
        StudentHomeViewModel(active, cloud, get(), get(), get(), get(), get(), get<DataChanges>())
    }

    viewModel { ParentHomeViewModel(get(), get(), get(), get(), get(), get<DataChanges>()) }

    // Class hub
    viewModel { (classId: Long) -> ClassHubViewModel(classId, get(), get(), get(), get(), get()) }

    // Marks
    viewModel { (cloud: Boolean) -> MarksViewModel(cloud, get(), get(), get(), get(), get<DataChanges>()) }

    // Staff attendance
    viewModel { StaffAttendanceViewModel(get(), get(), get(), get<DataChanges>()) }

    // Timetable
    viewModel { TimetableHomeViewModel(get(), get(), get(), get(), get(), get<DataChanges>()) }

    // School Calendar
    viewModel { SchoolCalendarViewModel(get(), get(), get(), get<DataChanges>()) }

    // Today's Homework
    viewModel { HomeworkTodayViewModel(get(), get(), get(), get(), get<DataChanges>()) }

    // Homework; the initial class id is optional
    viewModel { params ->
        HomeworkViewModel(get(), get(), get(), get(), get<DataChanges>(), params.getOrNull<Long>())
    }

    // Transport
    viewModel { TransportHomeViewModel(get(), get(), get(), get<DataChanges>()) }

    // Same positional rule: parametersOf(routeId, startEditing). Swapping the Long and the Boolean
    // fails at resolution, not at compile time.
    viewModel { (routeId: Long, startEditing: Boolean) ->
        RouteViewModel(routeId, startEditing, get(), get(), get(), get(), get<DataChanges>())
    }
    viewModel { FaresViewModel(get(), get(), get(), get<DataChanges>()) }
    viewModel { VehiclesViewModel(get(), get(), get(), get<DataChanges>()) }

    // Payroll
    viewModel { (status: String) -> PayrollViewModel(status, get(), get<DataChanges>()) }

    viewModel { ExamsListViewModel(get(), get(), get(), get<DataChanges>()) }
    viewModel { ExamSessionViewModel(get(), get(), get(), get<DataChanges>()) }
    viewModel { ExamResultsViewModel(get(), get()) }
    // Positional order is studentId then parentView. studentId is declared nullable, so a null
    // first parameter is accepted here.
    viewModel { (studentId: Long?, parentView: Boolean) ->
        StudentReportCardViewModel(get(), get(), get(), get(), get(), get(), get(), studentId, parentView)
    }
    // classIndex is an Int. Passing a Long, as the class hub and homework entries take, fails the
    // cast.
    viewModel { (classIndex: Int) -> ClassOverviewViewModel(classIndex, get(), get()) }
}

/*
 * Registers the staff, attendance and payroll screens in the inner NavHost and connects each
 * screen's callbacks to the shared NavHostController. Three local lambdas are shared by the
 * screens. back pops one entry, go navigates only when the target pattern is already in the graph,
 * and openStaff opens the staff detail route for an id. Screens that take an id read it from the
 * back-stack entry, either through longPathArg and longPathValue or through longArg. The user only
 * decides whether staff attendance can be marked, and wide is passed on to the list-style screens.
 */
package online.renlenex.app.feature.staff

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import online.renlenex.app.core.navigation.Destination
import online.renlenex.app.core.session.Permissions
import online.renlenex.app.domain.model.AuthUser
import online.renlenex.app.feature.attendance.AttendanceHomeScreen
import online.renlenex.app.feature.main.longPathArg
import online.renlenex.app.feature.main.longPathValue
import online.renlenex.app.feature.attendance.StaffAttendanceScreen
import online.renlenex.app.feature.exams.longArg
import online.renlenex.app.feature.attendance.StudentAttendanceScreen
import online.renlenex.app.feature.payroll.MyPayslipsScreen
import online.renlenex.app.feature.payroll.PayrollHomeScreen
import online.renlenex.app.feature.payroll.SalaryRunScreen
import online.renlenex.app.feature.staff.add.AddStaffScreen
import online.renlenex.app.feature.staff.detail.StaffDetailScreen
import online.renlenex.app.feature.staff.edit.EditStaffScreen
import online.renlenex.app.feature.staff.profile.StaffProfileScreen
import online.renlenex.app.feature.users.UsersScreen

/** The staff member's own profile (a route of this area; no Destination names it). */
const val MY_PROFILE_ROUTE = "me/profile"

/**
 * The staff, attendance and payroll destinations of the inner NavHost (MainScreen, area
 * staff-attendance-payroll): the Staff, Attendance and Payroll tabs and the screens they open.
 */
fun NavGraphBuilder.staffAttendancePayrollRoutes(navController: NavHostController, user: AuthUser?, wide: Boolean) {
    // One pop serves both as the back action and as the completion callback, so after a create or
    // save the screen returns to whichever screen opened it.
    val back: () -> Unit = { navController.popBackStack() }
    // Destinations of other areas open only once their area has registered them.
    val go: (String, String) -> Unit = { pattern, route -> if (navController.graph.findNode(pattern) != null) navController.navigate(route) }
    // Used by both the staff list and the payroll home, so both open the same detail route for a
    // given id.
    val openStaff: (Long) -> Unit = { navController.navigate(Destination.StaffDetail.routeFor(it)) }

    // The tab routes "staff", "attendance" and "payroll" are plain strings, not Destination
    // routes. The go calls here navigate only when the target pattern is in the graph. Bulk upload
    // passes the same string as pattern and route because it takes no arguments, while ID cards
    // and cover build a concrete route from the pattern's Destination.
    composable("staff") {
        StaffListScreen(
            wide = wide,
            onAdd = { navController.navigate(Destination.AddStaff.route) },
            onStaffClick = openStaff,
            onBulkUpload = { go(Destination.BulkUploadTeachers.route, Destination.BulkUploadTeachers.route) },
            onIdCards = { go(Destination.IdCards.route, Destination.IdCards.routeFor(subject = "STAFF")) },
            pageTitle = true,
            onArrangeCover = { go(Destination.Cover.route, Destination.Cover.routeFor(it)) },
        )
    }
    // Creation and back both pop, so a created staff member returns the user to the list.
    composable(Destination.AddStaff.route) { AddStaffScreen(onCreated = { back() }, onBack = back) }
    // The id is declared as a long path argument and read back with the same key. That one id then
    // feeds edit, certificate issue, timetable and cover.
    composable(Destination.StaffDetail.route, longPathArg(Destination.StaffDetail.ARG_ID)) { entry ->
        val id = entry.longPathValue(Destination.StaffDetail.ARG_ID)
        StaffDetailScreen(
            employeeId = id,
            onEdit = { navController.navigate(Destination.EditStaff.routeFor(id)) },
            onBack = back,
            onIssueCertificate = { go(Destination.IssueCertificate.route, Destination.IssueCertificate.routeFor(employeeId = id)) },
            onTimetable = { go(Destination.TeacherWeek.route, Destination.TeacherWeek.routeFor(it)) },
            onArrangeCover = { go(Destination.Cover.route, Destination.Cover.routeFor(it)) },
        )
    }
    // Reads its id with longArg from the entry. No argument list is declared in this registration.
    composable(Destination.EditStaff.route) { entry ->
        EditStaffScreen(entry.longArg(Destination.EditStaff.ARG_ID), onSaved = back, onBack = back)
    }
    // The Users screen gets only a back action.
    composable(Destination.Users.route) { UsersScreen(onBack = back) }
    // A null user, or one without MANAGE_EMPLOYEES, gets canMarkStaff = false.
    composable("attendance") {
        AttendanceHomeScreen(
            wide = wide,
            canMarkStaff = user?.can(Permissions.MANAGE_EMPLOYEES) == true,
            onStudentAttendance = { navController.navigate(Destination.StudentAttendance.route) },
            onStaffAttendance = { navController.navigate(Destination.StaffAttendance.route) },
        )
    }
    // Both attendance screens are plain pushes from the attendance home, and each gets the shared
    // back action.
    composable(Destination.StudentAttendance.route) { StudentAttendanceScreen(onBack = back) }
    composable(Destination.StaffAttendance.route) { StaffAttendanceScreen(onBack = back) }
    // Runs open by id, and staff rows reuse openStaff, which leads to the same detail screen as
    // the staff list.
    composable("payroll") {
        PayrollHomeScreen(onOpenRun = { navController.navigate(Destination.PayrollRun.routeFor(it)) }, onOpenStaff = openStaff)
    }
    // The run id comes from the entry through longArg, keyed by PayrollRun.ARG_ID.
    composable(Destination.PayrollRun.route) { entry -> SalaryRunScreen(entry.longArg(Destination.PayrollRun.ARG_ID), onBack = back) }
    composable(Destination.MyPayslips.route) { MyPayslipsScreen(onBack = back) }
    // The profile screen gets no callbacks because it has no back or onward navigation of its own.
    composable(MY_PROFILE_ROUTE) { StaffProfileScreen() }
}

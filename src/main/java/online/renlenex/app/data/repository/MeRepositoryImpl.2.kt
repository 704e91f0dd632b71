package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.BrandingDto
import online.renlenex.app.data.remote.dto.MeProfileDto
import online.renlenex.app.data.remote.dto.StaffAttendanceHistoryDto
import online.renlenex.app.domain.model.AttendanceDay
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.Branding
import online.renlenex.app.domain.model.StaffProfile
import online.renlenex.app.domain.model.StaffProfileClass

/**
 * Arguments are positional, so they must follow Branding's constructor order. Reordering either
 * class can silently swap values of the same type.
 */
private fun BrandingDto.toDomain() = Branding(organizationName, logoUrl, campusName, userPhotoUrl, userFirstName)

private fun MeProfileDto.toDomain() = StaffProfile(
    employeeId = employeeId, employeeNo = employeeNo, designation = designation,
    joiningDate = joiningDate, firstName = firstName, lastName = lastName,
    photoUrl = photoUrl, email = email, phone = phone, subjects = subjects,
    classes = classes.map { StaffProfileClass(it.classId, it.name, it.section, it.studentCount) },
)

/**
 * Counts pass through unchanged except leave. For example, onLeave 2 and weekOff 3 give leave 5,
 * and the sum cannot be split back.
 */
private fun StaffAttendanceHistoryDto.toSummary() = AttendanceSummary(
    from = from, to = to, present = present, absent = absent, late = late,
    // Days on leave and week-off days are counted together.
    halfDay = halfDay, leave = onLeave + weekOff, marked = marked, percent = percent,
    days = days.map { AttendanceDay(it.date, it.status) },
)

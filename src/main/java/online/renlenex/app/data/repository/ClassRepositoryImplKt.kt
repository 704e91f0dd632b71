package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.ClassDto
import online.renlenex.app.domain.model.SchoolClass

/** Maps the wire model to the domain class. */
internal fun ClassDto.toSchoolClass() = SchoolClass(
    id = id,
    name = name,
    section = section,
    academicYear = academicYear,
    classTeacherName = classTeacherName,
    classTeacherId = classTeacherId,
    monthlyTuitionFee = monthlyTuitionFee,
    outstandingTotal = outstandingTotal,
    collectedThisMonth = collectedThisMonth,
    studentCount = studentCount,
    maleCount = maleCount,
    femaleCount = femaleCount,
)

package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.TeacherClassDto
import online.renlenex.app.domain.model.TeacherClass

/**
 * Arguments are positional, so they must stay in TeacherClass's constructor order.
 */
fun TeacherClassDto.toDomain() = TeacherClass(classId, name, studentCount, markedToday)

package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException

import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.TimetableApi
import online.renlenex.app.data.remote.dto.AssignCoverRequestDto
import online.renlenex.app.data.remote.dto.BellScheduleDto
import online.renlenex.app.data.remote.dto.BusyTeacherDto
import online.renlenex.app.data.remote.dto.ClassTimetableDto
import online.renlenex.app.data.remote.dto.CoverCandidatesDto
import online.renlenex.app.data.remote.dto.CoverDayDto
import online.renlenex.app.data.remote.dto.CoverNeededListDto
import online.renlenex.app.data.remote.dto.CoverSheetDto
import online.renlenex.app.data.remote.dto.DaySlotsDto
import online.renlenex.app.data.remote.dto.DaySlotsInputDto
import online.renlenex.app.data.remote.dto.DroppedEntriesByClassDto
import online.renlenex.app.data.remote.dto.FreeTeacherDto
import online.renlenex.app.data.remote.dto.FreeTeachersDto
import online.renlenex.app.data.remote.dto.PeriodSlotInputDto
import online.renlenex.app.data.remote.dto.SaveClassTimetableRequestDto
import online.renlenex.app.data.remote.dto.SaveScheduleRequestDto
import online.renlenex.app.data.remote.dto.SaveSlotsRequestDto
import online.renlenex.app.data.remote.dto.SaveSlotsResponseDto
import online.renlenex.app.data.remote.dto.TeacherTimetableDto
import online.renlenex.app.data.remote.dto.TimetableCoverageDto
import online.renlenex.app.data.remote.dto.TimetableEntryInputDto
import online.renlenex.app.data.remote.dto.WeekSlotsDto
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BellSchedule
import online.renlenex.app.domain.model.BusyTeacher
import online.renlenex.app.domain.model.ClassTimetable
import online.renlenex.app.domain.model.CoverCandidates
import online.renlenex.app.domain.model.CoverDay
import online.renlenex.app.domain.model.CoverNeededList
import online.renlenex.app.domain.model.CoverSheet
import online.renlenex.app.domain.model.DaySlotsInput
import online.renlenex.app.domain.model.DroppedEntries
import online.renlenex.app.domain.model.FreeTeacher
import online.renlenex.app.domain.model.PeriodSlotInput
import online.renlenex.app.domain.model.PeriodTeachers
import online.renlenex.app.domain.model.SaveSlotsResult
import online.renlenex.app.domain.model.TeacherTimetable
import online.renlenex.app.domain.model.TimetableCellInput
import online.renlenex.app.domain.model.TimetableCoverage
import online.renlenex.app.domain.model.WeekSlots
import online.renlenex.app.domain.repository.TimetableRepository

/** Remote implementation of the school timetable. Maps wire DTOs to clean
 * domain models and errors to [AppResult]. */
class TimetableRepositoryImpl(private val api: TimetableApi) : TimetableRepository {

    /**
     * Inside run the response is the receiver, but the function parameters campusId and scheduleId
     * shadow its members of the same names. The explicit this. reads the server's values rather
     * than echoing the arguments. WeekSlots is built positionally, so the argument order must
     * follow its constructor.
     */
    override suspend fun slots(campusId: Long?, scheduleId: Long?): AppResult<WeekSlots> = call {
        api.slots(campusId, scheduleId).run {
            WeekSlots(
                this.campusId,
                this.scheduleId,
                schedules.map { it.toDomain() },
                days.map { it.toDomain() }
            )
        }
    }

    /**
     * id, name and campusId go into the request unchanged, nulls included; the reply is mapped to
     * a BellSchedule.
     */
    override suspend fun saveSchedule(id: Long?, name: String, campusId: Long?): AppResult<BellSchedule> = call {
        api.saveSchedule(SaveScheduleRequestDto(id, name, campusId)).toDomain()
    }

    /**
     * A null scheduleId is sent as is; the updated class timetable comes back mapped to the domain
     * model.
     */
    override suspend fun setClassSchedule(classId: Long, scheduleId: Long?): AppResult<ClassTimetable> = call {
        api.setClassSchedule(classId, scheduleId).toDomain()
    }

    override suspend fun saveSlots(
        days: List<DaySlotsInput>,
        campusId: Long?,
        scheduleId: Long?,
        dryRun: Boolean
    ): AppResult<SaveSlotsResult> = call {
        // The request is built by a nested map, so the order of days and of the slots within each
        // day is kept. dryRun is forwarded so the server can report the effect of a change without
        // saving it.
        api.saveSlots(
            SaveSlotsRequestDto(
                days = days.map { day ->
                    DaySlotsInputDto(
                        day.dayOfWeek,
                        day.slots.map {
                            // The arguments are positional and must match the parameter order of
                            // PeriodSlotInputDto: position, label, start, end, break flag.
                            PeriodSlotInputDto(it.position, it.label, it.startTime, it.endTime, it.isBreak)
                        }
                    )
                },
                campusId = campusId,
                scheduleId = scheduleId,
                dryRun = dryRun
            )
        ).run {
            // As in slots, this.scheduleId, this.days and this.dryRun take the response's fields,
            // because the parameters of the same names would otherwise shadow them. droppedEntries
            // is copied across without conversion.
            SaveSlotsResult(
                scheduleId = this.scheduleId,
                schedules = schedules.map { it.toDomain() },
                days = this.days.map { it.toDomain() },
                dryRun = this.dryRun,
                droppedEntries = droppedEntries,
                droppedBy = droppedBy.map {
                    // Each per-class group of dropped entries becomes a DroppedEntries value
                    // carrying its class, name, section and entries.
                    DroppedEntries(it.classId, it.className, it.section, it.entries)
                }
            )
        }
    }

    override suspend fun classTimetable(classId: Long): AppResult<ClassTimetable> = call {
        api.classTimetable(classId).toDomain()
    }

    override suspend fun saveClassTimetable(
        classId: Long, cells: List<TimetableCellInput>
    ): AppResult<ClassTimetable> = call {
        // If cells is empty, the request carries an empty entries list.
        api.saveClassTimetable(
            classId,
            SaveClassTimetableRequestDto(
                entries = cells.map {
                    // Each cell maps field for field to an entry DTO: period slot, subject,
                    // teacher and note.
                    TimetableEntryInputDto(it.periodSlotId, it.subjectId, it.teacherId, it.note)
                }
            )
        ).toDomain()
    }

    override suspend fun teacherTimetable(teacherId: Long): AppResult<TeacherTimetable> = call {
        api.teacherTimetable(teacherId).toDomain()
    }

    /**
     * No teacher id is passed, so which timetable comes back is decided by the API for the current
     * caller.
     */
    override suspend fun myTimetable(): AppResult<TeacherTimetable> = call {
        api.myTimetable().toDomain()
    }

    override suspend fun periodTeachers(slotId: Long): AppResult<PeriodTeachers> = call {
        // This uses the freeTeachers endpoint. The response's teachers list becomes free, and its
        // busy list becomes busy, with each busy teacher also carrying the class and section they
        // are occupied with.
        api.freeTeachers(slotId).run {
            PeriodTeachers(
                free = teachers.map { FreeTeacher(it.teacherId, it.employeeId, it.name, it.designation) },
                busy = busy.map {
                    BusyTeacher(
                        it.teacherId, it.employeeId, it.name, it.designation,
                        it.classId, it.className, it.section
                    )
                }
            )
        }
    }

    override suspend fun coverage(campusId: Long?): AppResult<TimetableCoverage> = call { api.coverage(campusId).toDomain() }

    override suspend fun coverNeeded(date: String?, campusId: Long?): AppResult<CoverNeededList> = call { api.coverNeeded(date, campusId).toDomain() }

    override suspend fun coverDay(teacherId: Long, date: String?): AppResult<CoverDay> = call { api.coverDay(teacherId, date).toDomain() }

    override suspend fun coverCandidates(entryId: Long, date: String?): AppResult<CoverCandidates> = call { api.coverCandidates(entryId, date).toDomain() }

    /**
     * substituteTeacherId and reason may be null and are sent as given; the reply is the cover day
     * after the change.
     */
    override suspend fun assignCover(entryId: Long, date: String, substituteTeacherId: Long?, reason: String?): AppResult<CoverDay> = call {
        api.assignCover(AssignCoverRequestDto(entryId, date, substituteTeacherId, reason)).toDomain()
    }

    /**
     * Removal returns the resulting cover day, so callers can refresh from this value.
     */
    override suspend fun removeCover(id: Long): AppResult<CoverDay> = call { api.removeCover(id).toDomain() }

    override suspend fun coverSheet(date: String?, campusId: Long?): AppResult<CoverSheet> = call { api.coverSheet(date, campusId).toDomain() }

    /**
     * The HTML is passed through untouched; only failures are converted.
     */
    override suspend fun coverPrintHtml(date: String?, campusId: Long?): AppResult<String> = call { api.coverPrintHtml(date, campusId) }
    override suspend fun classPrintHtml(classId: Long): AppResult<String> = call { api.classPrintHtml(classId) }
    override suspend fun teacherPrintHtml(teacherId: Long): AppResult<String> = call { api.teacherPrintHtml(teacherId) }
    override suspend fun myPrintHtml(): AppResult<String> = call { api.myPrintHtml() }
    /**
     * Both id lists are forwarded together in one call.
     */
    override suspend fun bulkPrintHtml(classIds: List<Long>, teacherIds: List<Long>): AppResult<String> =
        call { api.bulkPrintHtml(classIds, teacherIds) }

    /** Wraps a suspending block, converting any failure into an [AppResult]. */
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        // Because call is inline, block may contain suspending API calls. Any exception thrown
        // while mapping DTOs inside block is also caught below.
        AppResult.Success(block())
    } catch (e: CancellationException) {
        // Cancellation is rethrown so coroutine cancellation keeps propagating instead of being
        // reported as a Failure. This catch must stay ahead of the Throwable branch.
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }
}

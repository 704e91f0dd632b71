/*
 * Declares suspend operations, each returning an AppResult, for bell schedules and slot grids,
 * class and teacher timetables, day cover (substitution) handling, and printable HTML sheets.
 * Cover work runs through the methods below: coverNeeded, coverDay and coverCandidates read state,
 * and assignCover and removeCover change it. Both of those writes return a CoverDay, so the caller
 * gets that day's state back from the same call.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BellSchedule
import online.renlenex.app.domain.model.ClassTimetable
import online.renlenex.app.domain.model.CoverCandidates
import online.renlenex.app.domain.model.CoverDay
import online.renlenex.app.domain.model.CoverNeededList
import online.renlenex.app.domain.model.CoverSheet
import online.renlenex.app.domain.model.DaySlotsInput
import online.renlenex.app.domain.model.PeriodTeachers
import online.renlenex.app.domain.model.SaveSlotsResult
import online.renlenex.app.domain.model.TeacherTimetable
import online.renlenex.app.domain.model.TimetableCellInput
import online.renlenex.app.domain.model.TimetableCoverage
import online.renlenex.app.domain.model.WeekSlots

interface TimetableRepository {
    /**
     * scheduleId defaults to null, so callers may pass only campusId.
     */
    suspend fun slots(campusId: Long?, scheduleId: Long? = null): AppResult<WeekSlots>

    suspend fun saveSchedule(id: Long?, name: String, campusId: Long?): AppResult<BellSchedule>

    /**
     * scheduleId is nullable here, and the call returns the class's ClassTimetable rather than
     * Unit.
     */
    suspend fun setClassSchedule(classId: Long, scheduleId: Long?): AppResult<ClassTimetable>

    /** Add/remove bell-slot grid; dryRun reports the impact. */
    suspend fun saveSlots(
        days: List<DaySlotsInput>,
        campusId: Long?,
        scheduleId: Long?,
        dryRun: Boolean,
    ): AppResult<SaveSlotsResult>

    suspend fun classTimetable(classId: Long): AppResult<ClassTimetable>

    /** Full class-week replace. */
    suspend fun saveClassTimetable(
        classId: Long,
        cells: List<TimetableCellInput>,
    ): AppResult<ClassTimetable>

    /**
     * Looks up a teacher by explicit id; myTimetable below takes no id but returns the same
     * TeacherTimetable type.
     */
    suspend fun teacherTimetable(teacherId: Long): AppResult<TeacherTimetable>

    suspend fun myTimetable(): AppResult<TeacherTimetable>

    suspend fun periodTeachers(slotId: Long): AppResult<PeriodTeachers>

    suspend fun coverage(campusId: Long?): AppResult<TimetableCoverage>

    /**
     * date is nullable in the cover queries, but assignCover requires a non-null date.
     */
    suspend fun coverNeeded(date: String?, campusId: Long?): AppResult<CoverNeededList>

    suspend fun coverDay(teacherId: Long, date: String?): AppResult<CoverDay>

    suspend fun coverCandidates(entryId: Long, date: String?): AppResult<CoverCandidates>

    /**
     * substituteTeacherId and reason are both nullable, while entryId and date must be given.
     */
    suspend fun assignCover(
        entryId: Long,
        date: String,
        substituteTeacherId: Long?,
        reason: String?,
    ): AppResult<CoverDay>

    /**
     * Takes one id rather than entryId plus date, and returns a CoverDay just as assignCover does.
     */
    suspend fun removeCover(id: Long): AppResult<CoverDay>

    /** Day cover sheet. */
    suspend fun coverSheet(date: String?, campusId: Long?): AppResult<CoverSheet>

    /**
     * Each print method below yields its sheet as an HTML String wrapped in AppResult.
     */
    suspend fun coverPrintHtml(date: String?, campusId: Long?): AppResult<String>

    suspend fun classPrintHtml(classId: Long): AppResult<String>

    suspend fun teacherPrintHtml(teacherId: Long): AppResult<String>

    suspend fun myPrintHtml(): AppResult<String>

    /** Bulk print for the given classes and teachers. */
    suspend fun bulkPrintHtml(classIds: List<Long>, teacherIds: List<Long>): AppResult<String>
}

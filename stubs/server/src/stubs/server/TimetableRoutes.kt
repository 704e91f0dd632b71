// Stand-in for the school's REST server (not part of the product): bell schedules and their periods,
// class timetables, teachers' weeks, free teachers, cover for absent teachers, the school calendar
// (weekly offs and holidays) and the timetable print pages.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.serialization.Serializable

data class BellScheduleRow(override val id: Long, override val orgId: Long, val campusId: Long, val name: String, val isDefault: Boolean) : Row

data class SlotRow(
    override val id: Long,
    override val orgId: Long,
    val scheduleId: Long,
    val dayOfWeek: Int,
    val position: Int,
    val label: String,
    val startTime: String,
    val endTime: String,
    val isBreak: Boolean,
) : Row

/** A class on a bell schedule other than its campus's default; [id] is the class id. */
data class ClassScheduleRow(override val id: Long, override val orgId: Long, val scheduleId: Long) : Row

data class EntryRow(
    override val id: Long,
    override val orgId: Long,
    val classId: Long,
    val slotId: Long,
    val subjectId: Long?,
    val teacherId: Long?,
    val note: String?,
) : Row

data class CoverRow(
    override val id: Long,
    override val orgId: Long,
    val entryId: Long,
    val onDate: String,
    val substituteTeacherId: Long?,
    val reason: String?,
) : Row

/** A campus's weekly offs; [id] is the campus id. */
data class WeeklyOffsRow(override val id: Long, override val orgId: Long, val offs: List<TtWeeklyOff>) : Row

data class CalendarDayRow(
    override val id: Long,
    override val orgId: Long,
    val campusId: Long,
    val name: String,
    val startDate: String,
    val endDate: String,
    val kind: String,
    val note: String?,
) : Row

val Store.bellSchedules get() = table<BellScheduleRow>("bellSchedules")
val Store.slots get() = table<SlotRow>("slots")
val Store.classSchedules get() = table<ClassScheduleRow>("classSchedules")
val Store.timetableEntries get() = table<EntryRow>("timetableEntries")
val Store.covers get() = table<CoverRow>("covers")
val Store.weeklyOffs get() = table<WeeklyOffsRow>("weeklyOffs")
val Store.calendarDays get() = table<CalendarDayRow>("calendarDays")

@Serializable data class TtSchedule(val id: Long, val name: String, val isDefault: Boolean, val classCount: Long)
@Serializable data class TtSlot(val id: Long, val dayOfWeek: Int, val position: Int, val label: String, val startTime: String, val endTime: String, val isBreak: Boolean)
@Serializable data class TtDay(val dayOfWeek: Int, val slots: List<TtSlot>)
@Serializable data class TtWeek(val campusId: Long, val scheduleId: Long?, val schedules: List<TtSchedule>, val days: List<TtDay>)
@Serializable data class TtSlotInput(val position: Int, val label: String, val startTime: String, val endTime: String, val isBreak: Boolean = false)
@Serializable data class TtDayInput(val dayOfWeek: Int, val slots: List<TtSlotInput>)
@Serializable data class TtSaveSlots(val days: List<TtDayInput>, val campusId: Long? = null, val scheduleId: Long? = null, val dryRun: Boolean = false)
@Serializable data class TtDropped(val classId: Long, val className: String, val section: String?, val entries: Int)

@Serializable
data class TtSaveSlotsResult(
    val campusId: Long,
    val scheduleId: Long?,
    val schedules: List<TtSchedule>,
    val days: List<TtDay>,
    val dryRun: Boolean,
    val droppedEntries: Int,
    val droppedBy: List<TtDropped>,
)

@Serializable data class TtSaveSchedule(val id: Long? = null, val name: String, val campusId: Long? = null)
@Serializable data class TtSetClassSchedule(val scheduleId: Long? = null)

@Serializable
data class TtEntry(
    val id: Long, val periodSlotId: Long, val dayOfWeek: Int, val position: Int, val subjectId: Long?,
    val subjectName: String?, val teacherId: Long?, val teacherName: String?, val note: String?,
)

@Serializable
data class TtClassTimetable(
    val classId: Long, val className: String, val section: String?, val academicYear: String, val scheduleId: Long?,
    val scheduleName: String?, val followsDefault: Boolean, val days: List<TtDay>, val entries: List<TtEntry>,
)

@Serializable data class TtEntryInput(val periodSlotId: Long, val subjectId: Long? = null, val teacherId: Long? = null, val note: String? = null)
@Serializable data class TtSaveClassTimetable(val entries: List<TtEntryInput>)

@Serializable
data class TtTeacherPeriod(
    val entryId: Long, val periodSlotId: Long, val dayOfWeek: Int, val position: Int, val label: String, val startTime: String,
    val endTime: String, val classId: Long, val className: String, val section: String?, val subjectId: Long?,
    val subjectName: String?, val note: String?,
)

@Serializable
data class TtCover(val id: Long, val onDate: String, val timetableEntryId: Long, val substituteTeacherId: Long?, val substituteName: String?, val reason: String?)

@Serializable
data class TtCoverPeriod(
    val timetableEntryId: Long, val dayOfWeek: Int, val position: Int, val label: String, val startTime: String,
    val endTime: String, val isBreak: Boolean, val classId: Long, val className: String, val section: String?,
    val subjectId: Long?, val subjectName: String?, val note: String?, val teacherId: Long?, val teacherName: String?,
    val cover: TtCover?,
)

@Serializable data class TtClosedDay(val date: String, val reason: String, val name: String)

@Serializable
data class TtTeacherWeek(
    val teacherId: Long?, val teacherName: String?, val today: String, val todayDayOfWeek: Int, val days: List<TtDay>,
    val periods: List<TtTeacherPeriod>, val cover: List<TtCoverPeriod>, val todayClosed: TtClosedDay?,
)

@Serializable data class TtFreeTeacher(val teacherId: Long, val employeeId: Long, val name: String, val designation: String)

@Serializable
data class TtBusyTeacher(
    val teacherId: Long, val employeeId: Long, val name: String, val designation: String, val classId: Long,
    val className: String, val section: String?,
)

@Serializable
data class TtFreeTeachers(
    val periodSlotId: Long, val dayOfWeek: Int, val position: Int, val label: String, val startTime: String,
    val endTime: String, val teachers: List<TtFreeTeacher>, val busy: List<TtBusyTeacher>,
)

@Serializable
data class TtClassCoverage(
    val classId: Long, val className: String, val section: String?, val academicYear: String, val scheduleName: String?,
    val teachingPeriods: Int, val filled: Int, val unassignedTeacher: Int,
)

@Serializable data class TtCoverage(val campusId: Long, val teachingPeriodsPerWeek: Int, val classes: List<TtClassCoverage>, val complete: Boolean)
@Serializable data class TtCoverNeeded(val teacherId: Long, val employeeId: Long, val name: String, val status: String, val lessons: Int, val arranged: Int)
@Serializable data class TtCoverNeededList(val onDate: String, val campusId: Long, val teachers: List<TtCoverNeeded>)

@Serializable
data class TtCoverDay(val teacherId: Long, val teacherName: String?, val onDate: String, val dayOfWeek: Int, val periods: List<TtCoverPeriod>, val closed: TtClosedDay?)

@Serializable
data class TtCandidate(
    val teacherId: Long, val employeeId: Long, val name: String, val designation: String, val availability: String,
    val busyWith: String?, val teachesThisClass: Boolean,
)

@Serializable
data class TtCandidates(val timetableEntryId: Long, val onDate: String, val startTime: String, val endTime: String, val free: List<TtCandidate>, val unavailable: List<TtCandidate>)

@Serializable data class TtAssignCover(val timetableEntryId: Long, val onDate: String, val substituteTeacherId: Long? = null, val reason: String? = null)

@Serializable
data class TtCoverSheetRow(
    val position: Int, val label: String, val startTime: String, val className: String, val section: String?,
    val subjectName: String?, val insteadOf: String?, val coveredBy: String?, val reason: String?,
)

@Serializable data class TtCoverSheet(val campusId: Long, val onDate: String, val rows: List<TtCoverSheetRow>)

@Serializable data class TtWeeklyOff(val dayOfWeek: Int, val weekOfMonth: Int? = null)
@Serializable data class TtWeeklyOffs(val campusId: Long, val offs: List<TtWeeklyOff>, val bellScheduleDaysOff: List<Int>, val hasBellSchedule: Boolean)
@Serializable data class TtSaveWeeklyOffs(val campusId: Long? = null, val offs: List<TtWeeklyOff> = emptyList())
@Serializable data class TtCalendarDay(val id: Long, val name: String, val startDate: String, val endDate: String, val kind: String, val note: String?, val days: Int)
@Serializable data class TtCalendarDays(val campusId: Long, val from: String, val to: String, val entries: List<TtCalendarDay>)

@Serializable
data class TtSaveCalendarDay(
    val id: Long? = null, val campusId: Long? = null, val name: String, val startDate: String, val endDate: String? = null,
    val kind: String = "CLOSED", val note: String? = null,
)

@Serializable data class TtSchoolCalendar(val campusId: Long, val from: String, val to: String, val workingDays: Int, val closedDays: List<TtClosedDay>)

private const val ABSENT = "ABSENT"
private const val ON_LEAVE = "ON_LEAVE"

private fun dayName(dayOfWeek: Int): String = java.time.DayOfWeek.of(dayOfWeek).getDisplayName(TextStyle.FULL, Locale.ENGLISH)

/** The client's key for a grid cell, e.g. "MON.3". */
private fun cellKey(dayOfWeek: Int, position: Int) = "${dayName(dayOfWeek).take(3).uppercase()}.$position"

private fun ordinal(n: Int) = "$n" + when {
    n % 100 in 11..13 -> "th"
    n % 10 == 1 -> "st"
    n % 10 == 2 -> "nd"
    n % 10 == 3 -> "rd"
    else -> "th"
}

private fun parseDate(value: String?, field: String): LocalDate =
    runCatching { LocalDate.parse(value) }.getOrNull() ?: invalid(field, "Enter a date like 2026-06-01")

private fun overlaps(a: SlotRow, b: SlotRow) = a.dayOfWeek == b.dayOfWeek && a.startTime < b.endTime && b.startTime < a.endTime

private fun ApplicationCall.requireManage() {
    if (!session.can("MANAGE_TIMETABLE")) forbidden()
}

fun Store.defaultSchedule(orgId: Long, campusId: Long): BellScheduleRow? =
    bellSchedules.of(orgId).firstOrNull { it.campusId == campusId && it.isDefault }

fun Store.scheduleOf(c: SchoolClass): BellScheduleRow? =
    classSchedules.find(c.orgId, c.id)?.let { bellSchedules[it.scheduleId] } ?: defaultSchedule(c.orgId, c.campusId)

fun Store.slotsOf(scheduleId: Long?): List<SlotRow> =
    slots.all().filter { it.scheduleId == scheduleId }.sortedWith(compareBy({ it.dayOfWeek }, { it.position }))

private fun SlotRow.json() = TtSlot(id, dayOfWeek, position, label, startTime, endTime, isBreak)

private fun daysJson(slots: List<SlotRow>) = slots.groupBy { it.dayOfWeek }.toSortedMap().map { (d, s) -> TtDay(d, s.map { it.json() }) }

private fun Store.schedulesJson(orgId: Long, campusId: Long): List<TtSchedule> {
    val campusClasses = classes.of(orgId).filter { it.campusId == campusId }
    return bellSchedules.of(orgId).filter { it.campusId == campusId }.map { b ->
        TtSchedule(b.id, b.name, b.isDefault, campusClasses.count { scheduleOf(it)?.id == b.id }.toLong())
    }
}

data class ClassSubjectRef(val subjectId: Long, val name: String, val teacherId: Long?)

/** A class's subjects and who teaches each, as the exams area keeps them. */
fun Store.classSubjects(classId: Long): List<ClassSubjectRef> {
    val subjects = table<ExSubjectRow>("exSubjects")
    return table<ExClassSubjectRow>("exClassSubjects").all().filter { it.classId == classId }
        .mapNotNull { cs -> subjects[cs.subjectId]?.let { ClassSubjectRef(cs.subjectId, it.name, cs.teacherId) } }
}

fun Store.classSubjectName(classId: Long, subjectId: Long?) = subjectId?.let { id -> classSubjects(classId).firstOrNull { it.subjectId == id }?.name }

private fun Store.activeTeachers(orgId: Long, campusId: Long) =
    employees.of(orgId).filter { it.isTeacher && it.status == "ACTIVE" && it.campusId == campusId }.sortedBy { it.person.fullName.lowercase() }

private fun Store.classTimetable(c: SchoolClass): TtClassTimetable {
    val schedule = scheduleOf(c)
    val slots = slotsOf(schedule?.id)
    val byId = slots.associateBy { it.id }
    val entries = timetableEntries.of(c.orgId).filter { it.classId == c.id && it.slotId in byId }
        .sortedWith(compareBy({ byId.getValue(it.slotId).dayOfWeek }, { byId.getValue(it.slotId).position }))
        .map { e ->
            val slot = byId.getValue(e.slotId)
            TtEntry(e.id, slot.id, slot.dayOfWeek, slot.position, e.subjectId, classSubjectName(c.id, e.subjectId), e.teacherId, teacherName(e.teacherId), e.note)
        }
    return TtClassTimetable(
        c.id, c.name, c.section, c.academicYear, schedule?.id, schedule?.name, classSchedules.find(c.orgId, c.id) == null,
        daysJson(slots), entries,
    )
}

/** Removes entries and the cover arranged for them. */
private fun Store.dropEntries(entries: List<EntryRow>) {
    val ids = entries.map { it.id }.toSet()
    entries.forEach { timetableEntries.remove(it.id) }
    covers.all().filter { it.entryId in ids }.forEach { covers.remove(it.id) }
}

/** Why the school is closed on [date] (a holiday, else a weekly off), or null on a working day. */
fun Store.closedDay(orgId: Long, campusId: Long, date: LocalDate): TtClosedDay? {
    val iso = date.toString()
    val entries = calendarDays.of(orgId).filter { it.campusId == campusId && it.startDate <= iso && it.endDate >= iso }
    if (entries.any { it.kind == "WORKING" }) return null
    entries.firstOrNull { it.kind == "CLOSED" }?.let { return TtClosedDay(iso, "HOLIDAY", it.name) }
    val week = (date.dayOfMonth - 1) / 7 + 1
    val off = weeklyOffs.find(orgId, campusId)?.offs.orEmpty()
        .firstOrNull { it.dayOfWeek == date.dayOfWeek.value && (it.weekOfMonth == null || it.weekOfMonth == week) } ?: return null
    val day = dayName(off.dayOfWeek)
    return TtClosedDay(iso, "WEEKLY_OFF", off.weekOfMonth?.let { "${ordinal(it)} $day" } ?: day)
}

private fun Store.coverPeriod(e: EntryRow, date: String?): TtCoverPeriod {
    val slot = slots[e.slotId]!!
    val c = classes[e.classId]!!
    val cover = date?.let { d -> covers.of(e.orgId).firstOrNull { it.entryId == e.id && it.onDate == d } }
    return TtCoverPeriod(
        e.id, slot.dayOfWeek, slot.position, slot.label, slot.startTime, slot.endTime, slot.isBreak, c.id, c.name, c.section,
        e.subjectId, classSubjectName(c.id, e.subjectId), e.note, e.teacherId, teacherName(e.teacherId),
        cover?.let { TtCover(it.id, it.onDate, e.id, it.substituteTeacherId, teacherName(it.substituteTeacherId), it.reason) },
    )
}

/** A teacher's lessons (entries on live slots of their class's schedule), in week order. */
private fun Store.lessonsOf(orgId: Long, teacherId: Long): List<EntryRow> =
    timetableEntries.of(orgId).filter { e ->
        e.teacherId == teacherId && slots[e.slotId]?.let { s -> classes[e.classId]?.let { scheduleOf(it)?.id } == s.scheduleId } == true
    }.sortedWith(compareBy({ slots[it.slotId]!!.dayOfWeek }, { slots[it.slotId]!!.startTime }))

private fun Store.teacherWeek(orgId: Long, teacherId: Long?, campusId: Long): TtTeacherWeek {
    val today = LocalDate.now()
    val monday = today.minusDays(today.dayOfWeek.value - 1L)
    val week = (0L..6L).map { monday.plusDays(it).toString() }.toSet()
    val lessons = teacherId?.let { lessonsOf(orgId, it) }.orEmpty()
    val periods = lessons.map { e ->
        val s = slots[e.slotId]!!
        val c = classes[e.classId]!!
        TtTeacherPeriod(e.id, s.id, s.dayOfWeek, s.position, s.label, s.startTime, s.endTime, c.id, c.name, c.section, e.subjectId, classSubjectName(c.id, e.subjectId), e.note)
    }
    val cover = covers.of(orgId).filter { teacherId != null && it.substituteTeacherId == teacherId && it.onDate in week }
        .mapNotNull { cv -> timetableEntries[cv.entryId]?.let { coverPeriod(it, cv.onDate) } }
    return TtTeacherWeek(
        teacherId, teacherName(teacherId), today.toString(), today.dayOfWeek.value,
        daysJson(slotsOf(defaultSchedule(orgId, campusId)?.id)), periods, cover, closedDay(orgId, campusId, today),
    )
}

private fun Store.coverDay(orgId: Long, teacherId: Long, date: LocalDate): TtCoverDay {
    val teacher = employees.require(orgId, teacherId)
    val periods = lessonsOf(orgId, teacherId).filter { slots[it.slotId]!!.dayOfWeek == date.dayOfWeek.value }
        .map { coverPeriod(it, date.toString()) }
    return TtCoverDay(teacherId, teacher.person.fullName, date.toString(), date.dayOfWeek.value, periods, closedDay(orgId, teacher.campusId, date))
}

/** A staff member's attendance mark on a yyyy-MM-dd date, as the attendance area keeps it. */
private fun Store.staffStatusOn(employeeId: Long, date: String) =
    staffMarks.all().firstOrNull { it.employeeId == employeeId && it.date == date }?.status

private fun Store.isAway(employeeId: Long, date: String) = staffStatusOn(employeeId, date) in setOf(ABSENT, ON_LEAVE)

/** Who could take [entry] on [date]: every other teacher, free or why not. */
private fun Store.candidates(entry: EntryRow, date: LocalDate): TtCandidates {
    val slot = slots[entry.slotId]!!
    val iso = date.toString()
    val campusId = classes[entry.classId]!!.campusId
    val all = activeTeachers(entry.orgId, campusId).filter { it.id != entry.teacherId }.map { t ->
        val teaching = timetableEntries.of(entry.orgId).firstOrNull { e ->
            e.teacherId == t.id && slots[e.slotId]?.let { overlaps(it, slot) } == true
        }
        val covering = covers.of(entry.orgId).firstOrNull { cv ->
            cv.substituteTeacherId == t.id && cv.onDate == iso && cv.entryId != entry.id &&
                timetableEntries[cv.entryId]?.let { e -> slots[e.slotId]?.let { overlaps(it, slot) } } == true
        }
        val (availability, busyWith) = when {
            isAway(t.id, iso) -> "AWAY" to null
            teaching != null -> "TEACHING" to classes[teaching.classId]?.label
            covering != null -> "ON_COVER" to timetableEntries[covering.entryId]?.let { classes[it.classId]?.label }
            else -> "FREE" to null
        }
        val teachesClass = timetableEntries.of(entry.orgId).any { it.teacherId == t.id && it.classId == entry.classId }
        TtCandidate(t.id, t.id, t.person.fullName, t.designation, availability, busyWith, teachesClass)
    }
    val (free, unavailable) = all.partition { it.availability == "FREE" }
    return TtCandidates(entry.id, iso, slot.startTime, slot.endTime, free.sortedByDescending { it.teachesThisClass }, unavailable)
}

private fun Store.coverSheet(orgId: Long, campusId: Long, date: String): List<TtCoverSheetRow> =
    covers.of(orgId).filter { it.onDate == date }.mapNotNull { cv ->
        val e = timetableEntries[cv.entryId] ?: return@mapNotNull null
        val c = classes[e.classId]?.takeIf { it.campusId == campusId } ?: return@mapNotNull null
        val s = slots[e.slotId]!!
        TtCoverSheetRow(s.position, s.label, s.startTime, c.name, c.section, classSubjectName(c.id, e.subjectId), teacherName(e.teacherId), teacherName(cv.substituteTeacherId), cv.reason)
    }.sortedBy { it.startTime }

/** One timetable's lines for a print page: "Mon · Period 1 (08:00–08:40)" → "English · K. Joshi". */
private fun Store.printLines(entries: List<EntryRow>, withClass: Boolean): List<Pair<String, String?>> =
    entries.map { e ->
        val s = slots[e.slotId]!!
        val c = classes[e.classId]!!
        val what = listOfNotNull(classSubjectName(c.id, e.subjectId) ?: e.note, c.label.takeIf { withClass }, teacherName(e.teacherId).takeIf { !withClass })
        "${dayName(s.dayOfWeek).take(3)} · ${s.label} (${s.startTime}–${s.endTime})" to what.joinToString(" · ")
    }

private fun Store.classPrint(c: SchoolClass): List<Pair<String, String?>> {
    val live = slotsOf(scheduleOf(c)?.id).map { it.id }.toSet()
    return printLines(timetableEntries.of(c.orgId).filter { it.classId == c.id && it.slotId in live }
        .sortedWith(compareBy({ slots[it.slotId]!!.dayOfWeek }, { slots[it.slotId]!!.position })), withClass = false)
}

fun Route.timetableRoutes(store: Store) {
    get("timetable/slots") {
        val s = call.session
        val campusId = store.campusFor(s, call.qLong("campusId"))
        val schedule = call.qLong("scheduleId")?.let { store.bellSchedules.require(s.orgId, it) } ?: store.defaultSchedule(s.orgId, campusId)
        call.respond(TtWeek(campusId, schedule?.id, store.schedulesJson(s.orgId, campusId), daysJson(store.slotsOf(schedule?.id))))
    }
    put("timetable/schedules") {
        call.requireManage()
        val r = call.receive<TtSaveSchedule>()
        val s = call.session
        if (r.name.isBlank()) invalid("name", "Give the timings a name")
        val campusId = store.campusFor(s, r.campusId)
        val row = store.tx {
            if (r.id != null) store.bellSchedules.update(s.orgId, r.id) { it.copy(name = r.name.trim()) }
            else store.bellSchedules.insert { BellScheduleRow(it, s.orgId, campusId, r.name.trim(), store.defaultSchedule(s.orgId, campusId) == null) }
        }
        call.respond(store.schedulesJson(s.orgId, row.campusId).first { it.id == row.id })
    }
    put("timetable/slots") {
        call.requireManage()
        val r = call.receive<TtSaveSlots>()
        val s = call.session
        val campusId = store.campusFor(s, r.campusId)
        val errors = r.days.flatMapIndexed { i, day ->
            if (day.dayOfWeek !in 1..7) return@flatMapIndexed listOf(FieldError("days[$i].dayOfWeek", "Choose a day of the week"))
            day.slots.flatMapIndexed { j, slot ->
                val start = runCatching { LocalTime.parse(slot.startTime.trim()) }.getOrNull()
                val end = runCatching { LocalTime.parse(slot.endTime.trim()) }.getOrNull()
                listOfNotNull(
                    FieldError("days[$i].slots[$j].label", "Give the period a name").takeIf { slot.label.isBlank() },
                    FieldError("days[$i].slots[$j].startTime", "Enter a time like 08:00").takeIf { start == null },
                    FieldError("days[$i].slots[$j].endTime", "Enter a time like 08:40").takeIf { end == null },
                    FieldError("days[$i].slots[$j].endTime", "It ends before it starts").takeIf { start != null && end != null && !end.isAfter(start) },
                )
            }
        }
        if (errors.isNotEmpty()) throw ApiError(HttpStatusCode.UnprocessableEntity, "VALIDATION", errors.first().message, errors)
        val result = store.tx {
            val schedule = r.scheduleId?.let { store.bellSchedules.require(s.orgId, it) } ?: store.defaultSchedule(s.orgId, campusId)
            val old = store.slotsOf(schedule?.id)
            val wanted = r.days.flatMap { d -> d.slots.map { d.dayOfWeek to it } }
            // A period keeps its id (and its lessons) while its day and position stay and it is no break.
            val wantedAt = wanted.associate { (day, slot) -> (day to slot.position) to slot }
            val keptIds = old.filter { wantedAt[it.dayOfWeek to it.position]?.isBreak == false }.map { it.id }.toSet()
            val dropped = store.timetableEntries.of(s.orgId).filter { e -> old.any { it.id == e.slotId } && e.slotId !in keptIds }
            val droppedBy = dropped.groupBy { it.classId }.map { (classId, list) ->
                val c = store.classes[classId]!!
                TtDropped(c.id, c.name, c.section, list.size)
            }
            if (r.dryRun) {
                return@tx TtSaveSlotsResult(campusId, schedule?.id, store.schedulesJson(s.orgId, campusId), daysJson(old), true, dropped.size, droppedBy)
            }
            val target = schedule ?: store.bellSchedules.insert { BellScheduleRow(it, s.orgId, campusId, "School day", true) }
            val saved = wanted.map { (day, slot) ->
                val row = SlotRow(0, s.orgId, target.id, day, slot.position, slot.label.trim(), slot.startTime.trim(), slot.endTime.trim(), slot.isBreak)
                old.firstOrNull { it.dayOfWeek == day && it.position == slot.position }?.let { store.slots.put(row.copy(id = it.id)) }
                    ?: store.slots.insert { row.copy(id = it) }
            }
            old.filter { o -> saved.none { it.id == o.id } }.forEach { store.slots.remove(it.id) }
            store.dropEntries(dropped)
            TtSaveSlotsResult(campusId, target.id, store.schedulesJson(s.orgId, campusId), daysJson(store.slotsOf(target.id)), false, dropped.size, droppedBy)
        }
        call.respond(result)
    }
    put("timetable/classes/{id}/schedule") {
        call.requireManage()
        val r = call.receive<TtSetClassSchedule>()
        val s = call.session
        val c = store.classes.require(s.orgId, call.idParam())
        val result = store.tx {
            val before = store.slotsOf(store.scheduleOf(c)?.id).associateBy { it.id }
            val target = r.scheduleId?.let { store.bellSchedules.require(s.orgId, it) }
            if (target == null || target.isDefault) store.classSchedules.remove(c.id)
            else store.classSchedules.put(ClassScheduleRow(c.id, s.orgId, target.id))
            // Entries move to the same day and period of the new timings, where it has one.
            val after = store.slotsOf(store.scheduleOf(c)?.id)
            val lost = mutableListOf<EntryRow>()
            store.timetableEntries.of(s.orgId).filter { it.classId == c.id && it.slotId in before }.forEach { e ->
                val old = before.getValue(e.slotId)
                val slot = after.firstOrNull { it.dayOfWeek == old.dayOfWeek && it.position == old.position && !it.isBreak }
                if (slot == null) lost += e else store.timetableEntries.put(e.copy(slotId = slot.id))
            }
            store.dropEntries(lost)
            store.classTimetable(c)
        }
        call.respond(result)
    }
    get("timetable/classes/{id}") {
        call.respond(store.classTimetable(store.classes.require(call.session.orgId, call.idParam())))
    }
    put("timetable/classes/{id}") {
        call.requireManage()
        val r = call.receive<TtSaveClassTimetable>()
        val s = call.session
        val c = store.classes.require(s.orgId, call.idParam())
        val result = store.tx {
            val slots = store.slotsOf(store.scheduleOf(c)?.id).associateBy { it.id }
            val wanted = r.entries.filter { it.subjectId != null || it.teacherId != null || !it.note.isNullOrBlank() }
            wanted.forEach { e ->
                val slot = slots[e.periodSlotId] ?: invalid("periodSlotId", "That period isn't on this class's timings")
                if (slot.isBreak) invalid(cellKey(slot.dayOfWeek, slot.position), "A break can't have a lesson")
                if (e.teacherId != null && store.employees.find(s.orgId, e.teacherId) == null) {
                    invalid(cellKey(slot.dayOfWeek, slot.position), "Choose a teacher of this school")
                }
            }
            val others = store.timetableEntries.of(s.orgId).filter { it.classId != c.id && it.teacherId != null }
            val clashes = wanted.mapNotNull { e ->
                val slot = slots.getValue(e.periodSlotId)
                val other = others.firstOrNull { o -> o.teacherId == e.teacherId && store.slots[o.slotId]?.let { overlaps(it, slot) } == true }
                    ?: return@mapNotNull null
                FieldError(cellKey(slot.dayOfWeek, slot.position), "${store.teacherName(e.teacherId)} is teaching ${store.classes[other.classId]?.label} then")
            }
            if (clashes.isNotEmpty()) {
                throw ApiError(HttpStatusCode.Conflict, "TEACHER_CLASH", "A teacher is already taking another class then", clashes)
            }
            val current = store.timetableEntries.of(s.orgId).filter { it.classId == c.id }
            wanted.forEach { e ->
                val row = EntryRow(0, s.orgId, c.id, e.periodSlotId, e.subjectId, e.teacherId, e.note?.trim()?.ifEmpty { null })
                current.firstOrNull { it.slotId == e.periodSlotId }?.let { store.timetableEntries.put(row.copy(id = it.id)) }
                    ?: store.timetableEntries.insert { row.copy(id = it) }
            }
            store.dropEntries(current.filter { old -> wanted.none { it.periodSlotId == old.slotId } })
            store.classTimetable(c)
        }
        call.respond(result)
    }
    get("timetable/teachers/{id}") {
        val s = call.session
        val teacher = store.employees.require(s.orgId, call.idParam())
        call.respond(store.teacherWeek(s.orgId, teacher.id, teacher.campusId))
    }
    get("me/timetable") {
        val s = call.session
        val me = s.user.employeeId?.let { store.employees[it] }
        call.respond(store.teacherWeek(s.orgId, me?.id, me?.campusId ?: store.campusFor(s, null)))
    }
    get("timetable/free-teachers") {
        val s = call.session
        val slot = store.slots.require(s.orgId, call.qLong("slotId") ?: invalid("slotId", "Choose a period"))
        val campusId = store.bellSchedules[slot.scheduleId]!!.campusId
        val busy = mutableListOf<TtBusyTeacher>()
        val free = store.activeTeachers(s.orgId, campusId).filter { t ->
            val e = store.timetableEntries.of(s.orgId).firstOrNull { e -> e.teacherId == t.id && store.slots[e.slotId]?.let { overlaps(it, slot) } == true }
            val c = e?.let { store.classes[it.classId] }
            if (c != null) busy += TtBusyTeacher(t.id, t.id, t.person.fullName, t.designation, c.id, c.name, c.section)
            c == null
        }.map { TtFreeTeacher(it.id, it.id, it.person.fullName, it.designation) }
        call.respond(TtFreeTeachers(slot.id, slot.dayOfWeek, slot.position, slot.label, slot.startTime, slot.endTime, free, busy))
    }
    get("timetable/coverage") {
        val s = call.session
        val campusId = store.campusFor(s, call.qLong("campusId"))
        val rows = store.classes.of(s.orgId).filter { it.campusId == campusId }.map { c ->
            val t = store.classTimetable(c)
            val teaching = t.days.sumOf { d -> d.slots.count { !it.isBreak } }
            TtClassCoverage(c.id, c.name, c.section, c.academicYear, t.scheduleName, teaching, t.entries.size, t.entries.count { it.teacherId == null })
        }
        val perWeek = store.slotsOf(store.defaultSchedule(s.orgId, campusId)?.id).count { !it.isBreak }
        call.respond(TtCoverage(campusId, perWeek, rows, perWeek > 0 && rows.isNotEmpty() && rows.all { it.filled >= it.teachingPeriods && it.unassignedTeacher == 0 }))
    }
    get("timetable/cover/needed") {
        val s = call.session
        val campusId = store.campusFor(s, call.qLong("campusId"))
        val date = call.qStr("date")?.let { parseDate(it, "date") } ?: LocalDate.now()
        val iso = date.toString()
        val teachers = store.activeTeachers(s.orgId, campusId).mapNotNull { t ->
            val status = store.staffStatusOn(t.id, iso)?.takeIf { it == ABSENT || it == ON_LEAVE } ?: return@mapNotNull null
            val lessons = store.lessonsOf(s.orgId, t.id).filter { store.slots[it.slotId]!!.dayOfWeek == date.dayOfWeek.value }
            val arranged = lessons.count { e -> store.covers.of(s.orgId).any { it.entryId == e.id && it.onDate == iso } }
            TtCoverNeeded(t.id, t.id, t.person.fullName, status, lessons.size, arranged).takeIf { lessons.isNotEmpty() }
        }
        call.respond(TtCoverNeededList(iso, campusId, teachers))
    }
    get("timetable/cover") {
        val s = call.session
        val teacherId = call.qLong("teacherId") ?: invalid("teacherId", "Choose a teacher")
        val date = call.qStr("date")?.let { parseDate(it, "date") } ?: LocalDate.now()
        call.respond(store.coverDay(s.orgId, teacherId, date))
    }
    get("timetable/cover/free") {
        val s = call.session
        val entry = store.timetableEntries.require(s.orgId, call.qLong("entryId") ?: invalid("entryId", "Choose a lesson"))
        val date = call.qStr("date")?.let { parseDate(it, "date") } ?: LocalDate.now()
        call.respond(store.candidates(entry, date))
    }
    post("timetable/cover") {
        call.requireManage()
        val r = call.receive<TtAssignCover>()
        val s = call.session
        val entry = store.timetableEntries.require(s.orgId, r.timetableEntryId)
        val date = parseDate(r.onDate, "onDate")
        val absent = entry.teacherId ?: invalid("timetableEntryId", "This lesson has no teacher")
        if (store.slots[entry.slotId]!!.dayOfWeek != date.dayOfWeek.value) invalid("onDate", "This lesson isn't on a ${dayName(date.dayOfWeek.value)}")
        val reason = r.reason?.trim()?.ifEmpty { null }
        if (r.substituteTeacherId == null && reason == null) invalid("substituteTeacherId", "Choose who covers, or say why nobody does")
        val day = store.tx {
            if (r.substituteTeacherId != null) {
                val who = store.candidates(entry, date).let { it.free + it.unavailable }.firstOrNull { it.teacherId == r.substituteTeacherId }
                    ?: invalid("substituteTeacherId", "Choose another teacher of this school")
                if (who.availability != "FREE") conflict("${who.name} can't cover then (${who.busyWith ?: who.availability.lowercase()})")
            }
            val row = CoverRow(0, s.orgId, entry.id, date.toString(), r.substituteTeacherId, reason)
            store.covers.of(s.orgId).firstOrNull { it.entryId == entry.id && it.onDate == row.onDate }
                ?.let { store.covers.put(row.copy(id = it.id)) } ?: store.covers.insert { row.copy(id = it) }
            store.coverDay(s.orgId, absent, date)
        }
        call.respond(day)
    }
    delete("timetable/cover/{id}") {
        call.requireManage()
        val s = call.session
        val cover = store.covers.require(s.orgId, call.idParam())
        store.covers.remove(cover.id)
        val teacherId = store.timetableEntries[cover.entryId]?.teacherId ?: notFound()
        call.respond(store.coverDay(s.orgId, teacherId, LocalDate.parse(cover.onDate)))
    }
    get("timetable/cover/day") {
        val s = call.session
        val campusId = store.campusFor(s, call.qLong("campusId"))
        val date = call.qStr("date")?.let { parseDate(it, "date") } ?: LocalDate.now()
        call.respond(TtCoverSheet(campusId, date.toString(), store.coverSheet(s.orgId, campusId, date.toString())))
    }
    get("timetable/cover/print") {
        val s = call.session
        val date = (call.qStr("date")?.let { parseDate(it, "date") } ?: LocalDate.now()).toString()
        val rows = store.coverSheet(s.orgId, store.campusFor(s, call.qLong("campusId")), date)
        val lines = rows.map { "${it.label} (${it.startTime}) · ${listOfNotNull(it.className, it.section).joinToString(" ")}" to listOfNotNull(it.subjectName, it.insteadOf?.let { n -> "instead of $n" }, it.coveredBy ?: it.reason).joinToString(" · ") }
        call.respondText(htmlPage("Cover for $date", lines), ContentType.Text.Html)
    }
    get("timetable/classes/{id}/print") {
        val c = store.classes.require(call.session.orgId, call.idParam())
        call.respondText(htmlPage("Timetable — ${c.label}", store.classPrint(c)), ContentType.Text.Html)
    }
    get("timetable/teachers/{id}/print") {
        val s = call.session
        val t = store.employees.require(s.orgId, call.idParam())
        call.respondText(htmlPage("Timetable — ${t.person.fullName}", store.printLines(store.lessonsOf(s.orgId, t.id), withClass = true)), ContentType.Text.Html)
    }
    get("me/timetable/print") {
        val s = call.session
        val me = s.user.employeeId?.let { store.employees[it] }
        val lines = me?.let { store.printLines(store.lessonsOf(s.orgId, it.id), withClass = true) }.orEmpty()
        call.respondText(htmlPage("My timetable — ${me?.person?.fullName.orEmpty()}", lines), ContentType.Text.Html)
    }
    get("timetable/print") {
        val s = call.session
        fun ids(name: String) = call.qStr(name)?.split(",")?.mapNotNull { it.trim().toLongOrNull() }.orEmpty()
        val lines = ids("classIds").map { store.classes.require(s.orgId, it) }.flatMap { c ->
            listOf(c.label to null) + store.classPrint(c)
        } + ids("teacherIds").map { store.employees.require(s.orgId, it) }.flatMap { t ->
            listOf(t.person.fullName to null) + store.printLines(store.lessonsOf(s.orgId, t.id), withClass = true)
        }
        call.respondText(htmlPage("Timetables", lines), ContentType.Text.Html)
    }
    calendarRoutes(store)
}

private fun Store.weeklyOffsJson(orgId: Long, campusId: Long): TtWeeklyOffs {
    val slotDays = slotsOf(defaultSchedule(orgId, campusId)?.id).map { it.dayOfWeek }.toSet()
    return TtWeeklyOffs(
        campusId, weeklyOffs.find(orgId, campusId)?.offs.orEmpty(),
        if (slotDays.isEmpty()) emptyList() else (1..7).filter { it !in slotDays }, slotDays.isNotEmpty(),
    )
}

private fun CalendarDayRow.json() =
    TtCalendarDay(id, name, startDate, endDate, kind, note, ChronoUnit.DAYS.between(LocalDate.parse(startDate), LocalDate.parse(endDate)).toInt() + 1)

private fun Route.calendarRoutes(store: Store) {
    get("calendar/weekly-offs") {
        val s = call.session
        call.respond(store.weeklyOffsJson(s.orgId, store.campusFor(s, call.qLong("campusId"))))
    }
    put("calendar/weekly-offs") {
        call.requireManage()
        val r = call.receive<TtSaveWeeklyOffs>()
        val s = call.session
        val campusId = store.campusFor(s, r.campusId)
        r.offs.forEach {
            if (it.dayOfWeek !in 1..7) invalid("offs", "Choose a day of the week")
            if (it.weekOfMonth != null && it.weekOfMonth !in 1..5) invalid("offs", "Choose a week from 1st to 5th")
        }
        store.weeklyOffs.put(WeeklyOffsRow(campusId, s.orgId, r.offs.distinct()))
        call.respond(store.weeklyOffsJson(s.orgId, campusId))
    }
    get("calendar/days") {
        val s = call.session
        val campusId = store.campusFor(s, call.qLong("campusId"))
        val from = call.qStr("from")
        val to = call.qStr("to")
        val rows = store.calendarDays.of(s.orgId).filter {
            it.campusId == campusId && (to == null || it.startDate <= to) && (from == null || it.endDate >= from)
        }.sortedBy { it.startDate }
        call.respond(TtCalendarDays(campusId, from.orEmpty(), to.orEmpty(), rows.map { it.json() }))
    }
    post("calendar/days") {
        call.requireManage()
        val r = call.receive<TtSaveCalendarDay>()
        val s = call.session
        if (r.name.isBlank()) invalid("name", "Give it a name")
        val start = parseDate(r.startDate, "startDate")
        val end = r.endDate?.takeIf { it.isNotBlank() }?.let { parseDate(it, "endDate") } ?: start
        if (end.isBefore(start)) invalid("endDate", "End must be on or after the start")
        if (r.kind !in setOf("CLOSED", "WORKING")) invalid("kind", "Choose closed or working")
        val row = CalendarDayRow(0, s.orgId, store.campusFor(s, r.campusId), r.name.trim(), start.toString(), end.toString(), r.kind, r.note)
        val saved = if (r.id != null) store.calendarDays.update(s.orgId, r.id) { row.copy(id = it.id, campusId = it.campusId) }
        else store.calendarDays.insert { row.copy(id = it) }
        call.respond(saved.json())
    }
    delete("calendar/days/{id}") {
        call.requireManage()
        val row = store.calendarDays.require(call.session.orgId, call.idParam())
        store.calendarDays.remove(row.id)
        call.respond(HttpStatusCode.NoContent)
    }
    get("calendar") {
        val s = call.session
        val campusId = store.campusFor(s, call.qLong("campusId"))
        val from = call.qStr("from")?.let { parseDate(it, "from") } ?: LocalDate.now().withDayOfMonth(1)
        val to = call.qStr("to")?.let { parseDate(it, "to") } ?: from.plusMonths(1).minusDays(1)
        if (to.isBefore(from)) invalid("to", "The end is before the start")
        val dates = generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.toList()
        val closed = dates.mapNotNull { store.closedDay(s.orgId, campusId, it) }
        call.respond(TtSchoolCalendar(campusId, from.toString(), to.toString(), dates.size - closed.size, closed))
    }
}

/*
 * Exercises the timetable screens through their view models against StandIn, with Koin restarted
 * around each test. Each test builds a School, whose fields post two classes and three teachers
 * with the owner's token and then sign the owner in. saveWeek stores a six-day week and reads it
 * back so the slot ids are known, and slot turns a day and a position into such an id. fill stores
 * a class's lessons through TimetableRepository. The view models are then driven by intents and
 * checked through state.await and effects.await, with repository reads of what was stored.
 */
package online.renlenex.app.feature.timetable

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DaySlotsInput
import online.renlenex.app.domain.model.PeriodSlotInput
import online.renlenex.app.domain.model.TimetableCellInput
import online.renlenex.app.domain.model.WeekSlots
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.feature.attendance.attendanceToday
import online.renlenex.app.feature.classes.add.AddClassIntent
import online.renlenex.app.feature.classes.add.AddClassViewModel
import online.renlenex.app.feature.exams.SubjectsByClassIntent
import online.renlenex.app.feature.exams.SubjectsByClassViewModel
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.Koin
import org.koin.core.context.stopKoin

/** The timetable jobs through their view models, against the server stand-in. */
class TimetableJobsTest {
    companion object {
        /**
         * A static extension field gives one StandIn for the whole class, so each test passes
         * School a different tag to keep its emails apart.
         */
        @JvmField @RegisterExtension val standIn = StandIn()
    }

    private lateinit var app: Koin

    @BeforeTest fun start() { app = startApp() }
    @AfterTest fun stop() = stopKoin()

    /**
     * A getter rather than a stored value, so the repository is looked up in the Koin that start()
     * assigned; resolving it at construction would read app before it is set.
     */
    private val timetable get() = app.get<TimetableRepository>()

    /** A school with two classes and three teachers, its owner signed in. */
    private inner class School(tag: String) {
        // Property initializers run in order before the init block, so every record below is
        // posted with the owner's token before the app signs in.
        val owner = standIn.registerSchool("owner@$tag.test")
        val class5 = add("classes", """{"name":"Class 5","section":"A","academicYear":"2026-27"}""")
        val class6 = add("classes", """{"name":"Class 6","section":"B","academicYear":"2026-27"}""")
        val asha = teacher("Asha")
        val bina = teacher("Bina")
        val chitra = teacher("Chitra")

        init { app.signIn(owner.email) }

        // Returns the id the server gives the new record; getValue throws if the reply has no id.
        fun add(path: String, json: String) = standIn.post(path, json, owner.accessToken).getValue("id").jsonPrimitive.long
        fun teacher(name: String) = add("employees", """{"designation":"Teacher","person":{"firstName":"$name"}}""")
    }

    /** Monday to Saturday: two periods, a break, a third period. */
    private suspend fun saveWeek(): WeekSlots {
        val day = listOf(
            PeriodSlotInput(1, "Period 1", "08:00", "08:40"),
            PeriodSlotInput(2, "Period 2", "08:40", "09:20"),
            PeriodSlotInput(3, "Break", "09:20", "09:40", isBreak = true),
            PeriodSlotInput(4, "Period 3", "09:40", "10:20"),
        )
        // Days 1 to 6 each get the same four slots, position 3 being the break.
        val saved = timetable.saveSlots((1..6).map { DaySlotsInput(it, day) }, null, null, false)
        assertIs<AppResult.Success<*>>(saved)
        // Read back so the tests can use the ids the server assigned to each slot.
        return (timetable.slots(null) as AppResult.Success).data
    }

    /**
     * Looks up a slot id by day and position; day(day)!! and first throw when either is missing.
     * With saveWeek's layout, slot(1, 4) is Monday's Period 3, since position 3 is the break.
     */
    private fun WeekSlots.slot(day: Int, position: Int) = day(day)!!.slots.first { it.position == position }.id

    /**
     * Stores the given cells as the class's timetable and fails the test at once unless the save
     * succeeds.
     */
    private suspend fun fill(classId: Long, vararg cells: TimetableCellInput) =
        assertIs<AppResult.Success<*>>(timetable.saveClassTimetable(classId, cells.toList()))

    @Test
    fun `the school day's periods are set, a period ending before it starts is refused first`() = runBlocking {
        School("day")
        val vm = app.get<SchoolDayViewModel>()
        // A school with no periods yet starts from a suggested day.
        assertEquals(6, vm.state.await { !it.loading }.slots.size)

        vm.onIntent(SchoolDayIntent.SetEnd(0, "07:30"))
        vm.onIntent(SchoolDayIntent.Save)
        val refused = vm.state.await { !it.saving && it.fieldErrors.isNotEmpty() }
        // Only the first slot of the first day is flagged: 07:30 ends before that period starts,
        // and the error key names its day and slot index.
        assertEquals(setOf("days[0].slots[0].endTime"), refused.fieldErrors.keys)
        assertIs<SchoolDayEffect.Error>(vm.effects.await())
        // The week is still empty, so the refusal happened before anything was stored.
        assertTrue((timetable.slots(null) as AppResult.Success).data.isEmpty)

        vm.onIntent(SchoolDayIntent.SetEnd(0, "08:40"))
        vm.onIntent(SchoolDayIntent.CopyToAllDays)
        vm.onIntent(SchoolDayIntent.Save)
        // Saved carries 0 here, where no lessons were removed; the next test expects 1 after one
        // lesson is dropped.
        assertEquals(SchoolDayEffect.Saved(0), vm.effects.await())

        val week = (timetable.slots(null) as AppResult.Success).data
        assertEquals(listOf(1, 2, 3, 4, 5, 6), week.workingDays)
        assertEquals(listOf("Period 1", "Period 2", "Short break", "Period 3", "Period 4", "Period 5"), week.day(4)!!.slots.map { it.label })
        // Six slots less the one break leave five teaching slots.
        assertEquals(5, week.day(6)!!.teachingSlots.size)
        // Once saved, the screen holds no unsaved changes and keeps the corrected end time.
        assertEquals("08:40", vm.state.await { !it.hasChanges }.slots.first().endTime)
    }

    @Test
    fun `removing periods that hold lessons is saved only once the loss is confirmed`() = runBlocking {
        val s = School("drop")
        val week = saveWeek()
        fill(s.class5, TimetableCellInput(week.slot(1, 4), teacherId = s.asha, note = "Reading"))
        val vm = app.get<SchoolDayViewModel>()
        vm.state.await { !it.loading }

        // Index 3 is the fourth slot, Period 3, which holds Class 5's Reading lesson, so the save
        // stops to ask instead of storing.
        vm.onIntent(SchoolDayIntent.RemovePeriod(3))
        vm.onIntent(SchoolDayIntent.Save)
        val asked = vm.state.await { it.pendingDrop != null }.pendingDrop!!
        assertEquals(1, asked.entries)
        assertEquals(listOf("Class 5"), asked.byClass.map { it.className })
        // Until the drop is confirmed, the lesson is still stored.
        assertEquals(1, (timetable.classTimetable(s.class5) as AppResult.Success).data.entries.size)

        vm.onIntent(SchoolDayIntent.ConfirmDrop)
        assertEquals(SchoolDayEffect.Saved(1), vm.effects.await())
        assertEquals(emptyList(), (timetable.classTimetable(s.class5) as AppResult.Success).data.entries)
    }

    @Test
    fun `a class's timetable is filled, a teacher already in another class then is refused`() = runBlocking {
        val s = School("fill")
        val week = saveWeek()
        val mon1 = week.slot(1, 1)
        val mon2 = week.slot(1, 2)
        // Asha already teaches Class 6 in Monday's first period, which makes her busy when the
        // same cell of Class 5 is opened.
        fill(s.class6, TimetableCellInput(mon1, teacherId = s.asha, note = "Games"))
        val vm = app.get<ClassTimetableViewModel>()
        vm.onIntent(ClassTimetableIntent.SelectClass(s.class5))
        vm.state.await { it.timetable != null && !it.loading }

        vm.onIntent(ClassTimetableIntent.StartEditing)
        vm.onIntent(ClassTimetableIntent.OpenCell(mon1))
        val choices = vm.state.await { it.teacherChoices?.loading == false }.teacherChoices!!
        assertEquals(listOf(s.asha), choices.busy.map { it.teacherId })
        assertEquals(setOf(s.bina, s.chitra), choices.free.map { it.teacherId }.toSet())
        vm.onIntent(ClassTimetableIntent.SetTeacher(mon1, s.asha, "Asha"))
        vm.onIntent(ClassTimetableIntent.SetNote(mon1, "Reading"))
        vm.onIntent(ClassTimetableIntent.CloseCell)
        // Bina's Monday second period, copied onto Tuesday.
        vm.onIntent(ClassTimetableIntent.OpenCell(mon2))
        vm.onIntent(ClassTimetableIntent.SetTeacher(mon2, s.bina, "Bina"))
        vm.onIntent(ClassTimetableIntent.SetNote(mon2, "Maths"))
        // The copy targets are the other five working days; waiting here lets the busy check
        // finish before Tuesday (day 2) is toggled.
        vm.state.await { !it.copyBusyLoading && it.copyToDays()?.targets?.size == 5 }
        vm.onIntent(ClassTimetableIntent.ToggleCopyDay(2))
        vm.onIntent(ClassTimetableIntent.CloseCell)

        vm.onIntent(ClassTimetableIntent.Save)
        val clash = vm.state.await { !it.saving && it.clashes.isNotEmpty() }
        // Asha in Monday period 1 clashes with her Class 6 lesson; the clash is keyed by day and
        // position, the screen stays in editing and nothing is stored.
        assertEquals(setOf("MON.1"), clash.clashes.keys)
        assertTrue(clash.editing)
        assertEquals(emptyList(), (timetable.classTimetable(s.class5) as AppResult.Success).data.entries)

        vm.onIntent(ClassTimetableIntent.SetTeacher(mon1, s.chitra, "Chitra"))
        vm.onIntent(ClassTimetableIntent.Save)
        assertEquals(ClassTimetableEffect.Saved, vm.effects.await())
        val saved = vm.state.await { !it.editing }.timetable!!.entries
        // Expected order: Monday Reading with Chitra, Monday Maths with Bina, then Tuesday Maths
        // copied from Monday.
        assertEquals(
            listOf(Triple(1, "Reading", "Chitra"), Triple(1, "Maths", "Bina"), Triple(2, "Maths", "Bina")),
            saved.map { Triple(it.dayOfWeek, it.note, it.teacherName) },
        )
    }

    @Test
    fun `the timetable home counts a class added meanwhile`() = runBlocking {
        School("home")
        val home = app.get<TimetableHomeViewModel>()
        home.state.await { !it.loading && it.classes.size == 2 }
        val add = app.get<AddClassViewModel>()
        val teacher = add.state.await { it.teachers.isNotEmpty() }.teachers.first().teacherId
        // Each intent is sent in order, Submit last, so the form is filled before it is sent.
        listOf(AddClassIntent.NameChanged("Class 7"), AddClassIntent.MonthlyFeeChanged("1500"), AddClassIntent.TeacherChanged(teacher), AddClassIntent.Submit)
            .forEach(add::onIntent)
        // The home screen, never reloaded here, picks up the new class and lists it last.
        assertEquals("Class 7", home.state.await { it.classes.size == 3 }.classes.last().className)
    }

    @Test
    fun `subjects given in Subjects by class reach the open class timetable`() = runBlocking {
        val s = School("subjects")
        // Unlike the School's classes, which use a fixed academic year string, this one uses
        // currentAcademicYear().
        val class7 = s.add("classes", """{"name":"Class 7","section":"A","academicYear":"${currentAcademicYear()}"}""")
        val maths = (app.get<ExamRepository>().createSubject("Maths", null, null) as AppResult.Success).data.id
        val vm = app.get<ClassTimetableViewModel>()
        vm.onIntent(ClassTimetableIntent.SelectClass(class7))
        assertEquals(emptyList(), vm.state.await { it.timetable != null && !it.loading }.subjects)

        val byClass = app.get<SubjectsByClassViewModel>()
        byClass.state.await { !it.isLoading && it.subjects.isNotEmpty() }
        byClass.onIntent(SubjectsByClassIntent.Toggled(class7, maths))
        byClass.onIntent(SubjectsByClassIntent.Save)
        // The already open ClassTimetableViewModel shows the subject saved through the other
        // screen without another SelectClass.
        assertEquals(listOf("Maths"), vm.state.await { it.subjects.isNotEmpty() }.subjects.map { it.name })
    }

    @Test
    fun `a teacher sees their own week and the office a colleague's`() = runBlocking {
        val s = School("week")
        val week = saveWeek()
        fill(
            s.class5,
            TimetableCellInput(week.slot(1, 1), teacherId = s.asha, note = "Reading"),
            TimetableCellInput(week.slot(3, 4), teacherId = s.asha, note = "Reading"),
            TimetableCellInput(week.slot(1, 2), teacherId = s.bina, note = "Maths"),
        )
        // Gives Asha's employee record a teacher login so the app can sign in as her.
        standIn.post(
            "users",
            """{"email":"asha@week.test","password":"${StandIn.PASSWORD}","role":"TEACHER","employeeId":${s.asha},"mustChangePassword":false}""",
            s.owner.accessToken,
        )

        app.signIn("asha@week.test")
        val own = app.get<MyWeekViewModel>().state.await { it.week != null && !it.loading }
        assertTrue(own.isOwn)
        // Asha has two lessons in the week: Monday period 1 and Wednesday's Period 3.
        assertEquals(2, own.periodCount)
        assertEquals(listOf(1, 2, 3, 4, 5, 6), own.workingDays)
        // Monday as Asha sees it: her Class 5 lesson, free while Bina teaches Period 2, the break,
        // then free.
        assertEquals(listOf("Class 5 — A", "Free", "Break", "Free"), own.rowsOf(1).map { it.title })

        app.signIn(s.owner.email)
        val vm = app.get<MyWeekViewModel>()
        vm.openTeacher(s.bina)
        // openTeacher is called directly rather than through an intent; the state must show Bina's
        // id before its periods are read.
        val colleague = vm.state.await { it.week?.teacherId == s.bina && !it.loading }
        assertEquals(listOf("Maths"), colleague.week!!.periods.map { it.note })

        // A teacher with nothing timetabled has nothing to print: the print is not started.
        vm.openTeacher(s.chitra)
        assertTrue(vm.state.await { it.week?.teacherId == s.chitra && !it.loading }.hasNoPeriods)
        vm.onIntent(MyWeekIntent.Print)
        // No effect within 500 ms counts as no print started.
        assertNull(withTimeoutOrNull(500.milliseconds) { vm.effects.first() })
    }

    @Test
    fun `cover is arranged for an absent teacher's lessons, never with a teacher who is teaching then`() = runBlocking {
        val s = School("cover")
        val week = saveWeek()
        fill(
            s.class5,
            TimetableCellInput(week.slot(1, 1), teacherId = s.asha, note = "Reading"),
            TimetableCellInput(week.slot(1, 2), teacherId = s.asha, note = "Maths"),
        )
        fill(s.class6, TimetableCellInput(week.slot(1, 2), teacherId = s.bina, note = "Games"))
        val today = attendanceToday()
        // Days forward to the next Monday, or today if it is one: on a Wednesday, ordinal 2, (0 -
        // 2 + 7) % 7 = 5.
        val monday = today.plus((DayOfWeek.MONDAY.ordinal - today.dayOfWeek.ordinal + 7) % 7, DateTimeUnit.DAY).toString()

        val vm = app.get<CoverViewModel>()
        vm.open(s.asha, monday)
        val day = vm.state.await { it.day != null && !it.loading }
        assertEquals(listOf("Reading", "Maths"), day.lessons.map { it.note })
        val (first, second) = day.lessons.map { it.timetableEntryId }

        vm.onIntent(CoverIntent.FindCover(first))
        val candidates = vm.state.await { it.candidates != null }.candidates!!
        // In period 1 Bina and Chitra are free, and Asha, the absent teacher, is not offered.
        assertEquals(setOf(s.bina, s.chitra), candidates.free.map { it.teacherId }.toSet())
        vm.onIntent(CoverIntent.Assign(first, s.bina))
        assertIs<CoverEffect.Assigned>(vm.effects.await())
        assertEquals(1, vm.state.await { it.arranged == 1 }.arranged)

        // Bina teaches Class 6 in the second period.
        vm.onIntent(CoverIntent.Assign(second, s.bina))
        assertIs<CoverEffect.Error>(vm.effects.await())
        // The refused assignment leaves the count at one.
        assertEquals(1, vm.state.await { !it.assigning }.arranged)

        // Instead of a teacher, the second lesson is covered by a written reason, after which
        // every lesson is arranged.
        vm.onIntent(CoverIntent.FindCover(second))
        vm.onIntent(CoverIntent.OpenReason)
        vm.onIntent(CoverIntent.SetReason("Merged with Class 6"))
        vm.onIntent(CoverIntent.SaveReason)
        val arranged = vm.state.await { it.allArranged }
        // A cover's label is the teacher's name or the reason.
        assertEquals(listOf("Bina", "Merged with Class 6"), arranged.lessons.map { it.cover?.label })
        assertIs<CoverEffect.Assigned>(vm.effects.await())

        vm.onIntent(CoverIntent.Remove(arranged.lessons.first().cover!!.id))
        // Removing Bina's cover reopens one lesson while the reason still counts as arranged.
        assertEquals(1, vm.state.await { it.arranged == 1 && !it.assigning }.open)
    }

    @Test
    fun `the teachers free in a period are those not teaching then`() = runBlocking {
        val s = School("free")
        val week = saveWeek()
        fill(s.class5, TimetableCellInput(week.slot(1, 1), teacherId = s.asha, note = "Reading"))
        fill(s.class6, TimetableCellInput(week.slot(1, 2), teacherId = s.bina, note = "Games"))

        val vm = app.get<FreeTeachersViewModel>()
        // The test expects the screen to start on Monday's first period, where only Asha is busy.
        val first = vm.state.await { it.selectedSlotId != null && !it.teachersLoading }
        assertEquals(week.slot(1, 1), first.selectedSlotId)
        assertEquals(listOf(s.asha), first.busy.map { it.teacherId })
        assertEquals(setOf(s.bina, s.chitra), first.free.map { it.teacherId }.toSet())

        vm.onIntent(FreeTeachersIntent.SelectPeriod(week.slot(1, 2)))
        val second = vm.state.await { it.selectedSlotId == week.slot(1, 2) && !it.teachersLoading }
        // Busy rows name the class being taught.
        assertEquals(listOf("Class 6"), second.busy.map { it.className })
        assertEquals(setOf(s.asha, s.chitra), second.free.map { it.teacherId }.toSet())

        // Sunday has no periods: nothing is asked and no answer stays on screen.
        vm.onIntent(FreeTeachersIntent.SelectDay(7))
        val sunday = vm.state.await { it.selectedDay == 7 }
        assertNull(sunday.selectedSlotId)
        assertEquals(emptyList(), sunday.free)
    }
}

/*
 * Drives StudentAttendanceViewModel and StaffAttendanceViewModel, taken from Koin, through whole
 * marking jobs on data posted through standIn. Each test registers its own school and creates
 * classes, students and employees with the school's access token, and only then signs the app in.
 * Intents go in through onIntent. Changes applied at once are read from currentState. Changes that
 * need a server round trip are awaited on state or effects with first under a 10 s timeout. Koin
 * starts before each test and stops after it, so no view model or repository state carries over
 * between tests.
 */
package online.renlenex.app.feature.attendance

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.Campus
import online.renlenex.app.domain.model.WhatsAppChannel
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.junit.jupiter.api.extension.RegisterExtension

class AttendanceJobsTest {
    companion object {
        @JvmField @RegisterExtension
        val standIn = StandIn()
    }

    private lateinit var app: Koin

    @BeforeTest fun start() { app = startApp() }
    /**
     * stopKoin clears the global context, so the next startApp begins fresh.
     */
    @AfterTest fun stop() = stopKoin()

    @Test
    fun `mark a class's attendance and the staff's`() = runBlocking {
        val school = standIn.registerSchool("head@attendance.test")
        // Returns the "id" field of the JSON response as a Long. getValue throws if the response
        // has no id.
        fun post(path: String, json: String) = standIn.post(path, json, school.accessToken).getValue("id").jsonPrimitive.long
        // The same year string goes into the class and enrollment bodies, so each enrollment
        // matches its class.
        val year = currentAcademicYear()
        val fiveA = post("classes", """{"name":"Grade 5","section":"A","academicYear":"$year"}""")
        val fiveB = post("classes", """{"name":"Grade 5","section":"B","academicYear":"$year"}""")
        fun admit(name: String, classId: Long, roll: String) =
            post("students", """{"person":{"firstName":"$name"},"enrollment":{"classId":$classId,"academicYear":"$year","rollNo":"$roll"}}""")
        // The first student gets roll 1 and the second roll 2. The expected row order below
        // follows this order.
        val (meena, arjun) = admit("Meena", fiveA, "1") to admit("Arjun", fiveA, "2")
        // A student in 5-B makes sure the 5-A roster shows only its own two rows.
        admit("Kabir", fiveB, "1")
        val asha = post("employees", """{"person":{"firstName":"Asha"},"designation":"Teacher"}""")
        val ravi = post("employees", """{"person":{"firstName":"Ravi"},"designation":"Clerk"}""")
        app.signIn(school.email)
        val koin = app

        val roll = koin.get<StudentAttendanceViewModel>()
        // Waits for the class list to load before selecting a class.
        withTimeout(10.seconds) { roll.state.first { !it.classesLoading } }
        roll.onIntent(StudentAttendanceIntent.SelectClass(fiveA))
        // Waits until the selected class is 5-A, its roster has loaded and it has both rows. Every
        // row is expected to start as PRESENT.
        withTimeout(10.seconds) { roll.state.first { it.selectedClassId == fiveA && !it.rosterLoading && it.rows.size == 2 } }
        assertEquals(listOf(meena to "PRESENT", arjun to "PRESENT"), roll.currentState.rows.map { it.studentId to it.status })
        roll.onIntent(StudentAttendanceIntent.SetStatus(arjun, "ABSENT"))
        // Picking the class already shown keeps the unsaved marks.
        roll.onIntent(StudentAttendanceIntent.SelectClass(fiveA))
        // Read at once from currentState, so selecting the same class again must leave the rows as
        // they are, with no reload.
        assertEquals("ABSENT", roll.currentState.rows.last().status)
        roll.onIntent(StudentAttendanceIntent.Save)
        // Saved carries the number of rows saved, two here.
        assertEquals(StudentAttendanceEffect.Saved(2), withTimeout(10.seconds) { roll.effects.first() })
        // After the save the roster comes back marked as already recorded, and classMarks flags
        // 5-A.
        val saved = withTimeout(10.seconds) { roll.state.first { it.alreadyRecorded && !it.rosterLoading && !it.saving } }
        assertEquals(listOf("PRESENT", "ABSENT"), saved.rows.map { it.status })
        assertEquals(mapOf(fiveA to true), saved.classMarks)
        // A class whose roster fails to load shows no rows of the class before it.
        roll.onIntent(StudentAttendanceIntent.SelectClass(999_999))
        // The wait ends only once the error is set and loading has finished, so the rows checked
        // are the final ones.
        assertEquals(emptyList(), withTimeout(10.seconds) { roll.state.first { it.errorMessage != null && !it.rosterLoading } }.rows)

        val staff = koin.get<StaffAttendanceViewModel>()
        // Waits for both employees to load.
        withTimeout(10.seconds) { staff.state.first { !it.loading && it.rows.size == 2 } }
        // No staff attendance exists yet for the day.
        assertEquals(false, staff.currentState.alreadyRecorded)
        staff.onIntent(StaffAttendanceIntent.SetCheckIn(asha, "09:05"))
        // A check-out of spaces only is sent as no time at all.
        staff.onIntent(StaffAttendanceIntent.SetCheckOut(asha, "   "))
        staff.onIntent(StaffAttendanceIntent.SetStatus(ravi, "ON_LEAVE"))
        staff.onIntent(StaffAttendanceIntent.Save)
        assertEquals(StaffAttendanceEffect.Saved(2), withTimeout(10.seconds) { staff.effects.first() })
        val marked = withTimeout(10.seconds) { staff.state.first { it.alreadyRecorded && !it.loading } }.rows.associateBy { it.employeeId }
        // After the reload the check-in stays, the check-out comes back empty, and the status is
        // still the default PRESENT.
        assertEquals(Triple("PRESENT", "09:05", ""), marked.getValue(asha).let { Triple(it.status, it.checkIn, it.checkOut) })
        assertEquals("ON_LEAVE", marked.getValue(ravi).status)

        // A day whose roster fails to load keeps none of the day before, so nothing can be saved under it.
        koin.get<CampusRepository>().setActiveCampus(Campus(999_999, "Gone", "GONE", null, null))
        // Moving to the previous day starts a reload under that campus.
        staff.onIntent(StaffAttendanceIntent.PrevDay)
        val failed = withTimeout(10.seconds) { staff.state.first { it.errorMessage != null && !it.loading } }
        // canSave must be false when there are no rows, so nothing can be saved for the failed
        // day.
        assertEquals(Triple(emptyList(), false, false), Triple(failed.rows, failed.alreadyRecorded, failed.canSave))
    }

    @Test
    fun `the offer to alert a class's absent parents goes when another class is picked`() = runBlocking {
        val school = standIn.registerSchool("head@alerts.test")
        fun post(path: String, json: String) = standIn.post(path, json, school.accessToken).getValue("id").jsonPrimitive.long
        val year = currentAcademicYear()
        val fiveA = post("classes", """{"name":"Grade 5","section":"A","academicYear":"$year"}""")
        val fiveB = post("classes", """{"name":"Grade 5","section":"B","academicYear":"$year"}""")
        // Only this student has a guardian with a phone, and only this student will be marked
        // absent.
        val meena = post(
            "students",
            """{"person":{"firstName":"Meena"},"enrollment":{"classId":$fiveA,"academicYear":"$year","rollNo":"1"},""" +
                """"guardians":[{"person":{"firstName":"Ravi","phone":"9000000001"},"relation":"FATHER","isPrimary":true}]}""",
        )
        post("students", """{"person":{"firstName":"Kabir"},"enrollment":{"classId":$fiveB,"academicYear":"$year","rollNo":"1"}}""")
        app.signIn(school.email)
        // An enabled WhatsApp channel is saved before the roll is marked. The test then expects an
        // offer after the save.
        app.get<NotificationRepository>().saveChannel(WhatsAppChannel(enabled = true, phoneNumberId = "1029384756"), "token", null, null)

        val roll = app.get<StudentAttendanceViewModel>()
        withTimeout(10.seconds) { roll.state.first { !it.classesLoading } }
        roll.onIntent(StudentAttendanceIntent.SelectClass(fiveA))
        withTimeout(10.seconds) { roll.state.first { it.selectedClassId == fiveA && !it.rosterLoading && it.rows.size == 1 } }
        roll.onIntent(StudentAttendanceIntent.SetStatus(meena, "ABSENT"))
        roll.onIntent(StudentAttendanceIntent.Save)
        assertEquals(StudentAttendanceEffect.Saved(1), withTimeout(10.seconds) { roll.effects.first() })
        // The offer appears in state after the Saved effect, so the test waits for it instead of
        // reading it at once.
        assertEquals(NotifyAbsenteesOffer(1, 1), withTimeout(10.seconds) { roll.state.first { it.notifyOffer != null } }.notifyOffer)
        // The offer was for 5-A's absentees: on 5-B there is nothing to confirm.
        roll.onIntent(StudentAttendanceIntent.SelectClass(fiveB))
        // Read at once: the offer is dropped when the SelectClass intent is handled, not after a
        // reload.
        assertNull(roll.currentState.notifyOffer)
    }
}

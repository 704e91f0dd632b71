/*
 * Adds holidays, a working day and a weekly off through SchoolCalendarViewModel, then checks the
 * month preview's working-day counts against counts worked out in the test. The preview month is
 * read first, and every date the test uses is built inside that month, so the expected numbers
 * follow whichever month is shown. Koin is started and stopped around the test.
 */
package online.renlenex.app.feature.calendar

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ClosedDay
import online.renlenex.app.domain.model.WeeklyOff
import online.renlenex.app.domain.repository.CalendarRepository
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.Koin
import org.koin.core.context.stopKoin

/** Adding days to the school calendar through its view model, against the server stand-in. */
class SchoolCalendarTest {
    companion object {
        @JvmField @RegisterExtension val standIn = StandIn()
    }

    private lateinit var app: Koin

    @BeforeTest fun start() { app = startApp() }
    @AfterTest fun stop() = stopKoin()

    @Test
    fun `holidays and a weekly off are added, a holiday with no name is refused first`() = runBlocking {
        app.signIn(standIn.registerSchool("owner@calendar.test").email)
        val vm = app.get<SchoolCalendarViewModel>()
        // Waits for both the entries and the preview to load before the month is read.
        val month = vm.state.await { !it.loading && it.previewLoaded }.previewMonth
        // java.time months are numbered from 1 while a kotlinx Month's ordinal starts at 0, hence
        // the +1. A 30-day month gives days = 30.
        val days = java.time.YearMonth.of(month.year, month.month.ordinal + 1).lengthOfMonth()
        val tenth = LocalDate(month.year, month.month, 10).toString()

        vm.onIntent(SchoolCalendarIntent.AddEntry)
        vm.onIntent(SchoolCalendarIntent.DraftStart(tenth))
        // Saving with only a start date and no name must stop at a "name" field error.
        vm.onIntent(SchoolCalendarIntent.SaveEntry)
        assertEquals(setOf("name"), vm.state.await { it.fieldErrors.isNotEmpty() }.fieldErrors.keys)
        // The repository has no days, so nothing was sent to the server.
        assertEquals(emptyList(), (app.get<CalendarRepository>().days(null, null, null) as AppResult.Success).data)

        vm.onIntent(SchoolCalendarIntent.DraftName("Autumn break"))
        // Multi-day is switched on before the end date is set. The 10th to the 12th inclusive
        // counts as 3 days.
        vm.onIntent(SchoolCalendarIntent.ToggleMultiDay)
        vm.onIntent(SchoolCalendarIntent.DraftEnd(LocalDate(month.year, month.month, 12).toString()))
        vm.onIntent(SchoolCalendarIntent.SaveEntry)
        assertEquals(SchoolCalendarEffect.Message("Added to the calendar"), vm.effects.await())
        vm.onIntent(SchoolCalendarIntent.AddEntry)
        vm.onIntent(SchoolCalendarIntent.DraftName("Sports day"))
        vm.onIntent(SchoolCalendarIntent.DraftStart(LocalDate(month.year, month.month, 20).toString()))
        // A WORKING entry closes no day, so only the break's 3 days are closed. For a 31-day
        // month, workingDays is 28.
        vm.onIntent(SchoolCalendarIntent.DraftKind("WORKING"))
        vm.onIntent(SchoolCalendarIntent.SaveEntry)
        assertIs<SchoolCalendarEffect.Message>(vm.effects.await())

        // Waits until both entries are listed and the editor has closed.
        val listed = vm.state.await { it.entries.size == 2 && it.editing == null }.entries
        assertEquals(listOf("Autumn break" to 3, "Sports day" to 1), listed.map { it.name to it.days })
        val preview = vm.state.await { it.preview.closedDays.size == 3 }.preview
        assertEquals(days - 3, preview.workingDays)
        assertTrue(preview.closedDays.all { it.reason == ClosedDay.REASON_HOLIDAY && it.name == "Autumn break" })

        // The expected count below treats this pattern as every Sunday, since kotlinx numbers
        // Monday as ordinal 0 and Sunday as 6.
        vm.onIntent(SchoolCalendarIntent.TogglePattern(7, null))
        vm.onIntent(SchoolCalendarIntent.SavePattern)
        assertEquals(SchoolCalendarEffect.Message("Weekly off saved"), vm.effects.await())
        assertEquals(listOf(WeeklyOff(7, null)), vm.state.await { !it.savingPattern && !it.patternChanged }.weekly.offs)
        // Sundays close too, except one that is the working sports day.
        val closed = (1..days).count { it in 10..12 || (LocalDate(month.year, month.month, it).dayOfWeek.ordinal == 6 && it != 20) }
        assertEquals(days - closed, vm.state.await { it.preview.closedDays.size == closed }.preview.workingDays)
    }
}

/*
 * Tests payroll end to end: salary structures, a salary run worked out from staff attendance,
 * finalizing and paying it, and a staff member's own payslips. Each test gets a new Koin container
 * from startApp and closes it with stopKoin, and creates employees and attendance by posting with
 * the school's token. The first test goes from the home view model to a staff member's salary,
 * then prepares a run and opens it by the id that the home view model sends. The second test makes
 * finalized runs directly through PayrollRepository and creates a login linked to the employee
 * before reading the payslips.
 */
package online.renlenex.app.feature.payroll

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.YearMonth
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.NewAppUser
import online.renlenex.app.domain.model.UserRole
import online.renlenex.app.domain.repository.PayrollRepository
import online.renlenex.app.domain.repository.UserRepository
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.parameter.parametersOf

class PayrollJobsTest {
    companion object {
        @JvmField @RegisterExtension
        val standIn = StandIn()
    }

    /**
     * Set before each test and stopped after it, so no test sees another's container.
     */
    private lateinit var app: Koin

    @BeforeTest fun start() { app = startApp() }
    @AfterTest fun stop() = stopKoin()

    /**
     * Unwraps a successful result; any other AppResult fails the test with a ClassCastException.
     */
    private fun <T> AppResult<T>.ok(): T = (this as AppResult.Success).data

    @Test
    fun `set salaries, run last month from attendance and pay everyone`() = runBlocking {
        val school = standIn.registerSchool("head@payroll.test")
        fun post(path: String, json: String) = standIn.post(path, json, school.accessToken)
        // This employee is created without a monthly salary, unlike the second one.
        val asha = post("employees", """{"person":{"firstName":"Asha"},"designation":"Teacher"}""").getValue("id").jsonPrimitive.long
        post("employees", """{"person":{"firstName":"Ravi"},"designation":"Clerk","monthlySalary":"18000"}""")
        val month = YearMonth.now().minusMonths(1)
        // Two ABSENT days and one HALF_DAY in last month give 2.5 days of loss of pay in the run.
        post("attendance/staff", """{"date":"$month-02","entries":[{"employeeId":$asha,"status":"ABSENT"}]}""")
        post("attendance/staff", """{"date":"$month-03","entries":[{"employeeId":$asha,"status":"ABSENT"}]}""")
        post("attendance/staff", """{"date":"$month-04","entries":[{"employeeId":$asha,"status":"HALF_DAY"}]}""")
        app.signIn(school.email)
        val koin = app

        val home = koin.get<PayrollHomeViewModel>()
        withTimeout(10.seconds) { home.state.first { !it.loading } }
        // Only the second employee has a salary, so one of two counts as set up.
        assertEquals("1 of 2 staff set up · 1 has no salary yet", home.currentState.structuresSummary)
        home.onIntent(PayrollHomeIntent.OpenComponents)
        home.onIntent(PayrollHomeIntent.NewComponentName("Transport"))
        home.onIntent(PayrollHomeIntent.AddComponent)
        // Waits for the new component to appear; the list then holds Basic and Transport.
        val components = withTimeout(10.seconds) { home.state.first { s -> s.components.any { it.name == "Transport" } } }.components

        val salary = koin.get<StaffSalaryViewModel> { parametersOf(asha) }
        withTimeout(10.seconds) { salary.state.first { !it.loading } }
        salary.onIntent(StaffSalaryIntent.EditSalary)
        // Opening the sheet loads the components; two means Basic plus the Transport just added.
        withTimeout(10.seconds) { salary.state.first { !it.componentsLoading && it.components.size == 2 } }
        // Assumes exactly one Basic component and one other, and single() fails the test
        // otherwise.
        val (basic, transport) = components.partition { it.isBasic }.let { it.first.single() to it.second.single() }
        // A mistyped amount is refused, not dropped.
        salary.onIntent(StaffSalaryIntent.Amount(transport.id, "50.0.0"))
        salary.onIntent(StaffSalaryIntent.SaveSalary)
        assertEquals("Amounts must be numbers", salary.currentState.sheetError)
        // Without Basic the salary isn't sent: loss of pay is worked out from it.
        salary.onIntent(StaffSalaryIntent.Amount(transport.id, "2000"))
        salary.onIntent(StaffSalaryIntent.SaveSalary)
        assertTrue(salary.currentState.sheetError!!.startsWith("Enter Basic"))
        salary.onIntent(StaffSalaryIntent.Amount(basic.id, "30000"))
        salary.onIntent(StaffSalaryIntent.SaveSalary)
        assertIs<StaffSalaryEffect.Saved>(withTimeout(10.seconds) { salary.effects.first() })
        // Gross is Basic 30000 plus Transport 2000, written with two decimal places.
        assertEquals("32000.00", salary.currentState.salary!!.gross)

        // Once both staff have a salary, the next month offered is last month.
        assertEquals(month.toString(), withTimeout(10.seconds) { home.state.first { it.overview?.staffWithSalary == 2 } }.nextMonth)
        home.onIntent(PayrollHomeIntent.Prepare(month.toString()))
        // Preparing a run sends OpenRun with the new run's id, which the run view model takes as
        // its parameter.
        val runId = (withTimeout(10.seconds) { home.effects.first() } as PayrollHomeEffect.OpenRun).runId

        val run = koin.get<SalaryRunViewModel> { parametersOf(runId) }
        val lines = withTimeout(10.seconds) { run.state.first { !it.loading && it.run != null } }.lines.associateBy { it.name }
        val days = month.lengthOfMonth()
        val ashaLine = lines.getValue("Asha")
        // Net is gross minus Basic times 2.5 days over the days in the month, rounded HALF_UP to
        // two places: 30000 × 2.5 = 75000; in a 30-day month 75000 / 30 = 2500.00 and net is
        // 29500.00; in a 31-day month 2419.35 and net is 29580.65.
        assertEquals(Triple("2.5", "32000.00", (BigDecimal(32000) - BigDecimal(75000).divide(BigDecimal(days), 2, RoundingMode.HALF_UP)).toPlainString()), Triple(ashaLine.lopDays, ashaLine.gross, ashaLine.net))
        // No attendance entries for the second employee, so there is no loss of pay and net equals
        // gross.
        assertEquals(Triple("0.0", "18000.00", "18000.00"), lines.getValue("Ravi").let { Triple(it.lopDays, it.gross, it.net) })

        run.onIntent(SalaryRunIntent.AskFinalize)
        // Finalizing needs the request and then the confirmation.
        run.onIntent(SalaryRunIntent.ConfirmFinalize)
        withTimeout(10.seconds) { run.state.first { !it.isDraft && !it.finalizing } }
        // With null, the payment form selects every line of the run.
        run.onIntent(SalaryRunIntent.OpenPayment(null))
        assertEquals(lines.values.map { it.id }.toSet(), run.currentState.payment!!.lineIds)
        run.onIntent(SalaryRunIntent.PayReference("NEFT-0425"))
        run.onIntent(SalaryRunIntent.ConfirmPayment)
        // Waits until both lines are paid; the payment form is then closed.
        val paid = withTimeout(10.seconds) { run.state.first { it.paidCount == 2 } }
        assertNull(paid.payment)
        assertEquals(listOf("NEFT-0425", "NEFT-0425"), paid.lines.map { it.payment!!.reference })
        assertEquals(0, paid.summary!!.unpaidCount)
    }

    @Test
    fun `a staff member sees their payslips`() = runBlocking {
        val school = standIn.registerSchool("head@payslips.test")
        val asha = standIn.post("employees", """{"person":{"firstName":"Asha"},"monthlySalary":"25000"}""", school.accessToken).getValue("id").jsonPrimitive.long
        app.signIn(school.email)
        val koin = app
        val payroll = koin.get<PayrollRepository>()
        // Two months back and last month, in that order.
        val months = listOf(YearMonth.now().minusMonths(2), YearMonth.now().minusMonths(1)).map { it.toString() }
        // Each month's run is created and finalized at once, so both payslips exist.
        months.forEach { payroll.finalize(payroll.createRun(it, null).ok().summary.id).ok() }
        // A TEACHER login linked to the employee's id, so its payslips are the ones listed after
        // signing in.
        koin.get<UserRepository>().create(NewAppUser("asha@payslips.test", "welcome-123", UserRole.TEACHER, null, asha)).ok()
        app.signIn("asha@payslips.test", "welcome-123")

        val vm = koin.get<MyPayslipsViewModel>()
        val slips = withTimeout(10.seconds) { vm.state.first { !it.loading } }.payslips
        // Payslips are listed newest month first.
        assertEquals(months.reversed(), slips.map { it.month })
        assertEquals(listOf("25000.00", "25000.00"), slips.map { it.net })
        vm.onIntent(MyPayslipsIntent.Open(slips.first()))
        // A second tap while the first payslip is opening is dropped.
        vm.onIntent(MyPayslipsIntent.Open(slips.last()))
        val doc = withTimeout(10.seconds) { vm.effects.first() } as MyPayslipsEffect.OpenDocument
        assertEquals("payslip-${months.last()}", doc.fileName)
        assertTrue("Asha" in doc.html && "25000.00" in doc.html)
        // No further effect arrives within 300 milliseconds, so the dropped tap sent nothing.
        assertNull(withTimeoutOrNull(300.milliseconds) { vm.effects.first() })
    }
}

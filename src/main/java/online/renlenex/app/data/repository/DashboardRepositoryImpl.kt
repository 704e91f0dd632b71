package online.renlenex.app.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn
import online.renlenex.app.data.remote.api.FeesApi
import online.renlenex.app.data.remote.api.ReportsApi
import online.renlenex.app.data.remote.dto.DashboardReportDto
import online.renlenex.app.data.remote.dto.FeeCollectionItemDto
import online.renlenex.app.data.remote.dto.NonPayerReportDto
import online.renlenex.app.data.remote.dto.SummaryDto
import online.renlenex.app.data.remote.dto.TeacherClassDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CounterToday
import online.renlenex.app.domain.model.DashboardData
import online.renlenex.app.domain.model.DashboardInsights
import online.renlenex.app.domain.model.DashboardSummary
import online.renlenex.app.domain.model.DayCollection
import online.renlenex.app.domain.model.DefaulterEntry
import online.renlenex.app.domain.model.NonPayer
import online.renlenex.app.domain.model.NonPayerClass
import online.renlenex.app.domain.model.NonPayerList
import online.renlenex.app.domain.model.NonPayerSort
import online.renlenex.app.domain.model.PaymentActivity
import online.renlenex.app.domain.model.TeacherClass
import online.renlenex.app.domain.model.TeacherSummary
import online.renlenex.app.domain.repository.DashboardRepository

/**
 * Builds the domain model positionally, so the argument order must match TeacherClass's
 * constructor parameters.
 */
fun TeacherClassDto.toDomain() = TeacherClass(classId, name, studentCount, markedToday)

/**
 * Stateless apart from the two API clients, so one instance can serve concurrent calls.
 */
@StabilityInferred(parameters = 0)
public class DashboardRepositoryImpl(
    private val reportsApi: ReportsApi,
    private val feesApi: FeesApi,
) : DashboardRepository {
    override suspend fun summary(campusId: Long?): AppResult<DashboardSummary> = try {
        AppResult.Success(reportsApi.summary(campusId).toSummary())
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }

    override suspend fun nonPayers(
        campusId: Long?,
        classId: Long?,
        sort: NonPayerSort,
        page: Int,
        size: Int,
    ): AppResult<NonPayerList> = try {
        // The sort is sent as its key string, and page and size go to the server unchanged.
        val dto = reportsApi.nonPayers(campusId, classId, sort.key, page, size)
        AppResult.Success(dto.toNonPayers())
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }

    override suspend fun load(
        campusId: Long?,
        includeLedger: Boolean,
        includeTeaching: Boolean,
        includeCounter: Boolean,
        includeClassDues: Boolean,
    ): AppResult<DashboardData> = try {
        // Today comes from the device's current time zone, so the month and week windows follow
        // local dates.
        val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
        val monthStart = LocalDate(today.year, today.month, 1)
        // Going back six days gives a seven-day window that includes today. On the 3rd, weekStart
        // falls in the previous month and is before monthStart. On the 10th it is the 4th, which
        // the month fetch already covers.
        val weekStart = today.minus(DatePeriod(days = 6))
        // A failure in summaryD propagates out of this scope, which cancels the sibling calls, and
        // is then caught below as a Failure. Optional calls never throw here because optionalAsync
        // swallows their errors.
        coroutineScope {
            // The summary is always fetched.
            val summaryD = async { reportsApi.summary(campusId) }
            // The rest follow the include flags, and each call falls back to null on failure so
            // one failing endpoint can't take down the whole dashboard.
            val insightsD = optionalAsync(enabled = includeLedger) { reportsApi.dashboard(campusId) }
            // Fetches at most TREND_SAMPLE_SIZE rows from the first of the month to today. It
            // supplies monthCollected and the recent payments, and usually the weekly trend too.
            val ledgerAllD = optionalAsync(enabled = includeLedger) {
                reportsApi.feeCollection(monthStart.toString(), today.toString(), TREND_SAMPLE_SIZE, campusId)
            }
            // Weekly trend needs a 7-day window. Only fetch when it starts before the month
            // range already fetched (i.e. the 1st–6th of a month, where the week crosses into
            // last month). Otherwise we derive the week from ledgerAll and skip this call.
            val weekFromD = optionalAsync(enabled = includeLedger && weekStart < monthStart) {
                reportsApi.feeCollection(weekStart.toString(), today.toString(), TREND_SAMPLE_SIZE, campusId)
            }
            // This call takes no campus argument, unlike the other calls here.
            val teacherD = optionalAsync(enabled = includeTeaching) { reportsApi.teacherSummary() }
            val nonPayersD = optionalAsync(enabled = includeClassDues) {
                // Requests only the first page, with the highest dues first, so the preview shows
                // the largest balances.
                reportsApi.nonPayers(campusId, null, NonPayerSort.HIGHEST_DUE.key, 1, NON_PAYER_PREVIEW)
            }
            val counterD = optionalAsync(enabled = includeCounter) { feesApi.collectionSummary(campusId) }

            // Awaiting the summary first means a summary failure surfaces before the optional
            // results are used.
            val s = summaryD.await()
            val ledgerAll = ledgerAllD.await()
            val ins = insightsD.await()
            val teacher = teacherD.await()
            val counter = counterD.await()
            val nonPayers = nonPayersD.await()

            // Best-available week: the separate 7-day call when fetched, else the month sample.
            val ledgerWeek = weekFromD.await()?.items ?: ledgerAll?.items.orEmpty()

            AppResult.Success(
                DashboardData(
                    summary = s.toSummary(),
                    monthCollected = ledgerAll?.totalCollected,
                    recentPayments = ledgerAll?.items.orEmpty()
                        .sortedByDescending { it.paidOn }
                        .take(RECENT_LIMIT).map { it.toActivity() },
                    weeklyTrend = if (ledgerAll == null) {
                        emptyList()
                    } else {
                        buildWeeklyTrend(ledgerWeek, weekStart, today)
                    },
                    insights = ins?.toInsights(),
                    teacher = teacher?.let {
                        // The result is dropped to null when hasClasses is false, so the dashboard
                        // gets either a teacher section with classes or none at all.
                        TeacherSummary(
                            myClasses = it.myClasses.map { d -> d.toDomain() },
                            unmarkedCount = it.unmarkedCount,
                            presentToday = it.presentToday,
                            markedToday = it.markedToday,
                        )
                    }?.takeIf(TeacherSummary::hasClasses),
                    myCounter = counter?.let { CounterToday(it.myCollectedToday, it.myPaymentsToday) },
                    nonPayers = nonPayers?.toNonPayers(),
                ),
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }

    /**
     * Runs [block] in a child coroutine, but only when [enabled] is true and yields `null` on any
     * failure other than cancellation — so [coroutineScope] doesn't cancel its sibling calls.
     */
    private fun <T> CoroutineScope.optionalAsync(enabled: Boolean, block: suspend () -> T): Deferred<T?> = async {
        // A disabled section completes at once with null and never calls the endpoint.
        if (!enabled) return@async null
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (@Suppress("TooGenericExceptionCaught", "SwallowedException", "UNUSED_VARIABLE") t: Throwable) {
            // Any non-cancellation error becomes null, so this Deferred completes normally and
            // coroutineScope does not cancel its siblings.
            null
        }
    }

    // Sums payment amounts per day for items whose parsed date falls in from..to, then emits one
    // DayCollection for each day in that range, filling 0.0 for days with no payments. For
    // example, with a window from the 4th to the 10th, items "100.50" and "abc" on the 5th give 7
    // entries with 100.5 on the 5th, because the unparseable amount counts as 0.
    private fun buildWeeklyTrend(items: List<FeeCollectionItemDto>, from: LocalDate, to: LocalDate): List<DayCollection> {
        val totals = HashMap<LocalDate, Double>()
        for (it in items) {
            // Items whose paidOn has no readable date are skipped rather than counted.
            val d = it.paidDate() ?: continue
            if (d in from..to) totals[d] = (totals[d] ?: 0.0) + (it.amount.toDoubleOrNull() ?: 0.0)
        }
        val out = ArrayList<DayCollection>()
        var d = from
        // The range is inclusive at both ends. If from were after to, the list would be empty.
        while (d <= to) {
            out.add(DayCollection(d, totals[d] ?: 0.0))
            d = d.plus(DatePeriod(days = 1))
        }
        return out
    }

    // Straight field mapping. closedToday stays null when the DTO has no closure.
    private fun SummaryDto.toSummary(): DashboardSummary = DashboardSummary(
        students = totalStudents,
        teachers = totalTeachers,
        collected = feesCollected,
        collectedYear = feesCollectedYear,
        dues = pendingDues,
        defaulters = defaulterCount,
        presentToday = studentsPresentToday,
        markedToday = studentsMarkedToday,
        classesToday = classesTotalToday,
        classesMarkedToday = classesMarkedToday,
        unmarkedToday = studentsUnmarkedToday,
        newAdmissionsThisMonth = newAdmissionsThisMonth,
        staffPresentToday = staffPresentToday,
        staffMarkedToday = staffMarkedToday,
        staffExcludedToday = staffExcludedToday,
        staffTotal = staffTotalToday,
        closedToday = schoolClosedToday?.toDomain(),
    )

    // The nested aging buckets are flattened into separate fields, and each top defaulter is
    // mapped positionally into a DefaulterEntry.
    private fun DashboardReportDto.toInsights() = DashboardInsights(
        billedThisMonth = billedThisMonth,
        collectedThisMonth = collectedThisMonth,
        collectionRatePercent = collectionRatePercent,
        collectedToday = collectedToday,
        paymentsToday = paymentsToday,
        monthOverMonthPercent = monthOverMonthPercent,
        aging0to30 = aging.days0to30,
        aging31to60 = aging.days31to60,
        aging60plus = aging.days60plus,
        overdueCount = overdueInvoiceCount,
        overdueAmount = overdueAmount,
        dueThisWeekCount = dueThisWeekCount,
        dueThisWeekAmount = dueThisWeekAmount,
        unbilledDuesAmount = unbilledDuesAmount,
        unbilledDuesStudents = unbilledDuesStudents,
        leaversWithDuesCount = leaversWithDuesCount,
        leaversDuesAmount = leaversDuesAmount,
        topDefaulters = topDefaulters.map { d ->
            DefaulterEntry(d.studentId, d.admissionNo, d.studentName, d.balance, d.photoUrl)
        },
    )

    // Used both for paged non-payer queries and for the dashboard preview. byClass keeps the
    // server's per-class counts and totals as given.
    private fun NonPayerReportDto.toNonPayers() = NonPayerList(
        month = month,
        total = totalStudents,
        totalDue = totalDue,
        withPhone = withPhone,
        students = items.map { d ->
            NonPayer(d.studentId, d.admissionNo, d.studentName, d.photoUrl, d.classId, d.className, d.balance, d.lastPaidOn, d.hasPhone)
        },
        scopedToOwnClasses = scopedToOwnClasses,
        byClass = byClass.map { c ->
            NonPayerClass(c.classId, c.className, c.nonPayers, c.enrolled, c.totalDue)
        },
    )

    // amount stays a string here. paidOn becomes a LocalDate, or null when it can't be parsed.
    private fun FeeCollectionItemDto.toActivity() = PaymentActivity(
        paymentId = paymentId,
        receiptNo = receiptNo,
        studentName = studentName,
        amount = amount,
        mode = mode,
        paidOn = paidDate(),
        photoUrl = photoUrl,
    )

    // Only the first ten characters are parsed, so a timestamp such as an ISO date-time string
    // reduces to its date. Any parse failure yields null instead of throwing.
    private fun FeeCollectionItemDto.paidDate(): LocalDate? =
        runCatching { LocalDate.parse(paidOn.take(10)) }.getOrNull()

    // Limits shared by load. TREND_SAMPLE_SIZE caps both ledger requests, so a month with more
    // payments than that is only partly sampled for the trend and recent list.
    private companion object {
        // Number of recent payments shown on the dashboard.
        const val RECENT_LIMIT = 5

        // Page size for the collection ledger requests.
        const val TREND_SAMPLE_SIZE = 200

        // Rows fetched for the dashboard non-payers preview.
        const val NON_PAYER_PREVIEW = 5
    }
}

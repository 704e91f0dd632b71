package online.renlenex.app.feature.fees

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.todayIn
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.BillingRule
import online.renlenex.app.domain.model.InvoiceStatus
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.feature.classes.assign.AssignStudentIntent
import online.renlenex.app.feature.classes.assign.AssignStudentViewModel
import online.renlenex.app.feature.classes.detail.ClassDetailViewModel
import online.renlenex.app.feature.fees.charges.ChargeItemsIntent
import online.renlenex.app.feature.fees.charges.ChargeItemsViewModel
import online.renlenex.app.feature.fees.collect.FamilyCollectEffect
import online.renlenex.app.feature.fees.collect.FamilyCollectIntent
import online.renlenex.app.feature.fees.collect.FamilyCollectViewModel
import online.renlenex.app.feature.fees.collections.CollectionsEffect
import online.renlenex.app.feature.fees.collections.CollectionsIntent
import online.renlenex.app.feature.fees.collections.CollectionsViewModel
import online.renlenex.app.feature.fees.invoices.InvoiceListEffect
import online.renlenex.app.feature.fees.invoices.InvoiceListIntent
import online.renlenex.app.feature.fees.invoices.InvoiceListViewModel
import online.renlenex.app.feature.fees.nonpayers.NonPayersIntent
import online.renlenex.app.feature.fees.nonpayers.NonPayersViewModel
import online.renlenex.app.feature.fees.plan.FeePlanIntent
import online.renlenex.app.feature.fees.plan.FeePlanViewModel
import online.renlenex.app.feature.fees.publish.PublishInvoicesEffect
import online.renlenex.app.feature.fees.publish.PublishInvoicesIntent
import online.renlenex.app.feature.fees.publish.PublishInvoicesViewModel
import online.renlenex.app.feature.fees.structure.FeeStructureIntent
import online.renlenex.app.feature.fees.structure.FeeStructureViewModel
import online.renlenex.app.feature.students.StudentListIntent
import online.renlenex.app.feature.students.StudentListViewModel
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf

/** The fee jobs, each through its view model as Koin builds it, against the server stand-in. */
class FeesJobsTest {
    companion object {
        @JvmField @RegisterExtension
        val standIn = StandIn()
    }

    /**
     * Read once per test instance and put into every JSON body, so classes, enrolments, fee
     * structures and publish runs all fall in the same academic year.
     */
    private val year = currentAcademicYear()

    /** A school with Class 5 (two brothers of one family, and Meera) and Class 6 (Kabir). */
    private inner class School(tag: String) {
        val school = standIn.registerSchool("office@$tag.test")
        val class5 = post("classes", """{"name":"Class 5","academicYear":"$year"}""")
        val class6 = post("classes", """{"name":"Class 6","academicYear":"$year"}""")
        val arjun = student("Arjun", class5, """{"person":{"firstName":"Ravi","phone":"9000000001"},"relation":"FATHER","isPrimary":true}""")
        // Posting Arjun created his guardian Ravi, the only one with a phone. The guardian's id is
        // read back from the store so Ishan can be linked to the same record, which makes the
        // brothers one family. `first` throws if no link was stored.
        val guardianId = standIn.store.studentGuardians.all().first { it.studentId == arjun }.guardianId
        val ishan = student("Ishan", class5, """{"guardianId":$guardianId,"person":{"firstName":"Ravi"},"relation":"FATHER","isPrimary":true}""")
        // Meera and Kabir have no guardian: `null` becomes an empty `guardians` array through
        // `orEmpty()`.
        val meera = student("Meera", class5, null)
        val kabir = student("Kabir", class6, null)
        // Started only after all the posts above, so the signed-in app loads a school that already
        // has its classes and students.
        val app: Koin = startApp().apply { signIn(school.email) }

        // Posts with the school's own access token and returns the new record's id through `id`.
        fun post(path: String, json: String): Long = id(standIn.post(path, json, school.accessToken))
        fun student(name: String, classId: Long, guardian: String?) = post(
            "students",
            """{"person":{"firstName":"$name","lastName":"Das"},"enrollment":{"classId":$classId,"academicYear":"$year"},""" +
                """"guardians":[${guardian.orEmpty()}],"billAdmissionFees":false}""",
        )
        // Sets one monthly "Tuition" head for the class, for example 2500 for Class 5 and 2800 for
        // Class 6.
        fun tuition(classId: Long, amount: String) =
            post("fees/structures", """{"classId":$classId,"academicYear":"$year","heads":[{"name":"Tuition","amount":"$amount","billingFrequency":"MONTHLY"}]}""")
        fun publish(period: String) =
            standIn.post("fees/invoices/generate-all", """{"academicYear":"$year","periodLabel":"$period","billingFrequency":"MONTHLY"}""", school.accessToken)
        // `post` still yields an id here because `id` falls back to `paymentId`.
        fun pay(studentId: Long, amount: String, mode: String = "CASH") =
            post("fees/payments", """{"studentId":$studentId,"amount":"$amount","mode":"$mode"}""")
    }

    /**
     * Prefers `id` and then `paymentId`; `getValue` throws when neither key is present, and `long`
     * throws if the value is not a number.
     */
    private fun id(o: JsonObject) = (o["id"] ?: o.getValue("paymentId")).jsonPrimitive.long

    /**
     * Because a `StateFlow` hands its current value to a new collector, this returns at once when
     * the state already passes `check`; otherwise it waits up to ten seconds and then fails the
     * test with a timeout.
     */
    private suspend fun <S> StateFlow<S>.await(check: (S) -> Boolean): S = withTimeout(10.seconds) { first(check) }
    /**
     * Waits up to ten seconds for the first effect emitted after the call.
     */
    private suspend fun <E> Flow<E>.next(): E = withTimeout(10.seconds) { first() }

    @Test
    fun `set a class's fee structure and the fee plan`() = runBlocking {
        val s = School("plan")
        // `parametersOf` hands the Class 5 id to the view model's Koin definition.
        val structure = s.app.get<FeeStructureViewModel> { parametersOf(s.class5) }
        structure.state.await { !it.isLoading }
        structure.onIntent(FeeStructureIntent.HeadNameChanged(0, "Tuition"))
        structure.onIntent(FeeStructureIntent.HeadAmountChanged(0, "2500"))
        // Appends a second head row, which the following intents address as index 1.
        structure.onIntent(FeeStructureIntent.AddHead)
        structure.onIntent(FeeStructureIntent.HeadNameChanged(1, "Books"))
        // A zero amount is caught on the form, before anything is sent.
        structure.onIntent(FeeStructureIntent.HeadAmountChanged(1, "0"))
        structure.onIntent(FeeStructureIntent.Submit)
        // Read right after `Submit` without waiting, so the zero amount must be flagged
        // synchronously and nothing saved.
        assertNotNull(structure.currentState.heads[1].amountError)
        assertTrue(structure.currentState.structures.isEmpty())
        structure.onIntent(FeeStructureIntent.HeadAmountChanged(1, "1200"))
        structure.onIntent(FeeStructureIntent.HeadFrequencyChanged(1, BillingFrequency.ANNUAL))
        structure.onIntent(FeeStructureIntent.Submit)
        val saved = structure.state.await { it.structures.isNotEmpty() }.structures.single()
        // Amounts come back with two decimals: "2500" is stored as "2500.00".
        assertEquals(listOf("Tuition" to "2500.00", "Books" to "1200.00"), saved.heads.map { it.name to it.amount })
        assertEquals(BillingFrequency.ANNUAL, saved.heads[1].billingFrequency)

        val plan = s.app.get<FeePlanViewModel>()
        // The plan is ready once it lists both classes; only Class 5 has a structure so far.
        plan.state.await { !it.isLoading && it.plan?.classes?.size == 2 }
        // The columns are the heads saved above, in their order.
        assertEquals(listOf("Tuition", "Books"), plan.currentState.columns.map { it.name })
        plan.onIntent(FeePlanIntent.CellChanged(s.class6, "Tuition", "abc"))
        plan.onIntent(FeePlanIntent.ColumnAdded("Sports", BillingFrequency.MONTHLY, BillingRule.EVERY_CYCLE, "300"))
        plan.onIntent(FeePlanIntent.SaveClicked)
        // The server refuses the typed "abc" and writes none of the cells.
        assertTrue(plan.state.await { !it.isSaving && it.saveError != null }.saveError!!.contains("amount"))
        plan.onIntent(FeePlanIntent.CellChanged(s.class6, "Tuition", "2800"))
        plan.onIntent(FeePlanIntent.CellChanged(s.class5, "Tuition", "2600"))
        plan.onIntent(FeePlanIntent.SaveClicked)
        val done = plan.state.await { it.lastSave != null }
        // Three new cells: Class 6 Tuition, which had no structure, and Sports for both classes.
        // The one update is Class 5 Tuition, 2500 to 2600. Books is unchanged and not counted.
        assertEquals(3, done.lastSave!!.created) // Class 6 Tuition, Sports for both classes
        assertEquals(1, done.lastSave!!.updated)
        // After a successful save the typed values become the originals, so nothing is left marked
        // as changed.
        assertEquals(false, done.hasChanges)
        assertEquals("2800.00", done.originalAmount(s.class6, "Tuition"))
        assertEquals("300.00", done.originalAmount(s.class5, "Sports"))
    }

    @Test
    fun `publish a month's invoices, list them and withdraw the run`() = runBlocking {
        val s = School("publish")
        s.tuition(s.class5, "2500")
        s.tuition(s.class6, "2800")
        val publish = s.app.get<PublishInvoicesViewModel>()
        publish.state.await { !it.isLoading && it.plan != null }
        assertEquals(BillingFrequency.MONTHLY, publish.currentState.billingFrequency)
        // No period yet: the form says so and nothing is previewed.
        publish.onIntent(PublishInvoicesIntent.PreviewClicked)
        assertNotNull(publish.currentState.periodLabelError)
        publish.onIntent(PublishInvoicesIntent.PeriodLabelChanged("May 2026"))
        // The label "May 2026" is parsed into the first day of that month.
        assertEquals("2026-05-01", publish.currentState.periodStart)
        publish.onIntent(PublishInvoicesIntent.PreviewClicked)
        val preview = publish.state.await { it.preview != null }.preview!!
        // Three Class 5 students at 2500 each plus Kabir at 2800: 7500 + 2800 = 10300 across 4
        // invoices.
        assertEquals(4, preview.totalInvoices)
        assertEquals("10300.00", preview.totalAmount)
        publish.onIntent(PublishInvoicesIntent.PublishConfirmed)
        assertIs<PublishInvoicesEffect.Published>(publish.effects.next())
        // Invoice counts per class in the result: Class 5 then Class 6, that is 3 and 1.
        assertEquals(listOf(3, 1), publish.currentState.result!!.classes.map { it.invoices })

        val list = s.app.get<InvoiceListViewModel>()
        // With no filter set, the list opens on the latest published period and shows all 4 bills.
        list.state.await { !it.loading && it.invoices.size == 4 }
        assertEquals("May 2026", list.currentState.period)
        list.onIntent(InvoiceListIntent.FilterByClass(s.class5))
        list.state.await { !it.loading && it.invoices.size == 3 }
        assertTrue(list.currentState.invoices.all { it.status == InvoiceStatus.UNPAID && it.totalAmount == "2500.00" })
        list.onIntent(InvoiceListIntent.PrintClass)
        // The printable class sheet is HTML that names each billed student, Arjun among them.
        assertTrue((list.effects.next() as InvoiceListEffect.OpenDocument).html.contains("Arjun Das"))

        list.onIntent(InvoiceListIntent.WithdrawRun)
        val run = list.state.await { it.withdrawPreview != null }.withdrawPreview!!
        // The withdraw preview covers the whole run of 4 bills and 10300, although the list is
        // filtered to Class 5.
        assertEquals(4, run.invoices)
        assertEquals("10300.00", run.reversed)
        // A blank reason is sent as the default one.
        list.onIntent(InvoiceListIntent.WithdrawReasonChanged(" "))
        list.onIntent(InvoiceListIntent.WithdrawConfirmed)
        assertIs<InvoiceListEffect.Message>(list.effects.next())
        // With the Class 5 filter still on, the state is awaited until it reports 3 withdrawn
        // bills and an empty list.
        val after = list.state.await { !it.loading && it.withdrawPreview == null && it.withdrawnBills == 3 }
        assertTrue(after.invoices.isEmpty())
        // A zero sign means Arjun's balance is back to nothing owed once his bill is reversed.
        assertEquals(0, standIn.store.balanceOf(s.arjun).signum())
    }

    @Test
    fun `parents are told of the published run's bills after the form's year changes`() = runBlocking {
        val s = School("notify")
        s.tuition(s.class5, "2500")
        val publish = s.app.get<PublishInvoicesViewModel>()
        publish.state.await { !it.isLoading && it.plan != null }
        publish.onIntent(PublishInvoicesIntent.PeriodLabelChanged("September 2026"))
        publish.onIntent(PublishInvoicesIntent.PublishConfirmed)
        assertIs<PublishInvoicesEffect.Published>(publish.effects.next())
        // The form moves on to another year; the run just published is still the one announced.
        publish.onIntent(PublishInvoicesIntent.AcademicYearChanged("2020-21"))
        publish.onIntent(PublishInvoicesIntent.NotifyParents)
        val told = publish.state.await { !it.isNotifying && it.notifyResult != null }.notifyResult
        // Only Class 5 was billed. Ravi is the only guardian on record, linked to both brothers,
        // and Meera has none, so two messages are expected.
        assertEquals("2 message(s) queued", told)
    }

    @Test
    fun `collect a payment for a student and for a family, with receipts`() = runBlocking {
        val s = School("collect")
        s.tuition(s.class5, "2500")
        s.publish("June 2026")
        val students = s.app.get<StudentListViewModel>()
        // Waits until all four seeded students have loaded, then picks Arjun's row by id.
        val arjun = students.state.await { !it.isLoading && it.students.size == 4 }.students.first { it.id == s.arjun }
        students.onIntent(StudentListIntent.CollectClicked(arjun))
        // The collect form opens pre-filled with Arjun's full due, 2500.
        assertEquals("2500.00", students.currentState.collect!!.amount)
        // Not an amount: caught before anything is recorded.
        students.onIntent(StudentListIntent.PaymentAmountChanged("12a"))
        students.onIntent(StudentListIntent.PaymentSubmit)
        assertNotNull(students.currentState.collect!!.amountError)
        students.onIntent(StudentListIntent.PaymentAmountChanged("1000"))
        students.onIntent(StudentListIntent.PaymentSubmit)
        val receipt = students.state.await { it.receipt != null }.receipt!!
        // 2500 owed minus 1000 paid leaves a closing balance of 1500.
        assertEquals(listOf("2500.00", "1000.00", "1500.00"), listOf(receipt.previousBalance, receipt.amountPaid, receipt.closingBalance))
        // The whole payment is applied to the only billed head, Tuition.
        assertEquals(listOf("Tuition" to "1000.00"), receipt.lines.map { it.head to it.paid })

        // Opened for Ravi and Ishan. The family's children then list Arjun first with 1500 left,
        // then Ishan with 2500, which totals 4000.
        val family = s.app.get<FamilyCollectViewModel> { parametersOf(s.guardianId, s.ishan) }
        family.onIntent(FamilyCollectIntent.Load)
        val dues = family.state.await { !it.isLoading }
        assertEquals("4000.00", dues.totalDue)
        assertEquals(listOf("1500.00", "2500.00"), dues.children.map { it.currentDue })
        // Nothing entered for any child.
        family.onIntent(FamilyCollectIntent.Submit)
        assertNotNull(family.currentState.errorMessage)
        family.onIntent(FamilyCollectIntent.TotalReceivedChanged("3000"))
        family.onIntent(FamilyCollectIntent.SuggestSplit)
        // 3000 received is split 1500 and 1500: Arjun's remaining due is cleared and the rest goes
        // to Ishan.
        assertEquals(listOf("1500.00", "1500.00"), family.state.await { it.hasAnyAmount }.children.map { it.amount })
        family.onIntent(FamilyCollectIntent.Submit)
        val slip = family.state.await { it.receipt != null }.receipt!!
        // 4000 due minus 3000 paid leaves 1000 remaining, all of it Ishan's.
        assertEquals(listOf("3000.00", "1000.00"), listOf(slip.totalPaid, slip.totalRemaining))
        assertEquals(listOf("0.00", "1000.00"), slip.children.map { it.closingBalance })
        family.onIntent(FamilyCollectIntent.PrintReceipt(ReceiptFormat.A4))
        // The printed A4 receipt carries the same receipt number as the slip.
        assertTrue((family.effects.next() as FamilyCollectEffect.OpenReceiptDoc).html.contains(slip.receiptNo))
        assertEquals(0, standIn.store.balanceOf(s.arjun).signum())
    }

    @Test
    fun `the day's collections, its receipts, day book and CSV`() = runBlocking {
        val s = School("collections")
        s.tuition(s.class5, "2500")
        s.publish("July 2026")
        s.pay(s.arjun, "2500")
        s.pay(s.meera, "700", mode = "UPI")
        val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
        val vm = s.app.get<CollectionsViewModel>()
        val report = vm.state.await { !it.loading && it.report != null }.report!!
        // Two receipts: 2500 cash from Arjun plus 700 UPI from Meera, 3200 in total.
        assertEquals("3200.00" to 2L, report.totalCollected to report.receipts)
        assertEquals(setOf("CASH", "UPI"), report.byMode.map { it.mode }.toSet())
        assertEquals("3200.00", vm.currentState.rows.first { it.date == today }.total)
        vm.onIntent(CollectionsIntent.ToggleDay(today))
        val day = vm.state.await { today in it.dayReceipts }.dayReceipts.getValue(today)
        // Meera's later payment is listed before Arjun's earlier one.
        assertEquals(listOf("700.00", "2500.00"), day.map { it.amount })
        // A range picked back to front is read front to back.
        vm.onIntent(CollectionsIntent.SetCustomRange(today, today.minus(3, DateTimeUnit.DAY)))
        vm.state.await { !it.loading && it.report != null && it.from < it.to }
        // The reversed range still ends today, so it keeps both receipts.
        assertEquals(2L, vm.currentState.report!!.receipts)
        vm.onIntent(CollectionsIntent.PrintDay(today))
        assertTrue((vm.effects.next() as CollectionsEffect.OpenDocument).html.contains("3200.00"))
        vm.onIntent(CollectionsIntent.ExportCsv)
        val csv = (vm.effects.next() as CollectionsEffect.SaveFile).content.lines()
        // A header line and one line per receipt, with Meera first as in the day list.
        assertEquals(3, csv.size)
        assertTrue(csv[1].contains("Meera Das") && csv[2].contains("Arjun Das"))

        // Meera moves to Class 6: her payment is counted in her new class only.
        val assign = s.app.get<AssignStudentViewModel> { parametersOf(s.class6) }
        // The toggle takes the student row from the assign screen's own loaded list.
        assign.onIntent(AssignStudentIntent.Toggled(assign.state.await { !it.isLoading && it.students.size == 4 }.students.first { it.id == s.meera }))
        assign.onIntent(AssignStudentIntent.AssignSelected)
        assign.state.await { it.doneMessage != null }
        // Each class's detail is loaded separately. Arjun's 2500 stays in Class 5, and Meera's 700
        // goes with her to Class 6.
        val collected = listOf(s.class5, s.class6).map { id -> s.app.get<ClassDetailViewModel> { parametersOf(id) }.state.await { it.klass != null }.klass!!.collectedThisMonth }
        assertEquals(listOf("2500.00", "700.00"), collected)
    }

    @Test
    fun `the non-payers call list`() = runBlocking {
        val s = School("nonpayers")
        s.tuition(s.class5, "2500")
        s.tuition(s.class6, "2800")
        s.publish("August 2026")
        // A part payment of 500 is enough to take Arjun off this month's list, although he still
        // owes 2000.
        s.pay(s.arjun, "500")
        val vm = s.app.get<NonPayersViewModel>()
        val list = vm.state.await { !it.loading && it.list != null }.list!!
        // Arjun paid this month; Kabir owes the most.
        assertEquals(listOf(s.kabir, s.ishan, s.meera), list.students.map { it.studentId })
        assertEquals("7800.00", list.totalDue)
        assertEquals(mapOf("Class 5" to 2L, "Class 6" to 1L), vm.currentState.classOptions.associate { it.className to it.nonPayers })
        // Nobody ticked: no reminder to confirm.
        vm.onIntent(NonPayersIntent.SendRequested)
        // With nothing selected, asking to send does not open the confirmation.
        assertEquals(false, vm.currentState.confirming)
        vm.onIntent(NonPayersIntent.ClassFilterChanged(s.class5))
        // Filtering to Class 5 leaves Ishan and Meera.
        vm.state.await { !it.loading && it.students.size == 2 }
        vm.onIntent(NonPayersIntent.SelectAll(true))
        vm.onIntent(NonPayersIntent.SendRequested)
        assertEquals(true, vm.currentState.confirming)
        // Ishan shares Ravi, who has a phone; Meera has no guardian at all.
        assertEquals(1, vm.currentState.selectedReachable) // only Ishan's family has a phone
    }

    @Test
    fun `charge items are added, edited, retired and deleted`() = runBlocking {
        val s = School("charges")
        val vm = s.app.get<ChargeItemsViewModel>()
        vm.state.await { !it.isLoading }
        vm.onIntent(ChargeItemsIntent.AddClicked)
        vm.onIntent(ChargeItemsIntent.AmountChanged("800"))
        // No name yet.
        vm.onIntent(ChargeItemsIntent.FormSubmit)
        // The form stays open with an error when the name is missing.
        assertNotNull(vm.currentState.form!!.error)
        vm.onIntent(ChargeItemsIntent.NameChanged("Uniform"))
        vm.onIntent(ChargeItemsIntent.FormSubmit)
        vm.state.await { it.form == null && it.items.size == 1 }
        vm.onIntent(ChargeItemsIntent.AddClicked)
        vm.onIntent(ChargeItemsIntent.NameChanged("Diary"))
        vm.onIntent(ChargeItemsIntent.FormSubmit)
        val items = vm.state.await { it.form == null && it.items.size == 2 }.items
        // Diary was saved with no amount, so its default is null; charge amounts come back as
        // typed, "800" rather than "800.00".
        assertEquals(listOf("Uniform" to "800", "Diary" to null), items.map { it.name to it.defaultAmount })

        vm.onIntent(ChargeItemsIntent.EditClicked(items[0]))
        vm.onIntent(ChargeItemsIntent.AmountChanged("850"))
        vm.onIntent(ChargeItemsIntent.FormSubmit)
        vm.state.await { it.form == null && it.items.firstOrNull()?.defaultAmount == "850" }
        // A retired item stays in the list, marked inactive.
        vm.onIntent(ChargeItemsIntent.EditClicked(vm.currentState.items[1]))
        vm.onIntent(ChargeItemsIntent.ActiveChanged(false))
        vm.onIntent(ChargeItemsIntent.FormSubmit)
        // Diary is the item retired here; it stays in the list at index 1, marked inactive.
        vm.state.await { it.form == null && it.items.size == 2 && !it.items[1].active }
        vm.onIntent(ChargeItemsIntent.Delete(vm.currentState.items[0].id))
        // Deleting Uniform by id leaves only the retired Diary.
        vm.state.await { it.items.map { item -> item.name } == listOf("Diary") }
        assertNull(vm.currentState.loadError)
    }
}

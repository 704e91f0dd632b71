/*
 * Exercises the students feature from start to finish: listing and paging, admission and editing,
 * the profile's fees, documents, services and store sales, bulk CSV import, promotion and its
 * undo, and guardian de-duplication. Each test registers its own school on the shared StandIn
 * extension and seeds data with raw JSON posts through the helpers below. It then starts the app,
 * signs in, and drives view models only by intents. Results are read by waiting on each view
 * model's state or on its first effect, some under a ten-second timeout. A few tests then check
 * what was saved through a repository or a second view model.
 */
package online.renlenex.app.feature.students

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.core.util.nextAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.BillingRule
import online.renlenex.app.domain.model.FeePlanCell
import online.renlenex.app.domain.model.InvoiceStatus
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.domain.model.StoreSale
import online.renlenex.app.domain.model.reversedEntryIds
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.feature.attendance.monthToDateWindow
import online.renlenex.app.feature.fees.invoices.InvoiceListIntent
import online.renlenex.app.feature.fees.invoices.InvoiceListViewModel
import online.renlenex.app.feature.store.StorePick
import online.renlenex.app.feature.store.StudentStoreIntent
import online.renlenex.app.feature.store.StudentStoreViewModel
import online.renlenex.app.domain.model.ImportType
import online.renlenex.app.domain.model.PromotionResult
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.feature.dashboard.DashboardViewModel
import online.renlenex.app.feature.students.add.AddStudentEffect
import online.renlenex.app.feature.students.add.AddStudentIntent
import online.renlenex.app.feature.students.add.AddStudentViewModel
import online.renlenex.app.feature.students.add.Field
import online.renlenex.app.feature.students.bulk.BulkUploadEffect
import online.renlenex.app.feature.students.bulk.BulkUploadIntent
import online.renlenex.app.feature.students.bulk.BulkUploadViewModel
import online.renlenex.app.feature.students.detail.StudentDetailEffect
import online.renlenex.app.feature.students.detail.StudentDetailIntent
import online.renlenex.app.feature.students.detail.StudentDetailViewModel
import online.renlenex.app.feature.students.duplicates.DuplicateGuardiansIntent
import online.renlenex.app.feature.students.duplicates.DuplicateGuardiansViewModel
import online.renlenex.app.feature.students.promote.PromotionEffect
import online.renlenex.app.feature.students.promote.PromotionIntent
import online.renlenex.app.feature.students.promote.PromotionViewModel
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.parameter.parametersOf

class StudentsJobsTest {
    /**
     * The companion field makes one StandIn shared by all tests, which is why every test registers
     * a school with a different email.
     */
    companion object {
        @JvmField @RegisterExtension
        val standIn = StandIn()
    }

    /**
     * Posts a class for this school and returns its id; the section key is added only when a
     * section is given, and a null section adds nothing.
     */
    private fun StandIn.School.klass(name: String, year: String, section: String? = null): Long =
        standIn.post("classes", """{"name":"$name","academicYear":"$year"${section?.let { ""","section":"$it"""" } ?: ""}}""", accessToken)
            .getValue("id").jsonPrimitive.long

    /**
     * The extra text is appended raw after the person object inside the JSON body, so callers pass
     * a fragment that starts with a comma, such as an enrollment or guardians key.
     */
    private fun StandIn.School.student(first: String, last: String, extra: String = ""): Long =
        standIn.post("students", """{"person":{"firstName":"$first","lastName":"$last"}$extra}""", accessToken)
            .getValue("id").jsonPrimitive.long

    /**
     * Splits the name at its first space: "Sunil Rao" gives first name "Sunil" and last name
     * "Rao". With no space, both Kotlin calls return the whole name, so it fills both fields.
     */
    private fun guardian(name: String, phone: String) =
        ""","guardians":[{"person":{"firstName":"${name.substringBefore(' ')}","lastName":"${name.substringAfter(' ')}","phone":"$phone"},"relation":"FATHER","isPrimary":true}]"""

    @Test
    fun `list and search students`() = runBlocking {
        val school = standIn.registerSchool("head@list.test")
        // The first student is skipped in the destructuring because only Ravi and Meera get
        // charges below.
        val (_, ravi, meera) = listOf("Asha" to "Verma", "Ravi" to "Verma", "Meera" to "Rao").map { (f, l) -> school.student(f, l) }
        // Ravi and Meera owe; Meera has left the school.
        for (id in listOf(ravi, meera)) standIn.post("students/$id/charges", """{"items":[{"name":"Books","amount":"300"}]}""", school.accessToken)
        standIn.post("students/$meera/mark-left", """{"status":"TRANSFERRED"}""", school.accessToken)
        val koin = startApp().apply { signIn(school.email) }

        val vm = koin.get<StudentListViewModel>()
        // Waiting for a total of 3 ensures all seeded students have loaded; the names come back in
        // alphabetical order.
        val all = withTimeout(10.seconds) { vm.state.first { !it.isLoading && it.total == 3L } }
        assertEquals(listOf("Asha Verma", "Meera Rao", "Ravi Verma"), all.students.map { it.fullName })
        // A page past the end is clamped to the last one, which is already shown.
        vm.onIntent(StudentListIntent.GoToPage(9))
        // With 3 students the list has one page, so asking for page 9 leaves the page at 1.
        assertEquals(1, vm.currentState.page)
        vm.onIntent(StudentListIntent.SearchChanged("verma"))
        // The search "verma" is matched case-insensitively against the surname, leaving Asha and
        // Ravi and a total of 2.
        val found = withTimeout(10.seconds) { vm.state.first { !it.isLoading && it.total == 2L } }
        assertEquals(listOf("Asha Verma", "Ravi Verma"), found.students.map { it.fullName })

        vm.onIntent(StudentListIntent.SearchChanged(""))
        vm.onIntent(StudentListIntent.ShowLeaversWithDues)
        // ShowLeaversWithDues switches the status filter to the left-students value, so only Meera
        // appears, with her 300 charge still owed.
        val leavers = withTimeout(10.seconds) { vm.state.first { !it.isLoading && it.status == LEFT_STATUS_FILTER && it.total == 1L } }
        assertEquals(listOf("Meera Rao" to "300.00"), leavers.students.map { it.fullName to it.balance })
    }

    @Test
    fun `the next page still loads after a sort change cut one short`() = runBlocking {
        val school = standIn.registerSchool("head@pages.test")
        // 26 students make one full first page of 25 and leave one for the next page.
        repeat(26) { school.student("Pupil", "No$it") }
        val koin = startApp().apply { signIn(school.email) }

        val vm = koin.get<StudentListViewModel>()
        vm.state.await { !it.isLoading && it.total == 26L }
        // The sort's reload cancels the append that is still running.
        vm.onIntent(StudentListIntent.LoadMore)
        // LoadMore is still in flight when the sort change reloads the list; the test checks that
        // a later LoadMore still reaches the 26th student.
        vm.onIntent(StudentListIntent.SortChanged(StudentSort.NEWEST))
        vm.state.await { !it.isLoading && it.students.size == 25 }
        vm.onIntent(StudentListIntent.LoadMore)
        assertEquals(26, vm.state.await { !it.isAppending && it.students.size == 26 }.students.size)
    }

    @Test
    fun `collect from the list and text the receipt`() = runBlocking {
        val school = standIn.registerSchool("head@collect.test")
        val id = school.student("Ravi", "Verma")
        standIn.post("students/$id/charges", """{"items":[{"name":"Books","amount":"300"}]}""", school.accessToken)
        val koin = startApp().apply { signIn(school.email) }

        val vm = koin.get<StudentListViewModel>()
        // CollectClicked takes the single loaded student, so the wait for a total of 1 must finish
        // before the intent is sent.
        vm.onIntent(StudentListIntent.CollectClicked(withTimeout(10.seconds) { vm.state.first { !it.isLoading && it.total == 1L } }.students.single()))
        vm.onIntent(StudentListIntent.PaymentSubmit)
        val receipt = withTimeout(10.seconds) { vm.state.first { it.receipt != null } }.receipt!!
        vm.onIntent(StudentListIntent.SendReceiptSms(receipt.paymentId))
        // The SMS result is waited for before dismissing, so the null check below shows that the
        // dismiss clears it.
        withTimeout(10.seconds) { vm.state.first { it.receiptSmsResult != null } }
        // The next receipt starts without this one's SMS summary.
        vm.onIntent(StudentListIntent.ReceiptDismissed)
        assertNull(vm.currentState.receiptSmsResult)
    }

    @Test
    fun `admit a student and edit them`() = runBlocking {
        val school = standIn.registerSchool("head@admit.test")
        val classId = school.klass("Class 3", currentAcademicYear())
        val koin = startApp().apply { signIn(school.email) }

        // The two parameters are a class id and a student id; 0L in the second slot makes this an
        // admission form for the given class.
        val admit = koin.get<AddStudentViewModel> { parametersOf(classId, 0L) }
        // The form picks up its class asynchronously, and Submit before then would run without it.
        withTimeout(10.seconds) { admit.state.first { it.classId == classId } }
        listOf(
            AddStudentIntent.TextChanged(Field.StudentName, "Kabir Singh"), AddStudentIntent.TextChanged(Field.Dob, "2017-13-40"),
            AddStudentIntent.TextChanged(Field.FatherName, "Arjun Singh"), AddStudentIntent.TextChanged(Field.FatherMobile, "9876543210"),
            AddStudentIntent.Submit,
        ).forEach(admit::onIntent)
        // An impossible date of birth stops the form; a real one goes through.
        assertNotNull(admit.currentState.dobError)
        admit.onIntent(AddStudentIntent.TextChanged(Field.Dob, "2017-05-14"))
        admit.onIntent(AddStudentIntent.Submit)
        // The Created effect carries the new student's id, which the edit form below opens.
        val id = (withTimeout(10.seconds) { admit.effects.first() } as AddStudentEffect.Created).id

        // Here the class slot is 0L and the student id is set, so the same view model loads an
        // existing student for editing.
        val edit = koin.get<AddStudentViewModel> { parametersOf(0L, id) }
        val loaded = withTimeout(10.seconds) { edit.state.first { !it.isLoadingStudent } }
        assertEquals("Kabir Singh", loaded.studentName)
        assertEquals("Arjun Singh", loaded.fatherName)
        assertEquals(classId, loaded.classId)
        edit.onIntent(AddStudentIntent.TextChanged(Field.Mobile, "9123456780"))
        edit.onIntent(AddStudentIntent.Submit)
        // Saving an edit emits the same Created effect with the unchanged id.
        assertEquals(AddStudentEffect.Created(id), withTimeout(10.seconds) { edit.effects.first() })

        // The repository read confirms the new phone was saved while the date of birth and the
        // single guardian stayed as admitted.
        val saved = (koin.get<StudentRepository>().detail(id) as AppResult.Success).data
        assertEquals("9123456780", saved.person.phone)
        assertEquals("2017-05-14", saved.person.dob)
        assertEquals(listOf("Arjun Singh"), saved.guardians.map { it.person.fullName })
    }

    @Test
    fun `open a profile with its fees and documents`() = runBlocking {
        val school = standIn.registerSchool("head@profile.test")
        val id = school.student("Meera", "Rao")
        val koin = startApp().apply { signIn(school.email) }

        val vm = koin.get<StudentDetailViewModel> { parametersOf(id) }
        // A new student with no charges opens with a balance of 0.00.
        val opened = withTimeout(10.seconds) { vm.state.first { !it.isLoading && it.balance != null } }
        assertEquals("Meera Rao", opened.student?.person?.fullName)
        assertEquals("0.00", opened.balance?.balance)

        vm.onIntent(StudentDetailIntent.AddChargeClicked)
        vm.onIntent(StudentDetailIntent.ChargeNameChanged("Books"))
        vm.onIntent(StudentDetailIntent.ChargeAmountChanged("two hundred"))
        vm.onIntent(StudentDetailIntent.ChargeSubmit)
        // A word for an amount is refused in the form.
        assertEquals("Enter a valid amount, e.g. 800", vm.currentState.chargeForm?.error)
        vm.onIntent(StudentDetailIntent.ChargeAmountChanged("250"))
        vm.onIntent(StudentDetailIntent.ChargeSubmit)
        // After a valid 250 charge the form closes and the balance reloads to 250.00; waiting on
        // both keeps the next checks from racing the reload.
        val charged = withTimeout(10.seconds) { vm.state.first { it.chargeForm == null && it.balance?.balance == "250.00" } }
        assertTrue(charged.ledger.isNotEmpty())

        // The file content is three arbitrary bytes; only the document type and file name are
        // checked afterwards.
        vm.onIntent(StudentDetailIntent.DocumentPicked("BIRTH_CERTIFICATE", byteArrayOf(1, 2, 3), "birth.pdf"))
        assertEquals(StudentDetailEffect.Message("Birth certificate uploaded"), withTimeout(10.seconds) { vm.effects.first() })
        val docs = withTimeout(10.seconds) { vm.state.first { it.student?.documents?.isNotEmpty() == true } }.student!!.documents
        assertEquals(listOf("BIRTH_CERTIFICATE" to "birth.pdf"), docs.map { it.docType to it.fileName })

        // The student rules are printed on the admission letter, one a line, bulleted as chosen.
        standIn.store.organizations.update(school.organizationId, school.organizationId) {
            it.copy(studentRules = "Be on time\nWear the uniform", studentRulesFormat = "BULLETED")
        }
        vm.onIntent(StudentDetailIntent.PrintAdmissionLetter)
        val letter = (vm.effects.await() as StudentDetailEffect.OpenAdmissionLetter).html
        // Each rule line becomes a bullet after a line break inside one paragraph. The letter is
        // passed as the assertion message so a failure shows it.
        assertTrue("<br>• Be on time<br>• Wear the uniform</p>" in letter, letter)
    }

    @Test
    fun `a profile shows this month's attendance after a roll`() = runBlocking {
        val school = standIn.registerSchool("head@roll.test")
        val year = currentAcademicYear()
        val classId = school.klass("Class 4", year)
        val id = school.student("Asha", "Verma", ""","enrollment":{"classId":$classId,"academicYear":"$year"}""")
        // The roll is dated at the end of the month-to-date window, so it falls inside the month
        // the profile counts.
        standIn.post("attendance/students", """{"classId":$classId,"date":"${monthToDateWindow().second}","entries":[{"studentId":$id,"status":"PRESENT"}],"markAnyway":true}""", school.accessToken)
        val koin = startApp().apply { signIn(school.email) }

        val vm = koin.get<StudentDetailViewModel> { parametersOf(id) }
        assertEquals(1, vm.state.await { it.attendance != null }.attendance?.present)
    }

    @Test
    fun `bill admission fees from a profile`() = runBlocking {
        val school = standIn.registerSchool("head@admission.test")
        val year = currentAcademicYear()
        val classId = school.klass("Class 5", year)
        // billAdmissionFees is false, so creating the student bills nothing, and the balance stays
        // at zero until the profile's button is used.
        val id = school.student("Ravi", "Verma", ""","billAdmissionFees":false,"enrollment":{"classId":$classId,"academicYear":"$year"}""")
        val koin = startApp().apply { signIn(school.email) }
        // The plan has one ON_ADMISSION head of 1500 for this class, which is what the button
        // bills.
        koin.get<FeeRepository>().savePlan(year, listOf(FeePlanCell(classId, "Admission", BillingFrequency.ONE_TIME, "1500", BillingRule.ON_ADMISSION)), null)

        val vm = koin.get<StudentDetailViewModel> { parametersOf(id) }
        vm.state.await { it.balance != null }
        vm.onIntent(StudentDetailIntent.BillAdmissionFeesClicked)
        assertEquals(listOf("Admission"), vm.state.await { it.admissionFeesResult != null }.admissionFeesResult?.heads)
        vm.state.await { it.balance?.balance == "1500.00" }
        // The bill to print is found by the refId of the first invoice charge in the ledger,
        // available once the 1500.00 balance shows.
        vm.onIntent(StudentDetailIntent.PrintBill(vm.currentState.ledger.first { it.isInvoiceCharge }.refId!!))
        assertTrue((vm.effects.await() as StudentDetailEffect.OpenReceipt).html.isNotBlank())
    }

    @Test
    fun `cancel one of two bills from a profile`() = runBlocking {
        val school = standIn.registerSchool("head@cancel.test")
        val id = school.student("Kabir", "Singh")
        for (amount in listOf("300", "500")) standIn.post("students/$id/charges", """{"items":[{"name":"Books","amount":"$amount"}]}""", school.accessToken)
        val koin = startApp().apply { signIn(school.email) }

        val list = koin.get<StudentListViewModel>()
        // The list is opened and loaded at 800.00 (300 + 500) before the profile, so the later
        // 300.00 shows that the cancel reaches an already-open list.
        list.state.await { !it.isLoading && it.students.singleOrNull()?.balance == "800.00" }
        val vm = koin.get<StudentDetailViewModel> { parametersOf(id) }
        // Only the 500 bill is cancelled; canCancelInvoice must be true before the cancel intents
        // are sent.
        val bill = vm.state.await { it.canCancelInvoice && it.balance?.balance == "800.00" }.ledger.first { it.isInvoiceCharge && it.amount == "500.00" }
        vm.onIntent(StudentDetailIntent.CancelInvoiceClicked(bill))
        vm.onIntent(StudentDetailIntent.CancelInvoiceConfirmed)
        // The withdrawn bill's row is marked reversed, so the page offers no second Cancel on it.
        assertEquals(setOf(bill.id), vm.state.await { it.balance?.balance == "300.00" && it.ledger.size == 3 }.ledger.reversedEntryIds())
        // The open student list is told, and shows the lower due.
        list.state.await { !it.isLoading && it.students.singleOrNull()?.balance == "300.00" }
        // The register leaves the cancelled bill out, and lists it under Cancelled.
        val register = koin.get<InvoiceListViewModel>()
        // Before filtering, the register lists only the remaining 300 bill.
        assertEquals(listOf("300.00"), register.state.await { !it.loading }.invoices.map { it.totalAmount })
        register.onIntent(InvoiceListIntent.FilterByStatus(InvoiceStatus.VOID))
        // The VOID filter lists the cancelled bill, matched by the invoice id the ledger row
        // referred to.
        assertEquals(listOf(bill.refId), register.state.await { !it.loading }.invoices.map { it.id })
        // Office staff may not cancel bills.
        standIn.post("users", """{"email":"desk@cancel.test","password":"${StandIn.PASSWORD}","role":"OFFICE_STAFF","mustChangePassword":false}""", school.accessToken)
        koin.signIn("desk@cancel.test")
        // After signing in as office staff, a new profile view model reports no cancel permission
        // straight from currentState.
        assertFalse(koin.get<StudentDetailViewModel> { parametersOf(id) }.currentState.canCancelInvoice)
    }

    @Test
    fun `sell a store kit with a payment, print its receipt, return it`() = runBlocking {
        val school = standIn.registerSchool("head@kit.test")
        val id = school.student("Meera", "Rao")
        // The notebook sells at 50, and the kit holds two of it, so the kit comes to 100.
        val item = standIn.post("store/items", """{"name":"Notebook","salePrice":"50"}""", school.accessToken).getValue("id").jsonPrimitive.long
        val kit = standIn.post("store/kits", """{"name":"Kit","lines":[{"itemId":$item,"quantity":2}]}""", school.accessToken).getValue("id").jsonPrimitive.long
        val koin = startApp().apply { signIn(school.email) }

        val vm = koin.get<StudentDetailViewModel> { parametersOf(id) }
        vm.state.await { it.balance != null }
        vm.onIntent(StudentDetailIntent.CollectPaymentClicked)
        // The pick charges the kit for this student at 100, and the payment below pays it off.
        vm.onIntent(StudentDetailIntent.StorePicked(StorePick(id, "Kit", "100", StoreSale(kitId = kit))))
        vm.onIntent(StudentDetailIntent.PaymentAmountChanged("100"))
        // The kit is billed with the payment, so paying for it is no advance to confirm.
        vm.onIntent(StudentDetailIntent.PaymentSubmit)
        val receipt = vm.state.await { it.receipt != null }.receipt!!
        // 100 was billed and 100 was paid, so the closing balance is 0.00.
        assertEquals("100.00" to "0.00", receipt.amountPaid to receipt.closingBalance)
        vm.onIntent(StudentDetailIntent.PrintReceipt(receipt.paymentId, ReceiptFormat.A4))
        // The A4 receipt's HTML must include the receipt number of the payment just made.
        assertTrue((vm.effects.await() as StudentDetailEffect.OpenReceipt).html.contains(receipt.receiptNo))
        // The kit is on the student's store card; handing it back credits the fees.
        val card = koin.get<StudentStoreViewModel> { parametersOf(id) }
        val sold = card.state.await { it.lines.isNotEmpty() }.lines.single()
        assertEquals("Kit" to 2, sold.name to sold.holdings.single().qty)
        card.onIntent(StudentStoreIntent.OpenReturn(sold.invoiceItemId))
        card.onIntent(StudentStoreIntent.ReturnQty(sold.holdings.single().variantId, 2))
        card.onIntent(StudentStoreIntent.ConfirmReturn)
        // Returning both notebooks credits their 100 against a zero balance, so the profile shows
        // -100.00.
        assertEquals("-100.00", vm.state.await { it.balance?.balance != "0.00" }.balance!!.balance)
    }

    @Test
    fun `add and remove an optional service`() = runBlocking<Unit> {
        val school = standIn.registerSchool("head@service.test")
        val id = school.student("Dev", "Patel")
        val service = standIn.post("optional-services", """{"name":"Hostel"}""", school.accessToken).getValue("id").jsonPrimitive.long
        standIn.post("optional-services/$service/tiers", """{"label":"Full board","amount":"5000"}""", school.accessToken)
        val koin = startApp().apply { signIn(school.email) }

        val vm = koin.get<StudentDetailViewModel> { parametersOf(id) }
        vm.state.await { !it.isLoading }
        vm.onIntent(StudentDetailIntent.AddServiceClicked)
        // Opening the service form loads the catalog, which holds one service with one tier here.
        val tier = vm.state.await { it.serviceForm?.isLoading == false }.serviceForm!!.catalog.single().tiers.single()
        vm.onIntent(StudentDetailIntent.ServiceTierSelected(tier.id))
        vm.onIntent(StudentDetailIntent.ServiceSubmit)
        val added = vm.state.await { it.services.isNotEmpty() }.services.single()
        // The display name joins the service name and tier label with an em dash.
        assertEquals("Hostel — Full board", added.displayName)
        vm.onIntent(StudentDetailIntent.UnassignService(added.assignmentId))
        vm.state.await { it.services.isEmpty() }
    }

    @Test
    fun `bulk-upload a CSV of students, with a bad row reported`() = runBlocking {
        val school = standIn.registerSchool("head@bulk.test")
        // The CSV rows name this class, section and year, so they resolve to it on import.
        school.klass("Class 8", "2026-27", "A")
        val koin = startApp().apply { signIn(school.email) }

        val vm = koin.get<BulkUploadViewModel> { parametersOf(ImportType.STUDENT) }
        val csv = """
            firstName,lastName,registrationNo,className,section,academicYear,gender,openingBalance
            Meera,Rao,R-101,Class 8,A,2026-27,FEMALE,750
            Kabir,Singh,R-102,Class 8,A,2026-27,MALE,
            Dev,Patel,,Class 8,A,2026-27,MALE,
        """.trimIndent()
        vm.onIntent(BulkUploadIntent.FilePicked("students.csv", csv))
        val preview = withTimeout(10.seconds) { vm.state.first { it.preview != null } }.preview!!
        assertEquals(listOf(3, 2, 1), listOf(preview.totalRows, preview.validRows, preview.errorRows))
        // Row numbers count the header as row 1, so Dev's row, which has an empty registrationNo,
        // is row 4, the one error among 3 data rows.
        assertEquals(4 to "registrationNo", preview.errors.single().let { it.rowNumber to it.field })

        vm.onIntent(BulkUploadIntent.Commit)
        assertEquals(BulkUploadEffect.Committed, withTimeout(10.seconds) { vm.effects.first() })
        val result = assertNotNull(vm.currentState.result)
        // Commit imports the 2 valid rows and reports the bad row as 1 error.
        assertEquals(2 to 1, result.successCount to result.errorCount)
        val listed = koin.get<StudentListViewModel>()
        // Meera's opening balance is what she owes.
        assertEquals(setOf("Meera Rao" to "750.00", "Kabir Singh" to "0.00"), withTimeout(10.seconds) { listed.state.first { !it.isLoading && it.total == 2L } }.students.map { it.fullName to it.balance }.toSet())
    }

    @Test
    fun `promote a class and undo one student`() = runBlocking {
        val school = standIn.registerSchool("head@promote.test")
        val year = currentAcademicYear()
        val first = school.klass("Class 1", year)
        school.klass("Class 2", year)
        val enrol = ""","enrollment":{"classId":$first,"academicYear":"$year"}"""
        val asha = school.student("Asha", "Verma", enrol)
        val ravi = school.student("Ravi", "Verma", enrol)
        val koin = startApp().apply { signIn(school.email) }

        val vm = koin.get<PromotionViewModel>()
        // Both of this year's classes are offered as sources before any roll-forward.
        withTimeout(10.seconds) { vm.state.first { !it.isLoading && it.sourceClasses.size == 2 } }
        vm.onIntent(PromotionIntent.SourceClassChanged(first))
        withTimeout(10.seconds) { vm.state.first { !it.isLoadingStudents && it.rows.size == 2 } }
        // With every student left out there is nothing to promote.
        vm.onIntent(PromotionIntent.AllRowsIncludedChanged(false))
        vm.onIntent(PromotionIntent.Submit)
        // With every row left out, Submit sets a form error at once and sends nothing.
        assertEquals("Select at least one student to promote", vm.currentState.formError)
        vm.onIntent(PromotionIntent.AllRowsIncludedChanged(true))

        vm.onIntent(PromotionIntent.RollForwardClicked)
        val rolled = withTimeout(10.seconds) { vm.state.first { it.rollForwardSummary != null } }
        assertEquals(listOf("Class 1", "Class 2"), rolled.targetClasses.map { it.name })
        // After roll-forward the targets are next year's Class 1 and Class 2, and Class 2 is
        // chosen as the target for Class 1's students.
        assertEquals(rolled.targetClasses.first { it.name == "Class 2" }.id, rolled.targetClassId)

        vm.onIntent(PromotionIntent.RowResultChanged(ravi, PromotionResult.RETAINED))
        vm.onIntent(PromotionIntent.Submit)
        // Both rows were included, so the effect counts 2 even though Ravi is retained rather than
        // promoted.
        assertEquals(PromotionEffect.Promoted(2), withTimeout(10.seconds) { vm.effects.first() })
        assertEquals(
            mapOf(asha to "PROMOTED", ravi to "RETAINED"),
            vm.currentState.result!!.results.associate { it.studentId to it.result.value },
        )

        vm.onIntent(PromotionIntent.UndoStudent(asha))
        withTimeout(10.seconds) { vm.state.first { asha in it.undoneStudentIds } }
        val back = (koin.get<StudentRepository>().detail(asha) as AppResult.Success).data
        // Undoing Asha moves her current enrollment back to this year's Class 1.
        assertEquals(first, back.currentEnrollment?.classId)
        // The rolled-forward classes are next year's: the dashboard has this year's two to mark, not four.
        val today = koin.get<DashboardViewModel>().state.await { !it.isLoading && it.data != null }.data!!.summary
        // Only this year's 2 classes count as due for marking today, and none are marked.
        assertEquals(2L to 0L, today.classesToday to today.classesMarkedToday)
    }

    @Test
    fun `undo a promotion from a profile`() = runBlocking {
        val school = standIn.registerSchool("head@rollback.test")
        val year = currentAcademicYear()
        val next = nextAcademicYear(year)
        val first = school.klass("Class 1", year)
        val second = school.klass("Class 2", next)
        val asha = school.student("Asha", "Verma", ""","enrollment":{"classId":$first,"academicYear":"$year"}""")
        // The promotion is posted directly, so the profile opens on a student with a promotion to
        // undo.
        standIn.post("students/promote", """{"toAcademicYear":"$next","items":[{"studentId":$asha,"result":"PROMOTED","toClassId":$second}]}""", school.accessToken)
        val koin = startApp().apply { signIn(school.email) }

        val vm = koin.get<StudentDetailViewModel> { parametersOf(asha) }
        vm.state.await { !it.isLoading && it.student != null }
        vm.onIntent(StudentDetailIntent.UndoPromotionClicked)
        vm.onIntent(StudentDetailIntent.UndoPromotionConfirmed)
        // Once the undo is done its confirm prompt is closed, so it can't be run again by mistake.
        assertFalse(vm.state.await { !it.isUndoingPromotion }.confirmUndoPromotion)
        val back = (koin.get<StudentRepository>().detail(asha) as AppResult.Success).data
        assertEquals(first, back.currentEnrollment?.classId)
    }

    @Test
    fun `a class teacher's home keeps this year's class after next year's are made`() = runBlocking {
        val school = standIn.registerSchool("head@rolled.test")
        val year = currentAcademicYear()
        val tara = standIn.post("employees", """{"person":{"firstName":"Tara"},"designation":"Teacher"}""", school.accessToken).getValue("id").jsonPrimitive.long
        val five = standIn.post("classes", """{"name":"Class 5","academicYear":"$year","classTeacherId":$tara}""", school.accessToken).getValue("id").jsonPrimitive.long
        school.student("Asha", "Verma", ""","enrollment":{"classId":$five,"academicYear":"$year"}""")
        standIn.post("users", """{"email":"tara@rolled.test","password":"${StandIn.PASSWORD}","role":"TEACHER","employeeId":$tara,"mustChangePassword":false}""", school.accessToken)
        val koin = startApp().apply { signIn(school.email) }
        val vm = koin.get<PromotionViewModel>()
        // Tara's Class 5 is this year's only class, so the roll-forward below creates next year's
        // copy of it.
        withTimeout(10.seconds) { vm.state.first { !it.isLoading && it.sourceClasses.size == 1 } }
        vm.onIntent(PromotionIntent.RollForwardClicked)
        withTimeout(10.seconds) { vm.state.first { it.rollForwardSummary != null } }

        koin.signIn("tara@rolled.test")
        val home = koin.get<DashboardViewModel>().state.await { !it.isLoading && it.data != null }.data!!.teacher!!
        // After the roll-forward, the teacher's home still lists this year's Class 5 with its one
        // student, and that class as unmarked.
        assertEquals(listOf(five to 1L), home.myClasses.map { it.classId to it.studentCount })
        assertEquals(1, home.unmarkedCount)
    }

    @Test
    fun `merge duplicate guardians and keep apart the ones that differ`() = runBlocking {
        val school = standIn.registerSchool("head@family.test")
        // The first two guardians differ in name spelling but share a phone once reduced to its
        // last ten digits: "98765 43210" and "+91 9876543210" both give 9876543210.
        val a = school.student("Asha", "Rao", guardian("Sunil Rao", "98765 43210"))
        val b = school.student("Ravi", "Rao", guardian("S Rao", "+91 9876543210"))
        // These two share the name Anita Das but have different phones, so they form the second,
        // name-only pair.
        school.student("Meera", "Das", guardian("Anita Das", "9000000001"))
        school.student("Dev", "Das", guardian("Anita Das", "9000000002"))
        val koin = startApp().apply { signIn(school.email) }

        val vm = koin.get<DuplicateGuardiansViewModel>()
        val pairs = withTimeout(10.seconds) { vm.state.first { !it.isLoading && it.pairs.size == 2 } }.pairs
        // Confirming with no pair chosen does nothing.
        vm.onIntent(DuplicateGuardiansIntent.MergeConfirmed)
        // No pair was requested before confirming, so no merge ran and no result message appeared.
        assertNull(vm.currentState.resultMessage)

        // Picks the pair whose kept guardian's phone, reduced to digits and its last ten, matches
        // the shared number.
        val samePhone = pairs.first { it.winner.phone?.filter(Char::isDigit)?.takeLast(10) == "9876543210" }
        vm.onIntent(DuplicateGuardiansIntent.MergeRequested(samePhone))
        vm.onIntent(DuplicateGuardiansIntent.MergeConfirmed)
        // Merging leaves one pair, the same-name one, and the message names the kept guardian and
        // the one student moved to it.
        val merged = withTimeout(10.seconds) { vm.state.first { it.resultMessage != null && it.pairs.size == 1 } }
        assertEquals("Merged into ${samePhone.winner.name} · 1 student moved", merged.resultMessage)
        val students = koin.get<StudentRepository>()
        val guardianOf = { id: Long -> (runBlocking { students.detail(id) } as AppResult.Success).data.guardians.single().id }
        // After the merge, both students' single guardian has the same id.
        assertEquals(guardianOf(a), guardianOf(b))

        // Told apart, the same-name pair stays off the list.
        vm.onIntent(DuplicateGuardiansIntent.NotDuplicate(merged.pairs.single()))
        // Marking the remaining pair as not duplicates empties the list, so the state reports
        // isEmpty.
        assertTrue(withTimeout(10.seconds) { vm.state.first { it.pairs.size < 1 } }.isEmpty)
    }
}

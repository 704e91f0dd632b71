/*
 * Issues transfer certificates through IssueCertificateViewModel, lists, cancels and reissues them
 * through CertificateRegisterViewModel, and prints ID cards through IdCardsViewModel. seed
 * registers and signs in a school, sets its affiliation number and inserts one class with three
 * students straight into standIn.store. It returns the class id and the student ids in insertion
 * order. issueTransfer walks the issue form from choosing the type to the issued stage and returns
 * the certificate number, so a test can issue several in a row. The standIn and koin extensions
 * are registered in the order their @Order values give.
 */
package online.renlenex.app.feature.certificates

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import online.renlenex.app.domain.repository.IdCardSides
import online.renlenex.app.domain.model.NewChargeLine
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.feature.idcards.IdCardSubject
import online.renlenex.app.feature.idcards.IdCardsEffect
import online.renlenex.app.feature.idcards.IdCardsIntent
import online.renlenex.app.feature.idcards.IdCardsViewModel
import online.renlenex.app.testing.AppKoin
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.parameter.parametersOf
import org.koin.mp.KoinPlatform
import stubs.server.Enrollment
import stubs.server.Person
import stubs.server.SchoolClass
import stubs.server.Student

/** Transfer certificates issued, listed, cancelled and reissued; ID cards printed for a class. */
class CertificatesJobsTest {
    private fun seed(email: String): Pair<Long, List<Long>> {
        val school = standIn.registerSchool(email)
        koin.signIn(school.email)
        val store = standIn.store
        // The affiliation number set here is expected later in the reissued document.
        store.organizations.update(school.organizationId, school.organizationId) { it.copy(affiliationNo = "AFF-77") }
        val c = store.classes.insert { SchoolClass(it, school.organizationId, school.campusId, "8", "A", "2026-27", null, null) }
        // Index i gives admission numbers ADM-0 to ADM-2 and registration numbers REG100 to
        // REG102, in the order Asha, Ravi, Meena. Every student is enrolled in the one class.
        val ids = listOf("Asha", "Ravi", "Meena").mapIndexed { i, name ->
            val st = store.students.insert { Student(it, school.organizationId, school.campusId, "ADM-$i", "REG10$i", "ACTIVE", Person(name, "Verma"), null) }
            store.enrollments.insert { Enrollment(it, school.organizationId, st.id, c.id, "2026-27") }
            st.id
        }
        return c.id to ids
    }

    private fun issueTransfer(studentId: Long, duesReason: String? = null): String = runBlocking {
        val vm = KoinPlatform.getKoin().get<IssueCertificateViewModel> { parametersOf(studentId, -1L) }
        vm.state.await { !it.loadingTypes && it.studentName != null }
        vm.onIntent(IssueCertificateIntent.SelectType("TRANSFER"))
        vm.onIntent(IssueCertificateIntent.SetConduct("Good"))
        // Previewing without the reason for leaving stops at the form with the field marked.
        vm.onIntent(IssueCertificateIntent.Preview)
        // Read at once: the validation error is set by the Preview intent itself, before anything
        // is sent.
        assertNotNull(vm.currentState.reasonForLeavingError)
        vm.onIntent(IssueCertificateIntent.SetReasonForLeaving("Family moved"))
        // Waits for the dues check to finish so that the preview reflects any dues.
        vm.state.await { !it.duesLoading }
        vm.onIntent(IssueCertificateIntent.Preview)
        vm.state.await { it.stage == IssueStage.Preview }
        // With dues outstanding, the first preview still goes through. The reason is only asked
        // for on the way back from the form.
        if (duesReason != null) {
            // The preview finds dues outstanding: back on the form it asks why it is issued anyway.
            vm.onIntent(IssueCertificateIntent.BackToForm)
            vm.onIntent(IssueCertificateIntent.Preview)
            assertNotNull(vm.currentState.duesOverrideError)
            vm.onIntent(IssueCertificateIntent.SetDuesOverrideReason(duesReason))
            vm.onIntent(IssueCertificateIntent.Preview)
            vm.state.await { it.stage == IssueStage.Preview }
        }
        vm.onIntent(IssueCertificateIntent.Issue)
        // Returns the number from the issued certificate, which is expected once the stage reaches
        // Issued.
        vm.state.await { it.stage == IssueStage.Issued }.issued!!.certificateNo
    }

    @Test
    fun `issue transfer certificates, then list, cancel and reissue one`() = runBlocking<Unit> {
        val (_, students) = seed("head@certs.test")
        val first = issueTransfer(students[0])
        val second = issueTransfer(students[1])
        // Numbers run in sequence per school, from /0001 to /0002.
        assertTrue(first.startsWith("TC/") && first.endsWith("/0001"), first)
        assertTrue(second.endsWith("/0002"), second)

        val register = koin.get<CertificateRegisterViewModel>()
        val listed = register.state.await { !it.loading && it.certificates.size == 2 }.certificates
        // The register lists the newest certificate first.
        assertEquals(listOf(second, first), listed.map { it.certificateNo })

        // listed[1] is the first certificate issued, the older one.
        register.onIntent(CertificateRegisterIntent.OpenCancel(listed[1]))
        // A cancel without a reason is refused before anything is sent.
        register.onIntent(CertificateRegisterIntent.ConfirmCancel)
        assertNotNull(register.currentState.cancelError)
        register.onIntent(CertificateRegisterIntent.SetCancelReason("Issued in error"))
        register.onIntent(CertificateRegisterIntent.ConfirmCancel)
        assertEquals(CertificateRegisterEffect.Cancelled(first), register.effects.await())
        register.state.await { s -> s.certificates.any { it.certificateNo == first && it.isCancelled } }
        // The cancelled certificate stays listed and is counted.
        assertEquals(1, register.currentState.cancelledCount)

        // listed[0] is the second certificate, issued to the student registered as REG101.
        register.onIntent(CertificateRegisterIntent.OpenReissue(listed[0]))
        register.onIntent(CertificateRegisterIntent.SetReissueReason("Original lost"))
        register.onIntent(CertificateRegisterIntent.ConfirmReissue)
        // A reissue sends two effects in a fixed order: Reissued, then OpenDocument with the new
        // certificate's HTML.
        val reissued = register.effects.await() as CertificateRegisterEffect.Reissued
        val document = register.effects.await() as CertificateRegisterEffect.OpenDocument
        assertTrue(document.html.contains("DUPLICATE") && document.html.contains(reissued.certificateNo) && "REG101" in document.html && "AFF-77" in document.html, document.html)
        val after = register.state.await { it.certificates.size == 3 && !it.loading }
        // The duplicate goes to the top of the list, and the earlier two stay in place.
        assertEquals(listOf(reissued.certificateNo, second, first), after.certificates.map { it.certificateNo })
        assertTrue(after.certificates.first().isDuplicate)
    }

    @Test
    fun `issue a transfer certificate to a student who owes fees, with a reason`() = runBlocking<Unit> {
        val (_, students) = seed("head@dues.test")
        // A 300 charge for books gives the first student outstanding dues, which turns on the
        // override step in issueTransfer.
        koin.get<FeeRepository>().addCharge(students[0], listOf(NewChargeLine(null, "Books", "300", null)))
        val no = issueTransfer(students[0], duesReason = "Fees to follow")
        // single() fails unless exactly one certificate exists, and the dues reason must be stored
        // on it.
        val listed = koin.get<CertificateRegisterViewModel>().state.await { !it.loading && it.certificates.isNotEmpty() }.certificates.single()
        assertEquals(no to "Fees to follow", listed.certificateNo to listed.duesOverrideReason)
    }

    @Test
    fun `print ID cards for a class`() = runBlocking<Unit> {
        val (classId, students) = seed("head@cards.test")
        val vm = KoinPlatform.getKoin().get<IdCardsViewModel> { parametersOf(classId, IdCardSubject.STUDENTS) }
        val loaded = vm.state.await { !it.loading && it.rows.size == 3 }
        // Rows come sorted by name, not in insertion order.
        assertEquals(listOf("Asha Verma", "Meena Verma", "Ravi Verma"), loaded.rows.map { it.name })
        // The card number is the registration number, not the admission number.
        assertEquals("REG100", loaded.rows.first { it.name == "Asha Verma" }.number)
        // Unticking everyone leaves nothing to print: the request is not sent.
        vm.onIntent(IdCardsIntent.AllToggled(false))
        vm.onIntent(IdCardsIntent.Print)
        // With no row ticked, Print leaves printing false at once, so no request was started.
        assertEquals(false, vm.currentState.printing)
        // students[0] and students[2] are Asha and Meena, so Ravi must be left off the sheet.
        vm.onIntent(IdCardsIntent.RowToggled(students[0], true))
        vm.onIntent(IdCardsIntent.RowToggled(students[2], true))
        vm.onIntent(IdCardsIntent.SidesChanged(IdCardSides.BOTH))
        vm.onIntent(IdCardsIntent.Print)
        val sheet = vm.effects.await() as IdCardsEffect.OpenDocument
        assertTrue("Asha Verma" in sheet.html && "Meena Verma" in sheet.html && "Ravi Verma" !in sheet.html, sheet.html)
        // Each card carries the admission number the program shows, and a back.
        assertTrue("REG100" in sheet.html && "ADM-0" !in sheet.html && "please return" in sheet.html, sheet.html)
        // Printing is expected to end once the document has been sent.
        assertEquals(false, vm.state.await { !it.printing }.printing)
    }

    companion object {
        @JvmField @RegisterExtension @Order(1) val standIn = StandIn()
        @JvmField @RegisterExtension @Order(2) val koin = AppKoin()
    }
}

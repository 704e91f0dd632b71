package online.renlenex.app.feature.messaging

import java.math.BigDecimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import online.renlenex.app.domain.model.AnnouncementAudience
import online.renlenex.app.domain.model.MessageChannel
import online.renlenex.app.domain.model.MessageStatus
import online.renlenex.app.domain.model.NotificationEvent
import online.renlenex.app.domain.model.NotificationTemplate
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.feature.messaging.thread.ThreadEffect
import online.renlenex.app.feature.messaging.thread.ThreadIntent
import online.renlenex.app.feature.messaging.thread.ThreadViewModel
import online.renlenex.app.feature.notifications.NotificationSettingsEffect
import online.renlenex.app.feature.notifications.NotificationSettingsIntent
import online.renlenex.app.feature.notifications.NotificationSettingsViewModel
import online.renlenex.app.testing.AppKoin
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.extension.RegisterExtension
import stubs.server.Enrollment
import stubs.server.FeeInvoice
import stubs.server.FeeLine
import stubs.server.Guardian
import stubs.server.Person
import stubs.server.SchoolClass
import stubs.server.Student
import stubs.server.StudentGuardian
import stubs.server.StudentMark
import stubs.server.User
import stubs.server.feeInvoices
import stubs.server.messageGuardian
import stubs.server.studentMarks
import stubs.server.today

/** Announcing to a class and reading a thread; the quick sends and the sent log; the messaging settings. */
class MessagingJobsTest {
    /**
     * The seeded ids. students is in seeding order: indices 0 to 2 are in classA and index 3 is in
     * classB.
     */
    private class School(val classA: Long, val classB: Long, val students: List<Long>)

    /** Two classes: 8-A with Asha (parent in the app), Ravi and Meena (SMS); 9-B with Kiran (SMS). */
    private fun seed(email: String, setUp: Boolean = true): School {
        val school = standIn.registerSchool(email)
        koin.signIn(school.email)
        val store = standIn.store
        val org = school.organizationId
        /**
         * insert passes the new row's id as it, so each row is built around its own id.
         */
        val a = store.classes.insert { SchoolClass(it, org, school.campusId, "8", "A", "2026-27", null, null) }
        val b = store.classes.insert { SchoolClass(it, org, school.campusId, "9", "B", "2026-27", null, null) }
        /**
         * The index i numbers each admission number and guardian phone. Only index 0 gets a
         * GUARDIAN user, so only that family has an app login.
         */
        val ids = listOf("Asha" to a, "Ravi" to a, "Meena" to a, "Kiran" to b).mapIndexed { i, (name, c) ->
            val st = store.students.insert { Student(it, org, school.campusId, "ADM-$i", null, "ACTIVE", Person(name, "Verma"), null) }
            store.enrollments.insert { Enrollment(it, org, st.id, c.id, "2026-27") }
            val g = store.guardians.insert { Guardian(it, org, Person("Parent of $name", phone = "+91 90000 0000$i")) }
            store.studentGuardians.insert { StudentGuardian(it, org, st.id, g.id, "MOTHER", true) }
            if (i == 0) store.users.insert { User(it, org, null, null, "GUARDIAN", null, emptyList(), guardianId = g.id) }
            st.id
        }
        /**
         * setUp false leaves out the device and the template, so the settings test starts from a
         * blank channel.
         */
        if (setUp) runBlocking {
            val repo = koin.get<NotificationRepository>()
            repo.pairSmsDevice("Front office", "+91 90000 11111", 100, null)
            // The placeholders resolve as shown in the thread test: {{1}} becomes the school name
            // and {{2}} the message, giving "Test School: School is closed on Friday".
            repo.saveTemplates(listOf(NotificationTemplate(NotificationEvent.ANNOUNCEMENT, channel = MessageChannel.SMS, body = "{{1}}: {{2}}")), null)
        }
        return School(a.id, b.id, ids)
    }

    @Test
    fun `announce to a class's parents, then read and answer one thread`() = runBlocking<Unit> {
        val school = seed("head@announce.test")
        val vm = koin.get<MessagingViewModel>()
        // Waits until the template, both classes and a ready channel are loaded before composing.
        vm.state.await { !it.isLoading && it.announcementTemplate != null && it.classes.size == 2 && it.channelReady }
        vm.onIntent(MessagingIntent.SegmentSelected(MessagingSegment.Announce))
        vm.onIntent(MessagingIntent.AudienceChanged(AnnouncementAudience.CLASSES))
        vm.onIntent(MessagingIntent.ClassToggled(school.classA))
        // Send with nothing written: the composer asks for the message and nothing is queued.
        vm.onIntent(MessagingIntent.AnnounceClicked)
        // currentState is read right after the intent with no await, so this relies on the check
        // being synchronous.
        assertNotNull(vm.currentState.bodyError)
        assertNull(vm.currentState.pendingSend)
        vm.onIntent(MessagingIntent.BodyChanged("School is closed on Friday"))
        vm.onIntent(MessagingIntent.AnnounceClicked)
        assertTrue(vm.currentState.pendingSend is PendingSend.Announcement)
        vm.onIntent(MessagingIntent.ConfirmSend)
        // Two messages are queued although class 8-A has three families; all three get a thread
        // next.
        assertEquals(MessagingEffect.Sent("2 message(s) queued"), vm.effects.await())

        vm.onIntent(MessagingIntent.SegmentSelected(MessagingSegment.Conversations))
        val threads = vm.state.await { it.threads.size == 3 }.threads
        assertEquals(setOf("Asha Verma", "Ravi Verma", "Meena Verma"), threads.map { it.studentName }.toSet())

        val thread = koin.get<ThreadViewModel>()
        // Opens the family of students[0], the one with an app login.
        thread.onIntent(ThreadIntent.Load(school.students[0]))
        val opened = thread.state.await { it.conversation != null }.conversation!!
        assertEquals(listOf("Test School: School is closed on Friday"), opened.messages.map { it.body })
        assertTrue(opened.appInstalled)
        thread.onIntent(ThreadIntent.DraftChanged("Please collect the books on Thursday"))
        thread.onIntent(ThreadIntent.Send)
        assertEquals(ThreadEffect.Sent, thread.effects.await())
        val after = thread.state.await { it.conversation?.messages?.size == 2 }.conversation!!
        assertEquals("Please collect the books on Thursday", after.messages.last().body)
        // The reply goes by APP, matching appInstalled for this family.
        assertEquals("APP", after.messages.last().channel)
    }

    @Test
    fun `quick send fee reminders and follow them in the sent log`() = runBlocking<Unit> {
        val school = seed("head@quick.test")
        val store = standIn.store
        // The organization id is read from a seeded student.
        val org = store.students[school.students[0]]!!.orgId
        // Invoices go to students[1] in 8-A and students[3] in 9-B, so there are two defaulters
        // across both classes.
        listOf(school.students[1], school.students[3]).forEach { sid ->
            store.feeInvoices.insert {
                FeeInvoice(it, org, store.students[sid]!!.campusId, "INV-$it", sid, null, "2026-27", "April", today(), null, listOf(FeeLine("Tuition", null, BigDecimal("1500"))))
            }
        }
        // One absence today, for students[2], gives the single absentee.
        store.studentMarks.insert { StudentMark(it, org, school.classA, school.students[2], today(), "ABSENT", null) }

        val quick = koin.get<QuickSendViewModel>()
        // Waits for the defaulter count as well, since the counts can arrive after loading ends.
        val loaded = quick.state.await { !it.isLoading && it.countFor(QuickSendKind.Defaulters) > 0 }
        assertEquals(mapOf(QuickSendKind.Birthdays to 0, QuickSendKind.Absentees to 1, QuickSendKind.Defaulters to 2), loaded.counts)
        // Nobody has a birthday today: the tile opens no confirmation.
        quick.onIntent(QuickSendIntent.Clicked(QuickSendKind.Birthdays))
        assertNull(quick.currentState.pending)
        quick.onIntent(QuickSendIntent.Clicked(QuickSendKind.Defaulters))
        // Confirm sends whatever the last Clicked made pending, here the defaulters.
        quick.onIntent(QuickSendIntent.Confirm)
        assertEquals("2 message(s) queued", quick.state.await { it.result != null }.result)
        quick.onIntent(QuickSendIntent.Clicked(QuickSendKind.Absentees))
        quick.onIntent(QuickSendIntent.Confirm)
        quick.state.await { it.result == "1 message(s) queued" }

        val vm = koin.get<MessagingViewModel>()
        vm.state.await { !it.isLoading }
        vm.onIntent(MessagingIntent.SegmentSelected(MessagingSegment.Activity))
        val log = vm.state.await { !it.isLoadingLog && it.log.size == 3 }.log
        // The asserted order puts the absence alert, which was sent last, ahead of the two
        // reminders.
        assertEquals(listOf(NotificationEvent.ABSENCE_ALERT, NotificationEvent.OVERDUE_REMINDER, NotificationEvent.OVERDUE_REMINDER), log.map { it.event })
        assertTrue(log.all { it.status == MessageStatus.PENDING })
        // Cancels the last entry, an overdue reminder; the PENDING filter then leaves two.
        vm.onIntent(MessagingIntent.CancelOne(log.last().id))
        vm.state.await { s -> s.log.any { it.status == MessageStatus.CANCELLED } && s.cancellingId == null }
        vm.onIntent(MessagingIntent.LogStatusFilterChanged(MessageStatus.PENDING))
        assertEquals(2, vm.state.await { !it.isLoadingLog && it.log.size == 2 }.log.size)
    }

    @Test
    fun `a text to a parent with no phone fails, and the failed view says why`() = runBlocking<Unit> {
        val ravi = seed("head@failed.test").students[1]
        val store = standIn.store
        // Stores the same guardian again with the phone removed. messageGuardian must find one, or
        // the !! throws.
        store.guardians.put(store.messageGuardian(ravi)!!.let { it.copy(person = it.person.copy(phone = null)) })
        val thread = koin.get<ThreadViewModel>()
        thread.onIntent(ThreadIntent.Load(ravi))
        // alsoSms is true for this family, which has no app login, so the reply is also sent as a
        // text.
        assertTrue(thread.state.await { it.conversation != null }.alsoSms)
        thread.onIntent(ThreadIntent.DraftChanged("Please call the office"))
        thread.onIntent(ThreadIntent.Send)
        // With no phone the send fails, and the FAILED filter below finds it.
        thread.state.await { it.sendError != null }

        val vm = koin.get<MessagingViewModel>()
        vm.state.await { !it.isLoading }
        vm.onIntent(MessagingIntent.SegmentSelected(MessagingSegment.Activity))
        vm.onIntent(MessagingIntent.LogStatusFilterChanged(MessageStatus.FAILED))
        val failed = vm.state.await { !it.isLoadingLog && it.log.size == 1 }.log.single()
        vm.onIntent(MessagingIntent.ShowFailureDetail(failed.id))
        // ShowFailureDetail takes effect at once, read without awaiting.
        assertEquals(failed.id, vm.currentState.failureDetailId)
        // sendFailure turns the failed entry into the headline shown to the user.
        assertEquals("Invalid number or message", failed.sendFailure()?.headline)
    }

    @Test
    fun `pair a phone, word the texts and save the WhatsApp channel`() = runBlocking<Unit> {
        seed("head@settings.test", setUp = false)
        val vm = koin.get<NotificationSettingsViewModel>()
        vm.state.await { !it.isLoading }
        vm.onIntent(NotificationSettingsIntent.PairClicked)
        // A phone without a name is refused before anything is sent.
        vm.onIntent(NotificationSettingsIntent.PairConfirmed)
        assertNotNull(vm.currentState.pairError)
        vm.onIntent(NotificationSettingsIntent.PairLabelChanged("Front office"))
        vm.onIntent(NotificationSettingsIntent.PairPhoneChanged("+91 90000 11111"))
        vm.onIntent(NotificationSettingsIntent.PairConfirmed)
        // The paired result carries the device and a non-blank token.
        val paired = vm.state.await { it.pairedDevice != null && it.devices.devices.size == 1 }
        assertEquals("Front office", paired.pairedDevice!!.device.label)
        assertTrue(paired.pairedDevice!!.token.isNotBlank())
        // Dismissing clears the one-off pairing result.
        vm.onIntent(NotificationSettingsIntent.PairedDismissed)

        // The surrounding spaces are trimmed on save; the reload shows "{{1}}: {{2}}".
        vm.onIntent(NotificationSettingsIntent.SmsBodyChanged(NotificationEvent.ANNOUNCEMENT, " {{1}}: {{2}} "))
        vm.onIntent(NotificationSettingsIntent.SmsBodyChanged(NotificationEvent.ABSENCE_ALERT, "{{1}} was absent on {{2}}"))
        vm.onIntent(NotificationSettingsIntent.SaveSmsBodies)
        vm.state.await { it.bodiesSaved }

        // Enables the WhatsApp channel and fills its fields, plus a template name and language for
        // the invoice-due event.
        vm.onIntent(NotificationSettingsIntent.EnabledChanged(true))
        vm.onIntent(NotificationSettingsIntent.PhoneNumberIdChanged("1029384756"))
        vm.onIntent(NotificationSettingsIntent.AccessTokenChanged("secret-token"))
        vm.onIntent(NotificationSettingsIntent.TemplateChanged(NotificationEvent.INVOICE_DUE, "fee_due"))
        vm.onIntent(NotificationSettingsIntent.TemplateLanguageChanged(NotificationEvent.INVOICE_DUE, "hi"))
        vm.onIntent(NotificationSettingsIntent.Save)
        assertEquals(NotificationSettingsEffect.Saved, vm.effects.await())
        val saved = vm.state.await { it.saved == true }
        // The typed token is cleared once stored; hasToken tells it is kept.
        assertTrue(saved.hasToken && saved.accessToken.isEmpty())

        // A second view model reads everything back, so the checks show what was stored, not
        // leftover screen state.
        val again = koin.get<NotificationSettingsViewModel>()
        val reloaded = again.state.await { !it.isLoading && it.devices.devices.isNotEmpty() }
        assertEquals(true, reloaded.enabled)
        assertEquals("1029384756", reloaded.phoneNumberId)
        assertEquals("fee_due", reloaded.templateNames[NotificationEvent.INVOICE_DUE])
        assertEquals("hi", reloaded.templateLanguages[NotificationEvent.INVOICE_DUE])
        assertEquals("{{1}}: {{2}}", reloaded.smsBodies[NotificationEvent.ANNOUNCEMENT])
        assertEquals("{{1}} was absent on {{2}}", reloaded.smsBodies[NotificationEvent.ABSENCE_ALERT])
        // An event with no saved body reloads as an empty string.
        assertEquals("", reloaded.smsBodies[NotificationEvent.BIRTHDAY])
    }

    companion object {
        @JvmField @RegisterExtension @Order(1) val standIn = StandIn()
        @JvmField @RegisterExtension @Order(2) val koin = AppKoin()
    }
}

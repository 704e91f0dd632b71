/*
 * Drives SubscriptionViewModel end to end against StandIn for one school whose subscription is in
 * GRACE status. The first state with loading false must carry the bill, and SubscriptionTracker
 * must hold the same bill. Invoice and receipt intents must each yield an OpenDocument effect, and
 * an unknown receipt must yield a Message. A too-short payment reference must be refused before
 * anything is sent.
 */
package online.renlenex.app.feature.subscription

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import online.renlenex.app.domain.model.SubscriptionReceipt
import online.renlenex.app.domain.model.SubscriptionStatus
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.junit.jupiter.api.extension.RegisterExtension

class SubscriptionViewModelTest {
    companion object {
        /**
         * Registered from a static field, so one StandIn serves the whole class; the email given
         * to registerSchool keeps each school apart.
         */
        @JvmField @RegisterExtension val standIn = StandIn()
    }

    private lateinit var app: Koin

    @BeforeTest fun start() { app = startApp() }
    /**
     * Stopping Koin after each test lets the next start() build a new container.
     */
    @AfterTest fun stop() = stopKoin()

    @Test
    fun `the subscription screen shows the unpaid bill and opens its invoice and receipt`() = runBlocking {
        val school = standIn.registerSchool("owner@billing.test")
        app.signIn(school.email)
        val vm = app.get<SubscriptionViewModel>()

        // Waits for the first state whose loading is false, failing after ten seconds rather than
        // hanging.
        val state = withTimeout(10.seconds) { vm.state.first { !it.loading } }
        val sub = state.subscription!!
        assertEquals(SubscriptionStatus.GRACE, sub.status)
        assertTrue(sub.canManage)
        assertEquals("12000.00", sub.amountDue)
        assertEquals(2, sub.invoices.size)
        assertEquals(1, sub.receipts.size)
        // The tracker the shell reads holds the same bill.
        assertEquals(sub, app.get<SubscriptionTracker>().state.value)

        val invoice = sub.invoices.first()
        vm.onIntent(SubscriptionIntent.OpenInvoice(invoice))
        val doc = withTimeout(10.seconds) { vm.effects.first() }
        assertIs<SubscriptionEffect.OpenDocument>(doc)
        // The file name swaps each slash in the invoice number for a dash, so INV/7 would become
        // renlenex-INV-7.
        assertEquals("renlenex-" + invoice.invoiceNo.replace('/', '-'), doc.fileName)
        assertTrue(invoice.invoiceNo in doc.html)

        vm.onIntent(SubscriptionIntent.OpenReceipt(sub.receipts.single()))
        val receipt = withTimeout(10.seconds) { vm.effects.first() }
        assertIs<SubscriptionEffect.OpenDocument>(receipt)
        assertTrue(sub.receipts.single().receiptNo in receipt.html)

        // A receipt the server does not hold: a message, and the next open is not blocked.
        vm.onIntent(SubscriptionIntent.OpenReceipt(SubscriptionReceipt(999_999, "X", "2026-01-01", "UPI", "1.00")))
        assertIs<SubscriptionEffect.Message>(withTimeout(10.seconds) { vm.effects.first() })
        assertEquals(null, vm.currentState.opening)

        // A too-short payment reference is refused before anything is sent.
        vm.onIntent(SubscriptionIntent.ReferenceChanged("12"))
        vm.onIntent(SubscriptionIntent.SendNotice)
        assertTrue(vm.currentState.referenceError != null)
        // No notice was stored, so the refusal happened in the view model.
        assertTrue(standIn.store.paymentNotices.all().isEmpty())
    }
}

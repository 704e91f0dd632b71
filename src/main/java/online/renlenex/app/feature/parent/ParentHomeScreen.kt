package online.renlenex.app.feature.parent

import online.renlenex.app.domain.model.Child
import online.renlenex.app.domain.model.ChildAttendance
import online.renlenex.app.domain.model.ChildFees
import online.renlenex.app.domain.model.ChildInvoice
import online.renlenex.app.domain.model.Inbox
import online.renlenex.app.domain.model.InboxConversation
import online.renlenex.app.domain.model.InboxMessage
import online.renlenex.app.domain.model.InvoiceLine
import online.renlenex.app.domain.model.ParentProfile

/**
 * Zero-based, so month number m is MONTHS[m - 1]; for example, 8 gives "August".
 */
private val MONTHS = listOf(
    "January", "February", "March", "April", "May", "June",
    "July", "August", "September", "October", "November", "December",
)

/**
 * The preview ties everything to this child through 1: selectedAdmissionId, the fees and
 * attendance admissionId, and both messages that name him. Change them together. The invoice lines
 * add up to its balance: 2000 + 250 + 150 - 200 = 2200. The 4800 total balance is larger because
 * it also covers the two overdue invoices.
 */
private val nikhil = Child(1, "Nikhil Sharma", "ADM-2-00034", "5-B", null, "12", "North Campus")
/**
 * A second child gives the preview a sibling. No fees or attendance are keyed to 2.
 */
private val ojas = Child(2, "Ojas Sharma", "ADM-2-00041", "2-A", null, "7", "North Campus")

// Sample state used by the screen previews.
private val previewState = ParentState(
    loading = false,
    profile = ParentProfile(
        parentName = "Rekha Sharma",
        phone = "+910000000000",
        children = listOf(nikhil, ojas),
        schoolName = "Green Valley School",
        branchName = "North Campus",
    ),
    selectedAdmissionId = 1L,
    fees = ChildFees(
        admissionId = 1, totalBalance = "4800.00", clear = false,
        invoice = ChildInvoice(
            invoiceId = 1, number = "INV-2-01184", periodLabel = "May 2026",
            issueDate = "2026-05-01", dueDate = "2026-05-10", balance = "2200.00", status = "UNPAID",
            lines = listOf(
                InvoiceLine("Tuition fee", "2000.00", "0.00", null),
                InvoiceLine("Computer lab", "250.00", "0.00", null),
                InvoiceLine("Sports", "150.00", "0.00", null),
                InvoiceLine("Sibling concession", "-200.00", "200.00", "Sibling 10%"),
            ),
        ),
        overdueCount = 2,
    ),
    attendance = ChildAttendance(
        admissionId = 1, fromDate = "2026-08-01", toDate = "2026-08-23",
        workingDays = 22, absentDays = 2, lateDays = 0, percentage = 92,
        recent = emptyList(),
    ),
    inbox = Inbox(
        unread = 2,
        messages = listOf(
            InboxMessage(1, "Announcement", "ANNOUNCEMENT", "School closes at 11am on 15 August.", null, null, "2026-08-06", false),
            InboxMessage(2, "Absent alert", "ABSENCE_ALERT", "Nikhil was marked absent in 5-B.", "Nikhil Sharma", 1L, "2026-08-04", false),
            InboxMessage(3, "Payment receipt", "PAYMENT_RECEIPT", "Received ₹2,400. Balance ₹4,800.", "Nikhil Sharma", 1L, "2026-08-02", true),
        ),
        conversations = listOf(
            InboxConversation(1, "Nikhil Sharma", "5-B", "Priya Sharma", null,
                "He did very well in the recitation today. Please encourage him.",
                true, "2026-08-07", 2),
            InboxConversation(2, "Ojas Sharma", "2-A", "Meena Kulkarni", null,
                "Thank you ma'am, we will send it tomorrow.",
                false, "2026-08-05", 0),
        ),
    ),
)

// Stand-in for the school's REST server (not part of the product): the library — titles and their
// numbered copies, loans with due dates and fines from the campus's loan rules, borrower views and
// the overdue list.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.math.BigDecimal
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.serialization.Serializable

data class LibBookRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val title: String, val author: String?,
    val publisher: String?, val isbn: String?, val subject: String?, val shelf: String?, val notes: String?,
) : Row

/** status AVAILABLE / ON_LOAN / LOST / DAMAGED / WITHDRAWN. */
data class LibCopyRow(
    override val id: Long, override val orgId: Long, val bookId: Long, val accessionNo: String, val status: String,
    val price: String?, val acquiredOn: String?, val writtenOffOn: String? = null, val writeOffReason: String? = null,
) : Row

/** An open loan has no [outcome]; closed ones are RETURNED or LOST. */
data class LibLoanRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val copyId: Long, val studentId: Long?,
    val employeeId: Long?, val issuedOn: String, val dueOn: String, val returnedOn: String? = null,
    val outcome: String? = null, val renewals: Int = 0, val daysLate: Int = 0, val fine: String? = null,
    val fineWaived: Boolean = false, val replacementCharge: String? = null,
) : Row

data class LibSettingsRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val studentLoanDays: Int = 14,
    val staffLoanDays: Int = 30, val studentMaxBooks: Int = 2, val staffMaxBooks: Int = 5, val finePerDay: String? = null,
    val fineCap: String? = null, val nextAccession: Long = 1,
) : Row

@Serializable data class LibSettingsJson(
    val campusId: Long, val studentLoanDays: Int, val staffLoanDays: Int, val studentMaxBooks: Int, val staffMaxBooks: Int,
    val finePerDay: String?, val fineCap: String?, val nextAccession: Long,
)
@Serializable data class LibSettingsInput(
    val studentLoanDays: Int, val staffLoanDays: Int, val studentMaxBooks: Int, val staffMaxBooks: Int,
    val finePerDay: String? = null, val fineCap: String? = null, val nextAccession: Long, val campusId: Long? = null,
)
@Serializable data class LibSummaryJson(val onLoan: Int, val overdue: Int, val titles: Int, val copies: Int)
@Serializable data class LibBookSummaryJson(
    val id: Long, val title: String, val author: String?, val subject: String?, val shelf: String?, val isbn: String?,
    val copies: Int, val available: Int,
)
@Serializable data class LibBorrowerJson(val type: String, val id: Long, val name: String, val detail: String?)
@Serializable data class LibLoanJson(
    val id: Long, val copyId: Long, val accessionNo: String, val bookId: Long, val title: String, val author: String?,
    val borrower: LibBorrowerJson, val issuedOn: String, val dueOn: String, val returnedOn: String?, val outcome: String?,
    val renewals: Int, val daysLate: Int, val fine: String?, val fineWaived: Boolean, val replacementCharge: String?,
)
@Serializable data class LibCopyJson(
    val id: Long, val bookId: Long, val accessionNo: String, val status: String, val price: String?, val acquiredOn: String?,
    val writtenOffOn: String?, val writeOffReason: String?, val loan: LibLoanJson?,
)
@Serializable data class LibBookJson(
    val id: Long, val title: String, val author: String?, val publisher: String?, val isbn: String?, val subject: String?,
    val shelf: String?, val notes: String?, val copies: List<LibCopyJson>,
)
@Serializable data class LibLookupJson(val copy: LibCopyJson, val book: LibBookSummaryJson)
@Serializable data class LibBorrowerLoansJson(val open: List<LibLoanJson>, val history: List<LibLoanJson>, val maxBooks: Int, val finePerDay: String?)
@Serializable data class LibCreateBook(
    val title: String, val author: String? = null, val publisher: String? = null, val isbn: String? = null,
    val subject: String? = null, val shelf: String? = null, val notes: String? = null, val copies: Int? = null,
    val accessionNumbers: List<String>? = null, val price: String? = null, val acquiredOn: String? = null, val campusId: Long? = null,
)
@Serializable data class LibUpdateBook(
    val title: String, val author: String? = null, val publisher: String? = null, val isbn: String? = null,
    val subject: String? = null, val shelf: String? = null, val notes: String? = null,
)
@Serializable data class LibAddCopies(val count: Int? = null, val accessionNumbers: List<String>? = null, val price: String? = null)
@Serializable data class LibUpdateCopy(
    val writeOff: String? = null, val reason: String? = null, val restore: Boolean = false, val setPrice: Boolean = false, val price: String? = null,
)
@Serializable data class LibIssue(val accessionNo: String, val studentId: Long? = null, val employeeId: Long? = null, val dueOn: String? = null, val campusId: Long? = null)
@Serializable data class LibClose(val fine: String? = null, val fineAmount: String? = null, val dueOn: String? = null, val replacementCharge: String? = null)

private val Store.libBooks get() = table<LibBookRow>("libBooks")
private val Store.libCopies get() = table<LibCopyRow>("libCopies")
private val Store.libLoans get() = table<LibLoanRow>("libLoans")
private val Store.libSettings get() = table<LibSettingsRow>("libSettings")

private fun Store.libRules(orgId: Long, campusId: Long): LibSettingsRow = tx {
    libSettings.of(orgId).firstOrNull { it.campusId == campusId } ?: libSettings.insert { LibSettingsRow(it, orgId, campusId) }
}

private fun LibSettingsRow.json() =
    LibSettingsJson(campusId, studentLoanDays, staffLoanDays, studentMaxBooks, staffMaxBooks, finePerDay, fineCap, nextAccession)

/** Days past due as of today (open loans) or as recorded when closed. */
private fun LibLoanRow.lateDays(): Int =
    if (outcome != null) daysLate else ChronoUnit.DAYS.between(LocalDate.parse(dueOn), LocalDate.now()).toInt().coerceAtLeast(0)

/** Days late × the campus's fine per day, capped; staff pay no fines. */
private fun Store.libFineFor(loan: LibLoanRow, days: Int): BigDecimal? {
    if (loan.studentId == null || days <= 0) return null
    val rules = libRules(loan.orgId, loan.campusId)
    val perDay = rules.finePerDay?.toMoney()?.takeIf { it > BigDecimal.ZERO } ?: return null
    val fine = perDay * BigDecimal(days)
    return rules.fineCap?.toMoney()?.takeIf { it > BigDecimal.ZERO }?.let { fine.min(it) } ?: fine
}

private fun Store.libBorrower(loan: LibLoanRow): LibBorrowerJson =
    loan.studentId?.let { id ->
        val st = students[id]
        LibBorrowerJson("STUDENT", id, st?.person?.fullName.orEmpty(), currentClass(id)?.let { "Class ${it.label}" })
    } ?: employees[loan.employeeId!!].let { e ->
        LibBorrowerJson("STAFF", loan.employeeId, e?.person?.fullName.orEmpty(), e?.let { "Staff · ${it.designation}" })
    }

private fun Store.libLoanJson(loan: LibLoanRow): LibLoanJson {
    val copy = libCopies[loan.copyId]!!
    val book = libBooks[copy.bookId]
    val days = loan.lateDays()
    val fine = if (loan.outcome != null) loan.fine else libFineFor(loan, days)?.let(::money)
    return LibLoanJson(
        loan.id, copy.id, copy.accessionNo, copy.bookId, book?.title.orEmpty(), book?.author, libBorrower(loan), loan.issuedOn,
        loan.dueOn, loan.returnedOn, loan.outcome, loan.renewals, days, fine, loan.fineWaived, loan.replacementCharge,
    )
}

private fun Store.openLoanOf(copyId: Long): LibLoanRow? = libLoans.all().firstOrNull { it.copyId == copyId && it.outcome == null }

private fun Store.libCopyJson(c: LibCopyRow) =
    LibCopyJson(c.id, c.bookId, c.accessionNo, c.status, c.price, c.acquiredOn, c.writtenOffOn, c.writeOffReason, openLoanOf(c.id)?.let { libLoanJson(it) })

private fun Store.libBookJson(b: LibBookRow) = LibBookJson(
    b.id, b.title, b.author, b.publisher, b.isbn, b.subject, b.shelf, b.notes,
    libCopies.of(b.orgId).filter { it.bookId == b.id }.sortedBy { it.accessionNo.padStart(12, '0') }.map { libCopyJson(it) },
)

private fun Store.libBookSummary(b: LibBookRow): LibBookSummaryJson {
    val copies = libCopies.of(b.orgId).filter { it.bookId == b.id && it.status in setOf("AVAILABLE", "ON_LOAN") }
    return LibBookSummaryJson(b.id, b.title, b.author, b.subject, b.shelf, b.isbn, copies.size, copies.count { it.status == "AVAILABLE" })
}

/** Adds copies to [book]: the given accession numbers, else [count] numbers from the campus counter, skipping used ones. */
private fun Store.libAddCopies(book: LibBookRow, count: Int?, numbers: List<String>?, price: String?, acquiredOn: String?) = tx {
    val used = libCopies.of(book.orgId).filter { libBooks[it.bookId]?.campusId == book.campusId }.map { it.accessionNo }.toMutableSet()
    val wanted = numbers?.map { it.trim() }?.filter { it.isNotEmpty() }
    if (wanted != null) {
        wanted.firstOrNull { it in used }?.let { conflict("Acc. $it is already in the register") }
    } else if ((count ?: 0) !in 1..200) invalid("copies", "Between 1 and 200 copies at a time")
    var rules = libRules(book.orgId, book.campusId)
    val accessions = wanted ?: buildList {
        var next = rules.nextAccession
        while (size < count!!) {
            if (next.toString() !in used) add(next.toString())
            next++
        }
        rules = libSettings.put(rules.copy(nextAccession = next))
    }
    val cost = price?.trim()?.takeIf { it.isNotEmpty() }?.let { money(it.toMoney()) }
    accessions.forEach { acc -> libCopies.insert { LibCopyRow(it, book.orgId, book.id, acc, "AVAILABLE", cost, acquiredOn ?: today()) } }
}

private fun Store.libLoansOf(orgId: Long, match: (LibLoanRow) -> Boolean): Pair<List<LibLoanJson>, List<LibLoanJson>> {
    val mine = libLoans.of(orgId).filter(match)
    return mine.filter { it.outcome == null }.map { libLoanJson(it) } to
        mine.filter { it.outcome != null }.sortedByDescending { it.returnedOn }.map { libLoanJson(it) }
}

private fun Store.studentBooks(orgId: Long, studentId: Long): LibBorrowerLoansJson {
    val st = students.require(orgId, studentId)
    val rules = libRules(orgId, st.campusId)
    val (open, history) = libLoansOf(orgId) { it.studentId == studentId }
    return LibBorrowerLoansJson(open, history, rules.studentMaxBooks, rules.finePerDay)
}

private fun Store.staffBooks(orgId: Long, employeeId: Long): LibBorrowerLoansJson {
    val e = employees.require(orgId, employeeId)
    val (open, history) = libLoansOf(orgId) { it.employeeId == employeeId }
    return LibBorrowerLoansJson(open, history, libRules(orgId, e.campusId).staffMaxBooks, null)
}

private fun overdueRows(loans: List<LibLoanJson>): List<Pair<String, String?>> =
    loans.map { "${it.title} · Acc. ${it.accessionNo}" to "${it.borrower.name} · due ${it.dueOn} · ${it.daysLate} days late" + (it.fine?.let { f -> " · fine $f" } ?: "") }

fun Route.libraryRoutes(store: Store) {
    fun campusOf(call: io.ktor.server.application.ApplicationCall, asked: Long? = null) =
        store.campusFor(call.session, asked ?: call.qLong("campusId"))
    fun openLoans(call: io.ktor.server.application.ApplicationCall, campusId: Long) =
        store.libLoans.of(call.session.orgId).filter { it.campusId == campusId && it.outcome == null }

    get("library/summary") {
        val s = call.session
        val campusId = campusOf(call)
        val open = openLoans(call, campusId)
        val books = store.libBooks.of(s.orgId).filter { it.campusId == campusId }
        val copies = store.libCopies.of(s.orgId).count { c -> books.any { it.id == c.bookId } && c.status in setOf("AVAILABLE", "ON_LOAN") }
        call.respond(LibSummaryJson(open.size, open.count { it.lateDays() > 0 }, books.size, copies))
    }
    get("library/settings") { call.respond(store.libRules(call.session.orgId, campusOf(call)).json()) }
    put("library/settings") {
        val r = call.receive<LibSettingsInput>()
        listOf("studentLoanDays" to r.studentLoanDays, "staffLoanDays" to r.staffLoanDays, "studentMaxBooks" to r.studentMaxBooks,
            "staffMaxBooks" to r.staffMaxBooks).forEach { (f, v) -> if (v < 1) invalid(f, "Use 1 or more") }
        if (r.nextAccession < 1) invalid("nextAccession", "Use 1 or more")
        val rules = store.libRules(call.session.orgId, campusOf(call, r.campusId))
        val saved = store.libSettings.put(rules.copy(
            studentLoanDays = r.studentLoanDays, staffLoanDays = r.staffLoanDays, studentMaxBooks = r.studentMaxBooks,
            staffMaxBooks = r.staffMaxBooks, finePerDay = r.finePerDay?.takeIf { it.isNotBlank() }?.let { money(it.toMoney()) },
            fineCap = r.fineCap?.takeIf { it.isNotBlank() }?.let { money(it.toMoney()) }, nextAccession = r.nextAccession,
        ))
        call.respond(saved.json())
    }

    get("library/books") {
        val s = call.session
        val campusId = campusOf(call)
        val q = call.qStr("q")?.lowercase()
        val copies = store.libCopies.of(s.orgId)
        val rows = store.libBooks.of(s.orgId).filter { it.campusId == campusId }.filter { b ->
            q == null || listOfNotNull(b.title, b.author, b.isbn, b.subject).any { it.lowercase().contains(q) } ||
                copies.any { it.bookId == b.id && it.accessionNo.lowercase() == q }
        }.map { store.libBookSummary(it) }.filter { call.qBool("available") != true || it.available > 0 }.sortedBy { it.title.lowercase() }
        call.respond(call.paged(rows))
    }
    get("library/books/{id}") { call.respond(store.libBookJson(store.libBooks.require(call.session.orgId, call.idParam()))) }
    post("library/books") {
        val s = call.session
        val r = call.receive<LibCreateBook>()
        if (r.title.isBlank()) invalid("title", "Give the title")
        val campusId = campusOf(call, r.campusId)
        val book = store.tx {
            store.libBooks.insert {
                LibBookRow(it, s.orgId, campusId, r.title.trim(), r.author?.trim(), r.publisher?.trim(), r.isbn?.trim(), r.subject?.trim(), r.shelf?.trim(), r.notes)
            }.also { store.libAddCopies(it, r.copies ?: 1, r.accessionNumbers, r.price, r.acquiredOn) }
        }
        call.respond(store.libBookJson(book))
    }
    put("library/books/{id}") {
        val r = call.receive<LibUpdateBook>()
        if (r.title.isBlank()) invalid("title", "Give the title")
        val book = store.libBooks.update(call.session.orgId, call.idParam()) {
            it.copy(title = r.title.trim(), author = r.author, publisher = r.publisher, isbn = r.isbn, subject = r.subject, shelf = r.shelf, notes = r.notes)
        }
        call.respond(store.libBookJson(book))
    }
    delete("library/books/{id}") {
        val book = store.libBooks.require(call.session.orgId, call.idParam())
        store.tx {
            val copies = store.libCopies.all().filter { it.bookId == book.id }
            if (copies.any { store.openLoanOf(it.id) != null }) conflict("A copy is out on loan; take it back first")
            if (copies.any { c -> store.libLoans.all().any { it.copyId == c.id } }) conflict("Its copies have loan history; write them off instead")
            copies.forEach { store.libCopies.remove(it.id) }
            store.libBooks.remove(book.id)
        }
        call.respond(io.ktor.http.HttpStatusCode.NoContent)
    }
    post("library/books/{bookId}/copies") {
        val book = store.libBooks.require(call.session.orgId, call.idParam("bookId"))
        val r = call.receive<LibAddCopies>()
        store.libAddCopies(book, r.count, r.accessionNumbers, r.price, null)
        call.respond(store.libBookJson(book))
    }
    put("library/copies/{copyId}") {
        val s = call.session
        val r = call.receive<LibUpdateCopy>()
        val copy = store.tx {
            val c = store.libCopies.require(s.orgId, call.idParam("copyId"))
            when {
                r.restore -> store.libCopies.put(c.copy(status = if (store.openLoanOf(c.id) != null) "ON_LOAN" else "AVAILABLE", writtenOffOn = null, writeOffReason = null))
                r.writeOff != null -> {
                    if (r.writeOff !in setOf("LOST", "DAMAGED", "WITHDRAWN")) invalid("writeOff", "Write off as lost, damaged or withdrawn")
                    if (store.openLoanOf(c.id) != null) conflict("Acc. ${c.accessionNo} is out on loan; take it back first")
                    store.libCopies.put(c.copy(status = r.writeOff, writtenOffOn = today(), writeOffReason = r.reason))
                }
                r.setPrice -> store.libCopies.put(c.copy(price = r.price?.takeIf { it.isNotBlank() }?.let { money(it.toMoney()) }))
                else -> c
            }
        }
        call.respond(store.libBookJson(store.libBooks[copy.bookId]!!))
    }
    get("library/copies/by-accession/{accessionNo}") {
        val s = call.session
        val campusId = campusOf(call)
        val acc = call.parameters["accessionNo"].orEmpty().trim()
        val copy = store.libCopies.of(s.orgId).firstOrNull { it.accessionNo.equals(acc, true) && store.libBooks[it.bookId]?.campusId == campusId }
            ?: notFound("No copy with Acc. $acc")
        call.respond(LibLookupJson(store.libCopyJson(copy), store.libBookSummary(store.libBooks[copy.bookId]!!)))
    }

    get("library/loans") {
        val s = call.session
        val campusId = campusOf(call)
        val status = call.qStr("status")?.uppercase() ?: "OPEN"
        val rows = store.libLoans.of(s.orgId).filter { it.campusId == campusId }.filter {
            when (status) {
                "OPEN" -> it.outcome == null
                "OVERDUE" -> it.outcome == null && it.lateDays() > 0
                "RETURNED", "CLOSED" -> it.outcome != null
                "LOST" -> it.outcome == "LOST"
                else -> true
            }
        }.sortedBy { it.dueOn }.map { store.libLoanJson(it) }
        call.respond(call.paged(rows))
    }
    post("library/loans") {
        val s = call.session
        val r = call.receive<LibIssue>()
        val campusId = campusOf(call, r.campusId)
        val loan = store.tx {
            val copy = store.libCopies.of(s.orgId).firstOrNull { it.accessionNo.equals(r.accessionNo.trim(), true) && store.libBooks[it.bookId]?.campusId == campusId }
                ?: notFound("No copy with Acc. ${r.accessionNo}")
            if (copy.status != "AVAILABLE") conflict("Acc. ${copy.accessionNo} is not on the shelf")
            if ((r.studentId == null) == (r.employeeId == null)) invalid("borrower", "Pick who is borrowing it")
            r.studentId?.let { store.students.require(s.orgId, it) }
            r.employeeId?.let { store.employees.require(s.orgId, it) }
            val rules = store.libRules(s.orgId, campusId)
            val held = store.libLoans.of(s.orgId).count { it.outcome == null && (if (r.studentId != null) it.studentId == r.studentId else it.employeeId == r.employeeId) }
            val max = if (r.studentId != null) rules.studentMaxBooks else rules.staffMaxBooks
            if (held >= max) conflict("Already has $held of $max books out")
            val due = r.dueOn?.let { isoDate(it, "dueOn") }
                ?: LocalDate.now().plusDays((if (r.studentId != null) rules.studentLoanDays else rules.staffLoanDays).toLong()).toString()
            store.libCopies.put(copy.copy(status = "ON_LOAN"))
            store.libLoans.insert { LibLoanRow(it, s.orgId, campusId, copy.id, r.studentId, r.employeeId, today(), due) }
        }
        call.respond(store.libLoanJson(loan))
    }
    /** Closes or renews an open loan; the fine is charged unless waived (or set by [LibClose.fineAmount]). */
    fun closeLoan(path: String, change: (LibLoanRow, LibClose, fine: String?, waived: Boolean) -> LibLoanRow) = post(path) {
        val s = call.session
        val r = call.receive<LibClose>()
        val loan = store.tx {
            val open = store.libLoans.require(s.orgId, call.idParam("loanId"))
            if (open.outcome != null) conflict("This loan is already closed")
            val waived = r.fine == "WAIVE"
            val fine = if (waived) null else r.fineAmount?.takeIf { it.isNotBlank() }?.let { money(it.toMoney()) }
                ?: store.libFineFor(open, open.lateDays())?.let(::money)
            val closed = store.libLoans.put(change(open, r, fine, waived && store.libFineFor(open, open.lateDays()) != null))
            // A student's fine and replacement charge go on the fee bill, the way fees bill charges.
            val title = store.libBooks[store.libCopies[closed.copyId]!!.bookId]?.title.orEmpty()
            closed.studentId?.let { id ->
                store.chargeInvoice(s.orgId, id, listOfNotNull(
                    closed.fine?.takeIf { it.toMoney() > BigDecimal.ZERO }?.let { ChargeLineInput(name = "Library fine · $title", amount = it) },
                    closed.replacementCharge?.takeIf { it.toMoney() > BigDecimal.ZERO }?.let { ChargeLineInput(name = "Lost book · $title", amount = it) },
                ))
            }
            closed
        }
        call.respond(store.libLoanJson(loan))
    }
    closeLoan("library/loans/{loanId}/return") { loan, _, fine, waived ->
        store.libCopies[loan.copyId]?.let { store.libCopies.put(it.copy(status = "AVAILABLE")) }
        loan.copy(returnedOn = today(), outcome = "RETURNED", daysLate = loan.lateDays(), fine = fine, fineWaived = waived)
    }
    closeLoan("library/loans/{loanId}/renew") { loan, r, fine, waived ->
        val rules = store.libRules(loan.orgId, loan.campusId)
        val due = r.dueOn?.let { isoDate(it, "dueOn") }
            ?: LocalDate.now().plusDays((if (loan.studentId != null) rules.studentLoanDays else rules.staffLoanDays).toLong()).toString()
        loan.copy(dueOn = due, renewals = loan.renewals + 1, fine = fine, fineWaived = waived)
    }
    closeLoan("library/loans/{loanId}/lost") { loan, r, fine, waived ->
        val copy = store.libCopies[loan.copyId]!!
        store.libCopies.put(copy.copy(status = "LOST", writtenOffOn = today(), writeOffReason = "Lost by the borrower"))
        val charge = r.replacementCharge?.takeIf { it.isNotBlank() } ?: copy.price
        loan.copy(returnedOn = today(), outcome = "LOST", daysLate = loan.lateDays(), fine = fine, fineWaived = waived,
            replacementCharge = charge?.let { money(it.toMoney()) })
    }
    get("library/loans/overdue/print") {
        val s = call.session
        val campusId = campusOf(call)
        val late = openLoans(call, campusId).filter { it.lateDays() > 0 }.sortedByDescending { it.lateDays() }.map { store.libLoanJson(it) }
        val school = store.organizations[s.orgId]?.name.orEmpty()
        call.respondText(htmlPage("Overdue books · $school", listOf("As of" to today(), "Books" to late.size.toString()) + overdueRows(late)), ContentType.Text.Html)
    }

    get("students/{studentId}/library") { call.respond(store.studentBooks(call.session.orgId, call.idParam("studentId"))) }
    get("employees/{employeeId}/library") { call.respond(store.staffBooks(call.session.orgId, call.idParam("employeeId"))) }
    get("me/library") {
        val s = call.session
        val e = s.user.employeeId?.let { store.employees.find(s.orgId, it) }
        call.respond(e?.let { store.staffBooks(s.orgId, it.id) }
            ?: LibBorrowerLoansJson(emptyList(), emptyList(), store.libRules(s.orgId, store.campusFor(s, null)).staffMaxBooks, null))
    }
    get("parent/children/{studentId}/library") {
        val s = call.session
        val id = call.idParam("studentId")
        if (store.guardianLinks(id).none { it.guardianId == s.user.guardianId }) notFound()
        call.respond(store.studentBooks(s.orgId, id))
    }
}

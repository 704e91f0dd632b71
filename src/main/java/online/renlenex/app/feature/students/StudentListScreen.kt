/*
 * Shows the student roster, which doubles as the fee-collection list. StudentListScreen collects
 * state, sends an optional start intent, and opens receipt HTML documents when the view model
 * emits them. StudentListContent needs no view model: it lays out a LazyColumn of keyed items,
 * namely the tiles, the tools row, an optional manage row, an optional duplicates card, then one
 * of error, loading, empty or the student rows, and finally a Show more button. Overlays (filters,
 * absentees, the collect sheet, the charge dialog and the receipt sheet) each appear when their
 * state field is set, and each dismissal sends an intent so the view model can clear that field.
 * Collect mode swaps the tiles, hides the coverage note, adds a Collect button to each row and
 * changes the empty text.
 */
package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.CurrencyRupee
import androidx.compose.material.icons.outlined.EventBusy
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.HowToReg
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.platform.openHtmlDocument
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.CollectionSummary
import online.renlenex.app.domain.model.PaymentMode
import online.renlenex.app.domain.model.Receipt
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.feature.dashboard.AbsentStudentsSheetHost
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppDateField
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppStatTile
import online.renlenex.app.ui.component.AppSwitchRow
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.PersonAvatar
import org.koin.compose.viewmodel.koinViewModel

/**
 * The Students tab (and the fees page's list): search, today's tiles, filters, fee collection and
 * receipts. [startIntent] opens it in a mode, e.g. leavers with dues or collecting; [onBack] makes
 * it a pushed page.
 */
@Composable
fun StudentListScreen(
    wide: Boolean,
    canManage: Boolean,
    onAddStudent: () -> Unit,
    onStudentClick: (Long) -> Unit,
    onBulkUpload: () -> Unit = {},
    onPromote: () -> Unit = {},
    onDuplicates: () -> Unit = {},
    startIntent: StudentListIntent? = null,
    onBack: (() -> Unit)? = null,
    viewModel: StudentListViewModel = koinViewModel(),
) {
    // collectAsState keeps collecting for as long as the screen is composed.
    val state by viewModel.state.collectAsState()
    // The view model is the key, so the start intent is sent once per view model; a different
    // startIntent on a later composition with the same view model is not sent.
    LaunchedEffect(viewModel) {
        // The start intent has to go first, because collect below suspends for the life of the
        // effect and nothing after it would run.
        startIntent?.let(viewModel::onIntent)
        viewModel.effects.collect { effect ->
            when (effect) {
                is StudentListEffect.OpenReceiptDoc -> openHtmlDocument(effect.fileName, effect.html)
            }
        }
    }
    // Arguments are passed by position, and onBack comes before onStudentClick here.
    StudentListContent(state, wide, viewModel::onIntent, onAddStudent, onBack, onStudentClick, canManage, onBulkUpload, onPromote, onDuplicates)
}

@Composable
fun StudentListContent(
    state: StudentListState,
    wide: Boolean,
    onIntent: (StudentListIntent) -> Unit,
    onAddStudent: () -> Unit,
    onBack: (() -> Unit)?,
    onStudentClick: (Long) -> Unit = {},
    canManage: Boolean = true,
    onBulkUpload: () -> Unit = {},
    onPromote: () -> Unit = {},
    onDuplicates: () -> Unit = {},
) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        AppPageTopBar(
            title = when {
                // The leavers-with-dues title wins over collect mode when both apply.
                state.status == LEFT_STATUS_FILTER && state.duesOnly -> "Left with dues"
                state.collectMode -> "Collect fees"
                else -> "Students"
            },
            onBack = onBack,
            subtitle = if (state.isLoading) null else "${state.total} students",
        )
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Fixed keys keep these header items stable when the rows below change.
            item(key = "tiles") {
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    if (state.collectMode) CollectTiles(state.summary) else TodayTiles(state, onIntent)
                    // The coverage note shows only outside collect mode, and tapping it asks for
                    // today's absentees.
                    if (!state.collectMode) CoverageNote(state, { onIntent(StudentListIntent.AbsentStudentsRequested) })
                }
            }
            item(key = "tools") {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppSearchField(state.search, { onIntent(StudentListIntent.SearchChanged(it)) }, Modifier.weight(1f), placeholder = "Name, admission no. or phone")
                    // The pill shows the number of active filters, for example "Filters · 2", and
                    // just "Filters" when there are none.
                    AppOutlinedPill(
                        if (state.activeFilterCount > 0) "Filters · ${state.activeFilterCount}" else "Filters",
                        Icons.Outlined.FilterList, onClick = { onIntent(StudentListIntent.FiltersOpened) },
                    )
                    // The same pill both enters and leaves collect mode by sending the opposite of
                    // the current flag.
                    AppOutlinedPill(
                        if (state.collectMode) "Done collecting" else "Collect",
                        Icons.Outlined.CurrencyRupee, onClick = { onIntent(StudentListIntent.CollectModeSet(!state.collectMode)) },
                    )
                    // Adding students needs canManage.
                    if (canManage) AppButton("Add student", onAddStudent, leadingIcon = Icons.Outlined.Add, fullWidth = false)
                }
            }
            // Bulk upload and promotion show only to managers on a wide layout.
            if (canManage && wide) {
                item(key = "manage") {
                    Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        AppOutlinedPill("Upload a file", Icons.Outlined.PersonAdd, onClick = onBulkUpload)
                        AppOutlinedPill("Promote a class", Icons.Outlined.HowToReg, onClick = onPromote)
                    }
                }
            }
            // The card shows only for a count above zero, and the wording agrees with the number:
            // 1 gives "1 parent appears twice", 3 gives "3 parents appear twice".
            state.duplicateGuardianCount?.takeIf { it > 0 }?.let { count ->
                item(key = "duplicates") {
                    AppFlatCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp), onClick = onDuplicates) {
                        Text(
                            "$count parent${if (count == 1) " appears" else "s appear"} twice — review and merge",
                            Modifier.padding(14.dp), fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            val error = state.errorMessage
            when {
                // The full-page error shows only when no students are loaded; with rows already on
                // screen the error leaves the list in place.
                error != null && state.students.isEmpty() -> item(key = "error") {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        AppBanner(error, AppBannerType.Error)
                        AppButton("Retry", { onIntent(StudentListIntent.Retry) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                    }
                }
                // The loading item shows only before any rows arrive, so paging in more keeps the
                // current rows visible.
                state.isLoading && state.students.isEmpty() -> item(key = "loading", content = loadingItem)
                // Collect mode has its own empty text, because an empty list there means nobody
                // owes.
                state.students.isEmpty() -> if (state.collectMode) item(key = "empty") { CollectEmptyState() } else item(key = "empty", content = emptyStateItem)
                else -> items(state.students, key = { it.id }) { student ->
                    StudentRow(student, state.collectMode, { onStudentClick(student.id) }) { onIntent(StudentListIntent.CollectClicked(student)) }
                }
            }
            // Show more stays while hasMore is true and is disabled during an append, so a second
            // tap cannot start a second load.
            if (state.hasMore) {
                item(key = "more") {
                    TextButton({ onIntent(StudentListIntent.LoadMore) }, Modifier.fillMaxWidth(), enabled = !state.isAppending) {
                        Text(if (state.isAppending) "Loading…" else "Show more")
                    }
                }
            }
        }
    }
    // Each overlay below appears only while its state field is set, and its dismiss intent is
    // expected to clear that field.
    if (state.showFilters) {
        ModalBottomSheetV2(onDismissRequest = { onIntent(StudentListIntent.FiltersDismissed) }) { RosterFilterContent(state, onIntent) }
    }
    state.absentStudents?.let { AbsentStudentsSheetHost(it) { onIntent(StudentListIntent.AbsentStudentsDismissed) } }
    state.collect?.let { sheet ->
        ModalBottomSheetV2(onDismissRequest = { onIntent(StudentListIntent.PaymentDismissed) }) { CollectFeeContent(sheet, onIntent) }
    }
    // The charge dialog can sit on top of the collect sheet, because both are driven by separate
    // fields.
    state.chargeForm?.let { ChargeDialog(it, onIntent) }
    state.receipt?.let { receipt ->
        ModalBottomSheetV2(onDismissRequest = { onIntent(StudentListIntent.ReceiptDismissed) }) {
            // An SMS result is shown ahead of a receipt error when both are set.
            ReceiptContent(receipt, state.receiptSmsResult ?: state.receiptError, onIntent)
        }
    }
}

/** One student: avatar, name, class and number, what they owe; in collect mode a Collect action. */
@Composable
private fun StudentRow(student: StudentSummary, collecting: Boolean, onClick: () -> Unit, onCollect: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val amber = MaterialTheme.extendedColors.tints.amber
    // A student counts as owing when the balance parses to a number above zero: "4500.00" is due,
    // while "0.00", a negative balance or text that does not parse counts as not due.
    val due = (student.balance.toDoubleOrNull() ?: 0.0) > 0
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PersonAvatar(student.fullName, student.photoUrl, size = 40.dp)
        Column(Modifier.weight(1f)) {
            Text(student.fullName, fontWeight = FontWeight.ExtraBold, color = scheme.onSurface)
            // A null class shows as "No class", and the status is added only when it is not
            // ACTIVE, for example "Class 5 · Adm 1024 · LEFT".
            Text(
                listOfNotNull(student.classLabel ?: "No class", "Adm ${student.displayRegNo}", student.status.takeIf { it != "ACTIVE" }).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant,
            )
        }
        if (due) AppTag("${formatInrFull(student.balance)} due", amber.colorContainer, amber.onColorContainer)
        // The Collect button shows only in collect mode, even for students who owe nothing.
        if (collecting) AppButton("Collect", onCollect, fullWidth = false, dense = true)
    }
}

/** Today at a glance: the roll, who came, who is away, who joined this month. */
@Composable
fun TodayTiles(state: StudentListState, onIntent: (StudentListIntent) -> Unit) {
    val tints = MaterialTheme.extendedColors.tints
    val today = state.today
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Until today's figures load, the Students tile falls back to state.total.
        AppStatTile(Icons.Outlined.Groups, tints.navy, "Students", (today?.students ?: state.total).toString(), null, Modifier.weight(1f))
        // The value and subtitle are null while today is null; the count shown comes from
        // state.absentToday, not from today.
        AppStatTile(
            Icons.Outlined.EventBusy, tints.amber, "Absent today", today?.let { state.absentToday.toString() },
            today?.let { "${it.presentToday} of ${it.markedToday} present" }, Modifier.weight(1f),
            onClick = { onIntent(StudentListIntent.AbsentStudentsRequested) },
        )
        // The tile is selected while an admitted-from filter is set, and tapping it asks the view
        // model to show new admissions.
        AppStatTile(
            Icons.Outlined.PersonAdd, tints.teal, "New this month", today?.newAdmissionsThisMonth?.toString(), null, Modifier.weight(1f),
            selected = state.admittedFrom != null, onClick = { onIntent(StudentListIntent.ShowNewAdmissions) },
        )
    }
}

/** Collect mode's figures: taken today, still due, and how many owe. */
@Composable
fun CollectTiles(summary: CollectionSummary?) {
    val tints = MaterialTheme.extendedColors.tints
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // With no summary yet, both tiles get null values and null subtitles.
        AppStatTile(Icons.Outlined.Receipt, tints.teal, "Collected today", summary?.let { formatInrFull(it.collectedToday) }, summary?.let { "${it.paymentsToday} payments" }, Modifier.weight(1f))
        AppStatTile(Icons.Outlined.CurrencyRupee, tints.amber, "Still due", summary?.let { formatInrFull(it.totalDue) }, summary?.let { "${it.studentsWithDues} students" }, Modifier.weight(1f))
    }
}

/** Collect mode with nobody owing. */
@Composable
fun CollectEmptyState() {
    Text("Nobody owes anything right now.", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** How much of today's roll call is done; tapping it lists today's absentees. */
@Composable
fun CoverageNote(state: StudentListState, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Without today's figures the note draws nothing at all.
    val today = state.today ?: return
    // Clamping at zero stops a negative count: with 8 classes today and 5 marked it reads "3
    // classes not marked yet", with 1 left it reads "1 class", and with none left the clause is
    // left out.
    val unmarked = (today.classesToday - today.classesMarkedToday).coerceAtLeast(0L)
    Text(
        buildString {
            append("Attendance taken for ${today.markedToday} of ${today.students} students today")
            if (unmarked > 0) append(" · $unmarked class${if (unmarked == 1L) "" else "es"} not marked yet")
        },
        modifier.clickable(onClick = onClick),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** The filter sheet: class, status, order, admitted since, dues only. */
@Composable
fun RosterFilterContent(state: StudentListState, onIntent: (StudentListIntent) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text("Filters", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
        AppDropdownField(
            label = "Class",
            selected = state.classes.firstOrNull { it.id == state.classId }?.label ?: "All classes",
            options = listOf<Pair<String, Long?>>("All classes" to null) + state.classes.map { it.label to it.id },
            onSelect = { id: Long? -> onIntent(StudentListIntent.ClassFilterChanged(id)) },
        )
        AppChoicePills(
            "Status", (STUDENT_STATUSES + LEFT_STATUS_FILTER).map { it.lowercase().replaceFirstChar(Char::uppercaseChar) to it },
            state.status, { onIntent(StudentListIntent.StatusFilterChanged(it)) },
        )
        AppChoicePills(
            "Order", StudentSort.entries.map { it.label to it }, state.sort,
            { onIntent(StudentListIntent.SortChanged(it ?: StudentSort.DEFAULT)) }, nullable = false,
        )
        // A blank date is sent as null, which removes the admitted-since filter.
        AppDateField(state.admittedFrom.orEmpty(), { onIntent(StudentListIntent.AdmittedFromChanged(it.ifBlank { null })) }, label = "Admitted since")
        AppSwitchRow("Only students who owe", state.duesOnly, { onIntent(StudentListIntent.DuesFilterChanged(it)) })
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // This is a preset the view model applies; the same status and duesOnly pair also
            // changes the page title.
            AppOutlinedPill("Left with dues", onClick = { onIntent(StudentListIntent.ShowLeaversWithDues) })
            AppOutlinedPill("Clear filters", onClick = { onIntent(StudentListIntent.FiltersCleared) })
        }
    }
}

/** The collect sheet: what is owed, charges added here, the amount and how it was paid. */
@Composable
fun CollectFeeContent(sheet: CollectSheet, onIntent: (StudentListIntent) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(sheet.studentName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
        // The class and the amount owed are each dropped when null, so the line can be just one of
        // them or empty.
        Text(
            listOfNotNull(sheet.className, sheet.outstanding?.let { "Owes ${formatInrFull(it)}" }).joinToString(" · "),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Charges added in this sheet are listed with Undo, and each is found again by its
        // localId.
        sheet.addedCharges.forEach { charge ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${charge.name} · ${formatInrFull(charge.amount)}", Modifier.weight(1f))
                TextButton({ onIntent(StudentListIntent.UndoCharge(charge.localId)) }) { Text("Undo") }
            }
        }
        TextButton({ onIntent(StudentListIntent.AddChargeClicked) }) { Text("Add charge") }
        // The field is marked as an error only while amountError is set, and the message shown is
        // that text.
        AppTextField(sheet.amount, { onIntent(StudentListIntent.PaymentAmountChanged(it)) }, label = "Amount", isError = sheet.amountError != null, error = sheet.amountError)
        AppChoicePills(
            "Paid by", PaymentMode.entries.map { it.label to it }, sheet.mode,
            { mode -> mode?.let { onIntent(StudentListIntent.PaymentModeChanged(it)) } }, nullable = false,
        )
        sheet.error?.let { AppBanner(it, AppBannerType.Error) }
        // When the view model asks for confirmation, Record payment is replaced by Back and Record
        // anyway, so going over what is owed takes a second tap.
        if (sheet.awaitingConfirm) {
            AppBanner("This is more than they owe; the rest is kept as an advance.", AppBannerType.Warning)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppButton("Back", { onIntent(StudentListIntent.PaymentConfirmDismissed) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                AppButton("Record anyway", { onIntent(StudentListIntent.PaymentConfirmed) }, fullWidth = false)
            }
        } else {
            AppButton("Record payment", { onIntent(StudentListIntent.PaymentSubmit) }, loading = sheet.isSubmitting)
        }
    }
}

/** A charge added while collecting: a catalog item or a named amount. */
@Composable
private fun ChargeDialog(form: CollectChargeForm, onIntent: (StudentListIntent) -> Unit) {
    AlertDialogV2(
        onDismissRequest = { onIntent(StudentListIntent.ChargeDismissed) },
        title = { Text("Add a charge") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                AppDropdownField(
                    label = "Item",
                    selected = form.catalog.firstOrNull { it.id == form.selectedItemId }?.name ?: "Other",
                    options = listOf("Other" to -1L) + form.catalog.map { it.name to it.id },
                    onSelect = { id: Long -> onIntent(StudentListIntent.ChargeItemSelected(id)) },
                )
                AppTextField(form.name, { onIntent(StudentListIntent.ChargeNameChanged(it)) }, label = "Name")
                AppTextField(form.amount, { onIntent(StudentListIntent.ChargeAmountChanged(it)) }, label = "Amount")
                AppTextField(form.note, { onIntent(StudentListIntent.ChargeNoteChanged(it)) }, label = "Note (optional)")
                // The form's error shows inside the dialog, under the fields.
                form.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { TextButton({ onIntent(StudentListIntent.ChargeSubmit) }) { Text("Add") } },
        dismissButton = { TextButton({ onIntent(StudentListIntent.ChargeDismissed) }) { Text("Cancel") } },
    )
}

/** The receipt of a payment just recorded, with printing and the parents' SMS. */
@Composable
fun ColumnScope.ReceiptContent(receipt: Receipt, smsResult: String?, onIntent: (StudentListIntent) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Receipt ${receipt.receiptNo}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
        // The payment mode is shown in lowercase, so "CASH" reads as "cash".
        Text("Paid ${formatInrFull(receipt.amountPaid)} by ${receipt.mode.lowercase()} on ${receipt.paidOn}")
        Text("Balance now ${formatInrFull(receipt.closingBalance)}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        smsResult?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both print buttons send the payment id with a ReceiptFormat, and the document that
            // comes back opens through the effect collected in StudentListScreen.
            AppOutlinedPill("Print A4", onClick = { onIntent(StudentListIntent.PrintReceipt(receipt.paymentId, ReceiptFormat.A4)) })
            AppOutlinedPill("Print slip", onClick = { onIntent(StudentListIntent.PrintReceipt(receipt.paymentId, ReceiptFormat.THERMAL)) })
            // Sending the SMS uses the payment id only; what happens next arrives as the smsResult
            // text shown above.
            AppOutlinedPill("SMS parents", onClick = { onIntent(StudentListIntent.SendReceiptSms(receipt.paymentId)) })
        }
        // Done sends the same intent as dismissing the sheet.
        AppButton("Done", { onIntent(StudentListIntent.ReceiptDismissed) })
    }
}

/** The empty list. */
@Composable
internal fun EmptyState() {
    // Plain text padded like the collect-mode empty state.
    Text("No students match.", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** A sample receipt for the previews. */
internal fun sampleReceipt() = Receipt(
    paymentId = 1, receiptNo = "R-2026-0042", studentId = 1, paidOn = "2026-07-02", mode = "CASH",
    previousBalance = "4500.00", thisPeriodFee = "0.00", netPayable = "4500.00", amountPaid = "2500.00", closingBalance = "2000.00",
)

/** A list in collect mode for the previews. */
internal fun sampleCollectState() = StudentListState(
    isLoading = false,
    collectMode = true,
    total = 2,
    students = listOf(
        StudentSummary(1, "1024", null, "Aarav", "Sharma", "ACTIVE", "4500.00", "9876500001", "Class 5", "A"),
        StudentSummary(2, "1017", null, "Ananya", "Kapoor", "ACTIVE", "0.00", null, "Class 5", "A"),
    ),
    summary = CollectionSummary(collectedToday = "12500.00", totalDue = "84000.00", studentsWithDues = 23),
)

package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.ApplyFeeToClassesResponseDto
import online.renlenex.app.data.remote.dto.CancelRunResponseDto
import online.renlenex.app.data.remote.dto.ChargeItemDto
import online.renlenex.app.data.remote.dto.ChargeLineInputDto
import online.renlenex.app.data.remote.dto.FamilyReceiptResponseDto
import online.renlenex.app.data.remote.dto.FeeHeadResponseDto
import online.renlenex.app.data.remote.dto.FeeStructureResponseDto
import online.renlenex.app.data.remote.dto.GenerateAllInvoicesRequestDto
import online.renlenex.app.data.remote.dto.GuardianDuesResponseDto
import online.renlenex.app.data.remote.dto.InvoiceSummaryDto
import online.renlenex.app.data.remote.dto.OptionalServiceResponseDto
import online.renlenex.app.data.remote.dto.PublishInvoicesResponseDto
import online.renlenex.app.data.remote.dto.ReceiptResponseDto
import online.renlenex.app.data.remote.dto.ServiceTierResponseDto
import online.renlenex.app.data.remote.dto.StoreKitSizeDto
import online.renlenex.app.data.remote.dto.StudentDiscountResponseDto
import online.renlenex.app.data.remote.dto.StudentServiceResponseDto
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.BillingRule
import online.renlenex.app.domain.model.CancelledRun
import online.renlenex.app.domain.model.CancelledRunClass
import online.renlenex.app.domain.model.ChargeItem
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.FamilyChildDue
import online.renlenex.app.domain.model.FamilyDues
import online.renlenex.app.domain.model.FamilyReceipt
import online.renlenex.app.domain.model.FamilyReceiptChild
import online.renlenex.app.domain.model.FeeBroadcastResult
import online.renlenex.app.domain.model.FeeHead
import online.renlenex.app.domain.model.FeeStructure
import online.renlenex.app.domain.model.Invoice
import online.renlenex.app.domain.model.InvoiceStatus
import online.renlenex.app.domain.model.NewChargeLine
import online.renlenex.app.domain.model.OptionalService
import online.renlenex.app.domain.model.PublishClassResult
import online.renlenex.app.domain.model.PublishHeadResult
import online.renlenex.app.domain.model.PublishResult
import online.renlenex.app.domain.model.PublishRun
import online.renlenex.app.domain.model.PublishServiceResult
import online.renlenex.app.domain.model.Receipt
import online.renlenex.app.domain.model.ReceiptLine
import online.renlenex.app.domain.model.ServiceTier
import online.renlenex.app.domain.model.StudentDiscount
import online.renlenex.app.domain.model.StudentService
import online.renlenex.app.domain.model.WithdrawnRun

// Builds the generate-all request for a publish run, scoped to an optional campus.
private fun PublishRun.toDto(campusId: Long?) = GenerateAllInvoicesRequestDto(
    academicYear,
    periodLabel,
    billingFrequency.value,
    periodStart,
    periodEnd,
    campusId
)

// Map the server's publish summary onto the domain result.
private fun PublishInvoicesResponseDto.toPublishResult(): PublishResult = PublishResult(
    withdrawn = withdrawn?.let { WithdrawnRun(bills = it.bills, on = it.on) },
    transportSkipped = transportSkipped,
    periodLabel = periodLabel,
    academicYear = academicYear,
    billingFrequency = BillingFrequency.fromValue(billingFrequency),
    dryRun = dryRun,
    classes = classes.map { c ->
        PublishClassResult(
            classId = c.classId, className = c.className, section = c.section,
            eligibleStudents = c.eligibleStudents, invoices = c.invoices, skipped = c.skipped,
            amount = c.amount, noHeads = c.noHeads,
            heads = c.heads.map { h ->
                PublishHeadResult(
                    feeHeadId = h.feeHeadId, name = h.name,
                    billingFrequency = BillingFrequency.fromValue(h.billingFrequency),
                    billingRule = BillingRule.fromValue(h.billingRule),
                    students = h.students, amount = h.amount, discount = h.discount,
                )
            },
            services = c.services.map { PublishServiceResult(it.name, it.students, it.amount) },
        )
    },
    totalInvoices = totalInvoices, totalSkipped = totalSkipped, totalAmount = totalAmount,
    lateFeeCharged = lateFee.invoicesCharged, lateFeeAmount = lateFee.totalAmount,
)

/**
 * billingFrequency and billingRule are decoded through their fromValue lookups, while isOneTime is
 * copied as its own flag. Neither is derived from the other here, so a one-time head still keeps
 * whatever frequency the server sent.
 */
private fun FeeHeadResponseDto.toFeeHead() = FeeHead(
    id = id,
    name = name,
    amount = amount,
    billingFrequency = BillingFrequency.fromValue(billingFrequency),
    isOneTime = isOneTime,
    billingRule = BillingRule.fromValue(billingRule),
)

/**
 * Each tier carries its own billing frequency, decoded with the same lookup as fee heads. Tiers of
 * one service can therefore differ in frequency.
 */
private fun ServiceTierResponseDto.toTier() = ServiceTier(
    id = id,
    label = label,
    amount = amount,
    billingFrequency = BillingFrequency.fromValue(billingFrequency),
)

// `kind == "TRANSPORT"` marks the transport service.
private fun OptionalServiceResponseDto.toService() = OptionalService(
    id = id,
    name = name,
    tiers = tiers.map { it.toTier() },
    isTransport = kind == "TRANSPORT",
)

// Map a one-off charge-item option to its domain shape.
private fun ChargeItemDto.toChargeItem() = ChargeItem(
    id = id,
    name = name,
    defaultAmount = defaultAmount,
    active = active,
    displayOrder = displayOrder,
)

// Map an enrolled service to its row shape.
private fun StudentServiceResponseDto.toStudentService() = StudentService(
    assignmentId = assignmentId,
    tierId = tierId,
    serviceName = serviceName,
    tierLabel = tierLabel,
    amount = amount,
    billingFrequency = BillingFrequency.fromValue(billingFrequency),
    isTransport = serviceKind == "TRANSPORT",
)

// Map a student's standing concession to its domain shape; `headNames` is kept as raw text.
private fun StudentDiscountResponseDto.toDiscount() = StudentDiscount(
    id = id,
    label = label,
    type = DiscountKind.fromValue(type),
    value = value,
    headNames = headNames,
)

// Map the family-dues response into its domain shape, one FamilyChildDue per child.
private fun GuardianDuesResponseDto.toFamilyDues() = FamilyDues(
    guardianId = guardianId,
    guardianName = guardianName,
    totalDue = totalDue,
    children = children.map {
        // Positional constructor, so argument order must follow FamilyChildDue exactly. currentDue
        // and suggested come through as the server sent them, and totalDue above is taken from the
        // response rather than summed from the children, so the two are never checked against each
        // other here.
        FamilyChildDue(it.studentId, it.studentName, it.photoUrl, it.admissionNo, it.className, it.currentDue, it.suggested)
    },
)

// Map a grouped family receipt into shape, one FamilyReceiptChild per child credited.
private fun FamilyReceiptResponseDto.toFamilyReceipt() = FamilyReceipt(
    paymentGroupId = paymentGroupId,
    receiptNo = receiptNo,
    guardianId = guardianId,
    guardianName = guardianName,
    paidOn = paidOn,
    mode = mode,
    totalPreviousDue = totalPreviousDue,
    totalPaid = totalPaid,
    totalRemaining = totalRemaining,
    children = children.map { c ->
        FamilyReceiptChild(
            studentId = c.studentId, studentName = c.studentName, className = c.className,
            previousDue = c.previousDue, amountPaid = c.amountPaid, closingBalance = c.closingBalance,
            lines = c.lines.map {
                // Positional construction with eight values, identical to the single-receipt
                // mapping in toReceipt. A change to ReceiptLine's parameter order or count has to
                // be made in both places, or one receipt kind will shift fields such as paid,
                // headTotal and headGross into each other.
                ReceiptLine(it.invoiceId, it.periodLabel, it.head, it.paid, it.headTotal, it.headGross, it.discount, it.discountLabel)
            },
        )
    },
)

// Map a server receipt into the domain shape.
private fun ReceiptResponseDto.toReceipt() = Receipt(
    paymentId = paymentId,
    receiptNo = receiptNo,
    studentId = studentId,
    paidOn = paidOn,
    mode = mode,
    previousBalance = previousBalance,
    thisPeriodFee = thisPeriodFee,
    netPayable = netPayable,
    amountPaid = amountPaid,
    closingBalance = closingBalance,
    lines = lines.map {
        // Same positional ReceiptLine mapping as in toFamilyReceipt; keep the two in step.
        ReceiptLine(it.invoiceId, it.periodLabel, it.head, it.paid, it.headTotal, it.headGross, it.discount, it.discountLabel)
    },
)

/**
 * Arguments are passed by position, so this depends on FeeStructure declaring id, campusId,
 * classId, academicYear and heads in exactly this order. If two neighbouring parameters share a
 * type and that order changes, this still compiles but silently swaps the values. Each head goes
 * through toFeeHead, so heads here decode frequency and rule the same way as standalone heads.
 */
private fun FeeStructureResponseDto.toFeeStructure() = FeeStructure(
    id,
    campusId,
    classId,
    academicYear,
    heads.map { it.toFeeHead() },
)

// Map the server's class-fee broadcast summary into the domain result.
private fun ApplyFeeToClassesResponseDto.toFeeBroadcastResult() = FeeBroadcastResult(
    structureName = name,
    academicYear = academicYear,
    applied = applied,
    skipped = skipped,
    totalClasses = totalClasses,
)

// Map a finance invoice row to its domain shape.
private fun InvoiceSummaryDto.toInvoice() = Invoice(
    id = id,
    invoiceNo = invoiceNo,
    studentId = studentId,
    studentName = studentName,
    admissionNo = admissionNo,
    className = className,
    periodLabel = periodLabel,
    academicYear = academicYear,
    issuedOn = issuedOn,
    dueOn = dueOn,
    totalAmount = totalAmount,
    paidAmount = paidAmount,
    outstanding = outstanding,
    status = InvoiceStatus.fromValue(status),
    openingBalance = openingBalance,
)

// Map the server's cancel-run summary into the domain result.
private fun CancelRunResponseDto.toCancelledRun() = CancelledRun(
    periodLabel = periodLabel,
    dryRun = dryRun,
    invoices = invoices,
    students = students,
    reversed = reversed,
    paidInvoices = paidInvoices,
    paymentsFreed = paymentsFreed,
    classes = classes.map { CancelledRunClass(it.classId, it.className, it.section, it.invoices, it.amount) },
)

// Map a composed charge line to the server request shape. Store fields stay null
// when the line has no store sale; kit size pairs become StoreKitSizeDto rows.
private fun NewChargeLine.toDto() = ChargeLineInputDto(
    chargeItemId = chargeItemId,
    description = name,
    amount = amount,
    note = note,
    variantId = store?.variantId,
    kitId = store?.kitId,
    quantity = store?.quantity,
    kitSizes = (store?.kitSizes ?: emptyList()).map { StoreKitSizeDto(it.first, it.second) },
)

package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.EmployeeSalaryDto
import online.renlenex.app.data.remote.dto.SalaryComponentDto
import online.renlenex.app.data.remote.dto.SalaryRunDto
import online.renlenex.app.data.remote.dto.SalaryRunLineDto
import online.renlenex.app.data.remote.dto.SalaryRunSummaryDto
import online.renlenex.app.domain.model.BankDetails
import online.renlenex.app.domain.model.EmployeeSalary
import online.renlenex.app.domain.model.SalaryComponent
import online.renlenex.app.domain.model.SalaryItemSource
import online.renlenex.app.domain.model.SalaryKind
import online.renlenex.app.domain.model.SalaryLine
import online.renlenex.app.domain.model.SalaryPayment
import online.renlenex.app.domain.model.SalaryPaymentMode
import online.renlenex.app.domain.model.SalaryRun
import online.renlenex.app.domain.model.SalaryRunItem
import online.renlenex.app.domain.model.SalaryRunLine
import online.renlenex.app.domain.model.SalaryRunStatus
import online.renlenex.app.domain.model.SalaryRunSummary

// Anything other than "DEDUCTION" is treated as an earning.
private fun kindOf(raw: String) =
    if (raw == "DEDUCTION") SalaryKind.DEDUCTION else SalaryKind.EARNING

internal fun SalaryComponentDto.toDomain() = SalaryComponent(
    id = id,
    name = name,
    kind = kindOf(kind),
    isBasic = isBasic,
    active = active,
    displayOrder = displayOrder,
)

/**
 * Each salary line is built from componentId, name, kind and amount in that order. Gross,
 * deductions and takeHome are copied as sent and are not recomputed from the lines. Bank details
 * are copied field by field into BankDetails.
 */
internal fun EmployeeSalaryDto.toDomain() = EmployeeSalary(
    employeeId = employeeId,
    campusId = campusId,
    lines = lines.map { SalaryLine(it.componentId, it.name, kindOf(it.kind), it.amount) },
    gross = gross,
    deductions = deductions,
    takeHome = takeHome,
    fromMonthlySalary = fromMonthlySalary,
    bank = BankDetails(
        accountName = bank.accountName,
        accountNumber = bank.accountNumber,
        ifsc = bank.ifsc,
        bankName = bank.bankName,
        upiId = bank.upiId,
    ),
)

/**
 * Only the exact string "FINALIZED" gives FINALIZED. Any other value, including "finalized" in
 * lowercase or an unknown status, becomes DRAFT.
 */
internal fun SalaryRunSummaryDto.toDomain() = SalaryRunSummary(
    id = id,
    campusId = campusId,
    month = month,
    status = if (status == "FINALIZED") SalaryRunStatus.FINALIZED else SalaryRunStatus.DRAFT,
    daysInMonth = daysInMonth,
    staffCount = staffCount,
    staffWithUnmarkedDays = staffWithUnmarkedDays,
    totalGross = totalGross,
    totalDeductions = totalDeductions,
    totalNet = totalNet,
    paidCount = paidCount,
    unpaidCount = unpaidCount,
    unpaidAmount = unpaidAmount,
    finalizedAt = finalizedAt,
)

internal fun SalaryRunLineDto.toDomain() = SalaryRunLine(
    id = id,
    employeeId = employeeId,
    employeeNo = employeeNo,
    name = name,
    designation = designation,
    eligibleDays = eligibleDays,
    presentDays = presentDays,
    absentDays = absentDays,
    halfDays = halfDays,
    leaveDays = leaveDays,
    unmarkedDays = unmarkedDays,
    lopDays = lopDays,
    attendanceLopDays = attendanceLopDays,
    lopOverridden = lopOverridden,
    paidDays = paidDays,
    excluded = excluded,
    excludeReason = excludeReason,
    gross = gross,
    deductions = deductions,
    net = net,
    items = items.map {
        // Items reuse kindOf, so an item whose kind is "BONUS" is counted as an EARNING.
        SalaryRunItem(
            id = it.id,
            componentId = it.componentId,
            name = it.name,
            kind = kindOf(it.kind),
            amount = it.amount,
            source = when (it.source) {
                "LOP" -> SalaryItemSource.LOP
                "MANUAL" -> SalaryItemSource.MANUAL
                else -> SalaryItemSource.STRUCTURE
            },
        )
    },
    payment = payment?.let {
        // A payment is built only when the DTO carries one; otherwise the result is null. The mode
        // must equal an enum constant name exactly and case-sensitively, so a value like "bank" or
        // an unknown mode falls back to BANK.
        SalaryPayment(
            paidOn = it.paidOn,
            mode = SalaryPaymentMode.entries.firstOrNull { m -> m.name == it.mode }
                ?: SalaryPaymentMode.BANK,
            reference = it.reference,
            recordedAt = it.recordedAt,
        )
    },
)

internal fun SalaryRunDto.toDomain() = SalaryRun(
    summary = summary.toDomain(),
    lines = lines.map { it.toDomain() },
)

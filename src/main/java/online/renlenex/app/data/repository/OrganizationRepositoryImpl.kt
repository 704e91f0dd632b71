package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.BankAccountDto
import online.renlenex.app.data.remote.dto.OrganizationDto
import online.renlenex.app.domain.model.BankAccount
import online.renlenex.app.domain.model.Organization

/**
 * Named arguments copy each field unchanged, so field order in either class does not matter.
 */
private fun BankAccountDto.toBankAccount() = BankAccount(
    id = id,
    bankName = bankName,
    branchAddress = branchAddress,
    accountNumber = accountNumber,
    logoUrl = logoUrl,
    instructions = instructions,
    upiVpa = upiVpa,
)

/**
 * Each rules text travels with its own format field, and the two must stay paired when either
 * moves.
 */
private fun OrganizationDto.toOrganization() = Organization(
    id = id,
    name = name,
    code = code,
    tagline = tagline,
    phone = phone,
    website = website,
    address = address,
    country = country,
    logoUrl = logoUrl,
    affiliationNo = affiliationNo,
    feeCollectionFrequency = feeCollectionFrequency,
    discountType = discountType,
    receiptThermalWidth = receiptThermalWidth,
    studentRules = studentRules,
    employeeRules = employeeRules,
    studentRulesFormat = studentRulesFormat,
    employeeRulesFormat = employeeRulesFormat,
)

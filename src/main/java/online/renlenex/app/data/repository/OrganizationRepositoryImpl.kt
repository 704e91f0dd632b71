/*
 * Adapts the organization API to the domain repository by turning request inputs into DTOs and
 * responses into domain models. Each public method runs its API work inside call, which turns the
 * outcome into an AppResult. Organization edits, fee preferences, rules and logo all go through
 * the same organizationApi.update endpoint, each sending a request with only its own fields set.
 * Bank accounts have their own list, create, update and delete calls.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.OrganizationApi
import online.renlenex.app.data.remote.dto.BankAccountDto
import online.renlenex.app.data.remote.dto.CreateBankAccountRequestDto
import online.renlenex.app.data.remote.dto.OrganizationDto
import online.renlenex.app.data.remote.dto.UpdateBankAccountRequestDto
import online.renlenex.app.data.remote.dto.UpdateOrganizationRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BankAccount
import online.renlenex.app.domain.model.BankAccountInput
import online.renlenex.app.domain.model.EditedOrganization
import online.renlenex.app.domain.model.Organization
import online.renlenex.app.domain.repository.OrganizationRepository

/**
 * Copies each bank account DTO field into the domain BankAccount with no conversion.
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
 * Copies the organization DTO into the domain model one field at a time, so a field added to both
 * types must also be added here to carry through.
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

class OrganizationRepositoryImpl(
    private val organizationApi: OrganizationApi,
) : OrganizationRepository {

    // The API's DTO is mapped inside call, so a failure in either the request or the mapping
    // becomes a Failure.
    override suspend fun get(): AppResult<Organization> = call { organizationApi.get().toOrganization() }

    // Only affiliationNo is trimmed; the other edited fields are sent as given, and code is not
    // part of this request.
    override suspend fun update(edited: EditedOrganization): AppResult<Organization> = call {
        organizationApi
            .update(
                UpdateOrganizationRequestDto(
                    name = edited.name,
                    tagline = edited.tagline,
                    phone = edited.phone,
                    website = edited.website,
                    address = edited.address,
                    country = edited.country,
                    logoUrl = edited.logoUrl,
                    affiliationNo = edited.affiliationNo.trim(),
                ),
            )
            .toOrganization()
    }

    // Only the three fee fields are named here; every other request field keeps the DTO's default
    // value.
    override suspend fun saveFeePreferences(
        collectionFrequency: String,
        discountType: String,
        receiptThermalWidth: String,
    ): AppResult<Organization> = call {
        organizationApi
            .update(
                UpdateOrganizationRequestDto(
                    feeCollectionFrequency = collectionFrequency,
                    discountType = discountType,
                    receiptThermalWidth = receiptThermalWidth,
                ),
            )
            .toOrganization()
    }

    // Rule texts and their formats are sent together in one request.
    override suspend fun saveRules(
        studentRules: String,
        studentRulesFormat: String,
        employeeRules: String,
        employeeRulesFormat: String,
    ): AppResult<Organization> = call {
        organizationApi
            .update(
                UpdateOrganizationRequestDto(
                    studentRules = studentRules,
                    employeeRules = employeeRules,
                    studentRulesFormat = studentRulesFormat,
                    employeeRulesFormat = employeeRulesFormat,
                ),
            )
            .toOrganization()
    }

    // The logo URL alone is sent through the shared update endpoint.
    override suspend fun saveLogo(url: String): AppResult<Organization> = call {
        organizationApi.update(UpdateOrganizationRequestDto(logoUrl = url)).toOrganization()
    }

    // Each account DTO is mapped in list order; an empty response gives a Success holding an empty
    // list.
    override suspend fun bankAccounts(): AppResult<List<BankAccount>> =
        call { organizationApi.getBankAccounts().map { it.toBankAccount() } }

    // The result is the account built from the server's response, not from input.
    override suspend fun createBankAccount(input: BankAccountInput): AppResult<BankAccount> = call {
        organizationApi
            .createBankAccount(
                CreateBankAccountRequestDto(
                    bankName = input.bankName,
                    accountNumber = input.accountNumber,
                    branchAddress = input.branchAddress,
                    logoUrl = input.logoUrl,
                    instructions = input.instructions,
                    upiVpa = input.upiVpa,
                ),
            )
            .toBankAccount()
    }

    // The account id travels as a separate argument, while the fields are copied from input the
    // same way as in createBankAccount.
    override suspend fun updateBankAccount(id: Long, input: BankAccountInput): AppResult<BankAccount> = call {
        organizationApi
            .updateBankAccount(
                id,
                UpdateBankAccountRequestDto(
                    bankName = input.bankName,
                    accountNumber = input.accountNumber,
                    branchAddress = input.branchAddress,
                    logoUrl = input.logoUrl,
                    instructions = input.instructions,
                    upiVpa = input.upiVpa,
                ),
            )
            .toBankAccount()
    }

    // The result carries Unit, so a caller only learns whether the delete succeeded.
    override suspend fun deleteBankAccount(id: Long): AppResult<Unit> =
        call { organizationApi.deleteBankAccount(id) }

    // CancellationException is rethrown, not wrapped as a Failure.
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        // Because call is inline, the block is inlined into each suspend method, which lets it
        // call the suspending API functions.
        AppResult.Success(block())
    } catch (e: CancellationException) {
        // Rethrowing lets coroutine cancellation go on up to the caller instead of being reported
        // as an ordinary error.
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}

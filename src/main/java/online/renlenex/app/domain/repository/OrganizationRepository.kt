/*
 * Declares the suspend operations for the organization record and its bank accounts, each result
 * wrapped in AppResult. Every organization write returns the resulting Organization, so a caller
 * can use that value instead of calling get again.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BankAccount
import online.renlenex.app.domain.model.BankAccountInput
import online.renlenex.app.domain.model.EditedOrganization
import online.renlenex.app.domain.model.Organization

interface OrganizationRepository {
    suspend fun get(): AppResult<Organization>
    suspend fun update(edited: EditedOrganization): AppResult<Organization>
    /**
     * All three preferences are passed as raw strings, and the interface does not restrict their
     * values.
     */
    suspend fun saveFeePreferences(
        collectionFrequency: String,
        discountType: String,
        receiptThermalWidth: String,
    ): AppResult<Organization>
    /**
     * Each rules text is paired with its own format string.
     */
    suspend fun saveRules(
        studentRules: String,
        studentRulesFormat: String,
        employeeRules: String,
        employeeRulesFormat: String,
    ): AppResult<Organization>
    suspend fun saveLogo(url: String): AppResult<Organization>

    suspend fun bankAccounts(): AppResult<List<BankAccount>>
    /**
     * Create and update both take a BankAccountInput. Update also takes the target id, and delete
     * yields Unit inside AppResult.
     */
    suspend fun createBankAccount(input: BankAccountInput): AppResult<BankAccount>
    suspend fun updateBankAccount(id: Long, input: BankAccountInput): AppResult<BankAccount>
    suspend fun deleteBankAccount(id: Long): AppResult<Unit>
}

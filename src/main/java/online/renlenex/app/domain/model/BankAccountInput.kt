/*
 * Input for a bank account: bank name and number are required, the rest are nullable.
 */
package online.renlenex.app.domain.model

data class BankAccountInput(
    val bankName: String,
    val accountNumber: String,
    val branchAddress: String?,
    val logoUrl: String?,
    val instructions: String?,
    val upiVpa: String? = null,
)

/*
 * Plain data record for one bank account; branch address, logo, instructions and UPI VPA may be
 * null.
 */
package online.renlenex.app.domain.model

data class BankAccount(
    val id: Long,
    val bankName: String,
    val branchAddress: String?,
    val accountNumber: String,
    val logoUrl: String?,
    val instructions: String?,
    val upiVpa: String? = null
)

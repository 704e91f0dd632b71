/*
 * Result of billing one-time fees: how many were billed, the amount as text, and the fee heads.
 */
package online.renlenex.app.domain.model

data class BilledOneTimeFees(val billed: Int, val amount: String, val heads: List<String>)

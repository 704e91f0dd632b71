/*
 * Pairs a student id with an amount kept as text and an optional reason.
 */
package online.renlenex.app.domain.model

data class NewConcession(val studentId: Long, val amount: String, val reason: String?)

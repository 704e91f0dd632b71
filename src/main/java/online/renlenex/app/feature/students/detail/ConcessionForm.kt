/*
 * Immutable concession form state, with the amount kept as unparsed text and given its own error
 * field.
 */
package online.renlenex.app.feature.students.detail

data class ConcessionForm(
    val amount: String = "",
    val reason: String = "",
    val amountError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)

/*
 * Immutable state of the return form for one loan; the fine decision starts as charging unless
 * another choice is passed in.
 */
package online.renlenex.app.feature.library

import online.renlenex.app.domain.model.FineDecision
import online.renlenex.app.domain.model.LibraryLoan

/** The close-a-loan (return) form draft. */
data class CloseDraft(
    val loan: LibraryLoan,
    val price: String?,
    val fine: FineDecision = FineDecision.CHARGE,
    val markingLost: Boolean = false,
    val replacement: String = "",
    val saving: Boolean = false,
    val error: String? = null,
) {
    /**
     * Read from the loan on each access, so it cannot disagree with the loan's fine.
     */
    val hasFine: Boolean get() = loan.fine != null
}

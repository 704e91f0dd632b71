/*
 * Sends a return, renewal or lost-loan request for the draft's loan, picking the library call by
 * close kind and passing the fine decision through. Success clears the accession and closing
 * state, then reports an outcome line; failure keeps the draft open with saving off and the error
 * message shown.
 */
package online.renlenex.app.feature.library

import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.FineDecision
import online.renlenex.app.domain.model.LibraryLoan
import online.renlenex.app.feature.library.LibraryHomeViewModel.Close

/**
 * Returns, renews or marks a loan lost. On success, reports an outcome line that names any fine
 * and replacement charge that landed on the borrower's fee bill.
 */
internal suspend fun LibraryHomeViewModel.closeLoan(kind: Close, draft: CloseDraft, decision: FineDecision?) {
    val result = when (kind) {
        Close.RETURN -> library.returnLoan(draft.loan.id, decision, null)
        Close.RENEW -> library.renew(draft.loan.id, decision, null)
        // Only a lost loan carries a replacement value, and blank text is sent as null.
        Close.LOST -> library.markLost(
            draft.loan.id, decision, draft.replacement.takeIf { it.isNotBlank() },
        )
    }
    when (result) {
        is AppResult.Success -> {
            setState { st -> st.copy(accession = "", closing = null) }
            // The fine is named only when the decision is CHARGE, so with a replacement charge too
            // the text reads "fine … and replacement …".
            val fine = result.data.fine.takeIf { decision == FineDecision.CHARGE }?.let { "fine ${formatInrFull(it)}" }
            val replacement = result.data.replacementCharge?.let { "replacement ${formatInrFull(it)}" }
            val extra = listOfNotNull(fine, replacement).joinToString(" and ")
            // With neither charge the line is just the verb, such as "Returned".
            val suffix = if (extra.isNotEmpty()) " · $extra added to the fee bill" else ""
            done(
                when (kind) {
                    Close.RETURN -> "Returned$suffix"
                    Close.RENEW -> "Renewed · due ${dayLabel(result.data.dueOn)}$suffix"
                    Close.LOST -> "Marked lost$suffix"
                },
            )
        }
        is AppResult.Failure -> editClose { copy(saving = false, error = result.error.message) }
    }
}

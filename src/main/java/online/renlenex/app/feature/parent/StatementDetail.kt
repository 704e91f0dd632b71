package online.renlenex.app.feature.parent

import online.renlenex.app.domain.model.ChildInvoice
import online.renlenex.app.domain.model.ChildReceipt

/**
 * What the statement detail modal shows: an invoice or a receipt.
 */
sealed interface StatementDetail {
    /**
     * Because the interface is sealed, a `when` that covers Invoice and Receipt needs no else
     * branch.
     */
    data class Invoice(
        val invoice: ChildInvoice,
    ) : StatementDetail

    data class Receipt(
        val receipt: ChildReceipt,
    ) : StatementDetail
}

package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A library loan row. */
@Serializable
data class LibraryLoanDto(
    val id: Long,
    val copyId: Long,
    val accessionNo: String,
    val bookId: Long,
    val title: String,
    val author: String? = null,
    val borrower: LibraryBorrowerDto,
    val issuedOn: String,
    val dueOn: String,
    val returnedOn: String? = null,
    val outcome: String? = null,
    val renewals: Int = 0,
    val daysLate: Int = 0,
    val fine: String? = null,
    val fineWaived: Boolean = false,
    val replacementCharge: String? = null,
    val chargeInvoiceId: Long? = null,
)

/*
 * Holds one fee payment record with its student and receipt details.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only photoUrl may be absent from the input; it then decodes as null.
 */
@Serializable
data class FeeCollectionItemDto(
    val paymentId: Long,
    val receiptNo: String,
    val studentId: Long,
    val studentName: String,
    val photoUrl: String? = null,
    val amount: String,
    val mode: String,
    val paidOn: String,
)

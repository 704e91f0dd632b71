package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A rider currently sitting in the Unplaced bucket, with its tier label and amount.
 */
@Serializable
data class UnplacedRiderDto(
    val studentId: Long,
    val name: String,
    val admissionNo: String = "",
    val className: String? = null,
    val tierLabel: String,
    val amount: String,
)

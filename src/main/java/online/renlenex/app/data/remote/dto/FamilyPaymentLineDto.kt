package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * One student row inside a family payment request.
 *
 * `amount` is carried as a decimal string rather than a floating-point
 * number.
 *
 * @property studentId Id of the student being paid for.
 * @property amount Decimal string (e.g. `"1500.00"`).
 */
@Serializable
data class FamilyPaymentLineDto(
    val studentId: Long,
    val amount: String,
)

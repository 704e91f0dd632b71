/*
 * Models an organization update as a kotlinx-serialization request body whose fields are all
 * nullable strings defaulting to null, so callers pass only the values they have.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateOrganizationRequestDto(
    val name: String? = null,
    val tagline: String? = null,
    val phone: String? = null,
    val website: String? = null,
    val address: String? = null,
    val country: String? = null,
    val feeCollectionFrequency: String? = null,
    val discountType: String? = null,
    val studentRules: String? = null,
    val employeeRules: String? = null,
    val studentRulesFormat: String? = null,
    val employeeRulesFormat: String? = null,
    val logoUrl: String? = null,
    val affiliationNo: String? = null,
    val receiptThermalWidth: String? = null
)

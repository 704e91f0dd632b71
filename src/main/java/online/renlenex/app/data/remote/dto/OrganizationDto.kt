/*
 * Holds an organization's identity, contact details, fee and receipt settings and rule texts as a
 * kotlinx.serialization data class.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only id, name and code must be present when decoding; any other missing field becomes null,
 * except the two rules formats, which fall back to "PLAIN".
 */
@Serializable
data class OrganizationDto(
    val id: Long,
    val name: String,
    val code: String,
    val tagline: String? = null,
    val phone: String? = null,
    val website: String? = null,
    val address: String? = null,
    val country: String? = null,
    val logoUrl: String? = null,
    val affiliationNo: String? = null,
    val feeCollectionFrequency: String? = null,
    val discountType: String? = null,
    val receiptThermalWidth: String? = null,
    val studentRules: String? = null,
    val employeeRules: String? = null,
    val studentRulesFormat: String = "PLAIN",
    val employeeRulesFormat: String = "PLAIN",
)

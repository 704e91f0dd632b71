package online.renlenex.app.domain.model

/** The school's profile, fee preferences and rules. */
data class Organization(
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

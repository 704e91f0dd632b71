package online.renlenex.app.feature.fees.collect

import online.renlenex.app.domain.model.ChargeItem

/**
 * The add-charge dialog of the family collect sheet: the child it is booked against, the charge
 * item picked from [catalog] (null for a custom charge), its name, amount and note. [error] is a
 * message to show (null while fine).
 */
data class FamilyChargeForm(
    val selectedStudentId: Long,
    val catalog: List<ChargeItem> = emptyList(),
    val isLoadingCatalog: Boolean = true,
    val selectedItemId: Long? = null,
    val name: String = "",
    val amount: String = "",
    val note: String = "",
    val isSubmitting: Boolean = false,
    val error: String? = null,
)

package online.renlenex.app.feature.students

import online.renlenex.app.domain.model.ChargeItem

/** Form state for adding a charge, with the catalog of charge items to pick from. */
data class CollectChargeForm(
    val catalog: List<ChargeItem> = emptyList(),
    val isLoadingCatalog: Boolean = true,
    val selectedItemId: Long? = null,
    val name: String = "",
    val amount: String = "",
    val note: String = "",
    val isSubmitting: Boolean = false,
    val error: String? = null,
)

package online.renlenex.app.domain.model

/** A configurable earning or deduction head. */
data class SalaryComponent(
    val id: Long,
    val name: String,
    val kind: SalaryKind,
    val isBasic: Boolean,
    val active: Boolean,
    val displayOrder: Int,
)

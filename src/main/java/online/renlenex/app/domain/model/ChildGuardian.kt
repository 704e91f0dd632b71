/*
 * Holds a guardian's name and relation, with an optional phone and photo URL.
 */
package online.renlenex.app.domain.model

data class ChildGuardian(
    val name: String,
    val relation: String,
    val phone: String?,
    val photoUrl: String? = null
)

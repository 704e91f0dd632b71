/*
 * Holds one campus as immutable values, where address and parentCampusId may be null.
 */
package online.renlenex.app.domain.model

data class Campus(
    val id: Long,
    val name: String,
    val code: String,
    val address: String?,
    val parentCampusId: Long?,
)

/*
 * Holds edited organization details; only logoUrl can be null, and callers may omit logoUrl and
 * affiliationNo.
 */
package online.renlenex.app.domain.model

data class EditedOrganization(
    val name: String,
    val tagline: String,
    val phone: String,
    val website: String,
    val address: String,
    val country: String,
    val logoUrl: String? = null,
    val affiliationNo: String = "",
)

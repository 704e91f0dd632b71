package online.renlenex.app.domain.model

/**
 * Parent-app profile: the signed-in guardian and the children they're
 * linked to.
 */
data class ParentProfile(
    val name: String,
    val phone: String?,
    val schoolPhone: String? = null,
    val children: List<Child>,
    /**
     * School/campus branding. Blank = no branding.
     */
    val organizationName: String = "",
    val logoUrl: String? = null,
    val campusName: String? = null,
) {
    /**
     * Branding depends only on organizationName; a whitespace-only name counts as none, even when
     * logoUrl or campusName is set.
     */
    val hasBranding: Boolean get() = organizationName.isNotBlank()
}

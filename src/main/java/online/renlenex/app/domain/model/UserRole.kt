package online.renlenex.app.domain.model

/**
 * School-staff roles. The role arrives as a wire string (it can hold
 * `GUARDIAN` too — see [labelFor]); this enum covers the staff roles, so
 * [grantableBy] can type-bound grant choices. Display strings live here once.
 */
enum class UserRole(val wireName: String, val label: String, val description: String) {
    /**
     * grantableBy keeps declaration order, so this order is the order in which grant choices are
     * listed.
     */
    SUPER_ADMIN("SUPER_ADMIN", "Super admin", "Every branch, plus organization settings"),
    CAMPUS_ADMIN("CAMPUS_ADMIN", "Admin", "Runs one branch — students, staff, fees and settings"),
    OFFICE_STAFF("OFFICE_STAFF", "Office staff", "Front desk — admissions, fee counter, certificates"),
    ACCOUNTANT("ACCOUNTANT", "Accountant", "Fee collection and financial reports"),
    TEACHER("TEACHER", "Teacher", "Their classes and attendance"),
    ;

    companion object {
        /** The wire value used for parents in the same role field. */
        const val GUARDIAN_ROLE = "GUARDIAN"

        /**
         * Returns null for null, for GUARDIAN and for any unrecognized string.
         */
        fun fromWire(value: String?): UserRole? = entries.firstOrNull { it.wireName == value }

        /** Human label for any wire value; unknown values are title-cased from their underscore-separated words. */
        fun labelFor(value: String?): String = when (value) {
            // GUARDIAN is not an entry, so it is matched before fromWire. Other unknown values
            // fall back to title case, e.g. "FEE_CLERK" becomes "Fee Clerk", and null becomes an
            // empty string.
            GUARDIAN_ROLE -> "Parent"
            else -> fromWire(value)?.label ?: value.orEmpty().lowercase()
                .split("_")
                .joinToString(" ") { word -> word.replaceFirstChar { it.uppercaseChar() } }
        }

        /**
         * The roles [granter] may issue. Super admins issue everything;
         * everyone else issues all but super admin.
         */
        fun grantableBy(granter: online.renlenex.app.domain.model.AuthUser?): List<UserRole> =
            if (granter?.isSuperAdmin == true) entries
            else entries.filterNot { it == SUPER_ADMIN }

        /**
         * The role a free-text designation suggests (pure). Anyone
         * unrecognized defaults to office staff.
         */
        fun suggestedFor(designation: String?): UserRole =
            when (designation?.trim()?.lowercase()) {
                "teacher" -> TEACHER
                "accountant", "cashier" -> ACCOUNTANT
                "principal", "vice-principal", "vice principal" -> CAMPUS_ADMIN
                else -> OFFICE_STAFF
            }
    }
}

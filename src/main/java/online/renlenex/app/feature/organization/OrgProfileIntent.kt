/*
 * Declares the organization profile's intents: a load request, one change intent per editable
 * field carrying the new text, a picked logo as raw bytes, and a submit request.
 */
package online.renlenex.app.feature.organization

import online.renlenex.app.core.mvi.UiIntent

// ── Intents ───────────────────────────────────────────────────────────────────

sealed interface OrgProfileIntent : UiIntent {
    data object Load : OrgProfileIntent
    data class NameChanged(val value: String) : OrgProfileIntent
    data class TaglineChanged(val value: String) : OrgProfileIntent
    data class PhoneChanged(val value: String) : OrgProfileIntent
    data class WebsiteChanged(val value: String) : OrgProfileIntent
    data class AffiliationNoChanged(val value: String) : OrgProfileIntent
    data class AddressChanged(val value: String) : OrgProfileIntent
    data class CountryChanged(val value: String) : OrgProfileIntent
    /**
     * As a data class over a ByteArray, equality compares the array by reference, not content.
     */
    data class LogoPicked(val bytes: ByteArray) : OrgProfileIntent
    data object Submit : OrgProfileIntent
}

/*
 * Turns two permission flags and an optional organization into the ordered rows of the fee
 * settings surface, each wired to a caller-supplied click handler. Only the preferences row reads
 * the organization, through feePreferencesSubtitle, to summarize its stored frequency and
 * discount.
 */
package online.renlenex.app.feature.organization.fees

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material.icons.outlined.Tune

import online.renlenex.app.domain.model.CollectionFrequency
import online.renlenex.app.domain.model.DiscountType
import online.renlenex.app.domain.model.Organization

const val FEE_SETTINGS_TITLE = "Fee settings"

/**
 * The entry rows the fee settings surface shows, already
 * permission-filtered:
 *
 *  - [Fee Preferences] + [Bank Accounts] — shown when the holder can manage
 *    the organization.
 *  - [Transport & Hostel] — shown when the holder can configure fees.
 *
 * A holder with neither sees no rows.
 */
internal fun feeSettingsLinks(
    organization: Organization?,
    canManageOrganization: Boolean,
    canConfigureFees: Boolean,
    onFeePreferences: () -> Unit,
    onBankAccounts: () -> Unit,
    onOptionalServices: () -> Unit,
): List<FeeSettingsLink> = buildList {
    // Both management rows share one flag, so they appear or vanish together and come before the
    // transport row.
    if (canManageOrganization) {
        add(
            FeeSettingsLink(
                icon = Icons.Outlined.Tune,
                title = "Fee Preferences",
                subtitle = feePreferencesSubtitle(organization),
                onClick = onFeePreferences,
            ),
        )
        add(
            FeeSettingsLink(
                icon = Icons.Outlined.AccountBalance,
                title = "Bank Accounts",
                subtitle = "Accounts fees are collected into",
                onClick = onBankAccounts,
            ),
        )
    }
    // This is checked apart from the first flag, so with both flags true the list has three rows.
    if (canConfigureFees) {
        add(
            FeeSettingsLink(
                icon = Icons.Outlined.DirectionsBus,
                title = "Transport & Hostel",
                subtitle = "Optional services students opt into",
                onClick = onOptionalServices,
            ),
        )
    }
}

/**
 * Joins whichever of the two labels resolve, frequency first, with " · ". A null organization, or
 * neither value resolving, gives the fixed fallback text. If only the discount resolves, its label
 * stands alone with no separator.
 */
fun feePreferencesSubtitle(organization: Organization?): String =
    listOfNotNull(
        CollectionFrequency.fromValue(organization?.feeCollectionFrequency)?.label,
        DiscountType.fromValue(organization?.discountType)?.label,
    ).takeIf { it.isNotEmpty() }?.joinToString(" · ") ?: "Collection cadence & discount type"

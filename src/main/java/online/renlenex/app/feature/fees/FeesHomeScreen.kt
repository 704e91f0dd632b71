/*
 * Builds the Fees landing page in Compose. FeesHomeScreen first checks canConfigureFees: without
 * it, the page is only the header and student list, and it returns before anything is injected or
 * loaded. With it, four repositories come from Koin, and the dashboard summary and organization
 * are loaded with produceState keyed on a reload counter that RefreshOnRequest bumps. It then
 * builds the "Every day" and "Setup" link lists and passes the values to FeesHubContent.
 * FeesHubContent lays out the header, TakingsCard and both groups, and TakingsCard shimmers until
 * a summary is present.
 */
package online.renlenex.app.feature.fees

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.GridOn
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.PhoneInTalk
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.Sell
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.text.toDoubleOrNull
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DashboardSummary
import online.renlenex.app.domain.model.Organization
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.DashboardRepository
import online.renlenex.app.domain.repository.OrganizationRepository
import online.renlenex.app.feature.organization.fees.feeSettingsLinks
import online.renlenex.app.feature.students.StudentListScreen
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppNavGroup
import online.renlenex.app.ui.component.AppNavItem
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.SectionBody
import online.renlenex.app.ui.component.SectionPageHeader
import org.koin.compose.koinInject

/**
 * The Fees home.
 *
 * Collecting gets the primary action in the page header; the everyday links
 * (collections, invoices, call list) and the setup links follow as nav groups
 * below a card with this year's takings.
 */
@Composable
fun FeesHomeScreen(
    wide: Boolean,
    canConfigureFees: Boolean,
    canManageOrganization: Boolean,
    onAddStudent: () -> Unit,
    onStudentClick: (Long) -> Unit,
    onFeePlan: () -> Unit,
    onPublishInvoices: () -> Unit,
    onInvoices: () -> Unit,
    onManageClasses: () -> Unit,
    onFeePreferences: () -> Unit,
    onBankAccounts: () -> Unit,
    onOptionalServices: () -> Unit,
    onChargeItems: () -> Unit,
    // Optional; each defaults to a no-op.
    onCollect: () -> Unit = {},
    onDayBook: () -> Unit = {},
    onCallList: () -> Unit = {},
) {
    // Returning here skips every injection and produceState below, so users without fee rights
    // cause no summary or organization requests.
    if (!canConfigureFees) {
        // Without fee rights the page is just the student list.
        Column(Modifier.fillMaxSize()) {
            SectionPageHeader("Fees")
            StudentListScreen(
                wide = wide,
                canManage = true,
                onAddStudent = onAddStudent,
                onStudentClick = onStudentClick,
            )
        }
        return
    }

    val dashboardRepository = koinInject<DashboardRepository>()
    val campusRepository = koinInject<CampusRepository>()
    val authRepository = koinInject<AuthRepository>()
    val organizationRepository = koinInject<OrganizationRepository>()

    // The counter is a key of both produceState calls below. Each refresh request moves it, for
    // example from 0 to 1, which cancels any running load and starts both loaders again.
    var reload by remember { mutableIntStateOf(0) }
    RefreshOnRequest { reload++ }

    // Only super admins scope the summary to the active campus.
    val summary by produceState<DashboardSummary?>(initialValue = null, reload) {
        // A null user, like a user who is not a super admin, gives a null campusId, so the summary
        // request is not limited to one campus.
        val user = authRepository.currentUser()
        val campusId = if (user != null && user.isSuperAdmin) campusRepository.activeCampusId() else null
        val result = dashboardRepository.summary(campusId)
        // Any non-Success result stores null, which is also the not-loaded signal. During a reload
        // the previous summary stays shown until this line runs, and a failed reload puts the card
        // back into its shimmer.
        value = (result as? AppResult.Success)?.data
    }

    // Only fetched for users who may manage the organization; feeds the fee settings links.
    val organization by produceState<Organization?>(initialValue = null, canManageOrganization, reload) {
        // When the flag is false nothing is assigned, so an organization that was never fetched
        // stays null; feeSettingsLinks also receives the flag itself.
        if (canManageOrganization) {
            val result = organizationRepository.get()
            value = (result as? AppResult.Success)?.data
        }
    }

    // Only the summary decides loading; the organization fetch never holds back the takings card.
    val loaded = summary != null

    // onDayBook and onCallList default to no-ops, so these rows do nothing on click unless the
    // caller supplies handlers.
    val everyDay = listOf(
        AppNavItem(
            icon = Icons.AutoMirrored.Outlined.ReceiptLong,
            tint = tealTint(),
            title = "Collections",
            subtitle = "The day book and who took the money",
            onClick = onDayBook,
        ),
        AppNavItem(
            icon = Icons.Outlined.Print,
            tint = navyTint(),
            title = "Invoices",
            subtitle = "Find, review and print bills",
            onClick = onInvoices,
        ),
        AppNavItem(
            icon = Icons.Outlined.PhoneInTalk,
            tint = amberTint(),
            title = "Call list",
            subtitle = "Families who've paid nothing this month",
            onClick = onCallList,
        ),
    )

    // The four fixed setup links always come first, and the settings links follow in the order
    // feeSettingsLinks returns them, all with the navy tint. The mapping passes icon, tint, title,
    // subtitle and onClick by position, so it depends on AppNavItem's parameter order.
    val setup = buildList {
        add(
            AppNavItem(
                icon = Icons.Outlined.GridOn,
                tint = navyTint(),
                title = "Fee plan",
                subtitle = "Every class's fees for the year, one grid",
                onClick = onFeePlan,
            ),
        )
        add(
            AppNavItem(
                icon = Icons.Outlined.Campaign,
                tint = plumTint(),
                title = "Publish bills",
                subtitle = "Bill the whole school for a month",
                onClick = onPublishInvoices,
            ),
        )
        add(
            AppNavItem(
                icon = Icons.AutoMirrored.Outlined.MenuBook,
                tint = navyTint(),
                title = "Fee structures",
                subtitle = "Fee heads class by class",
                onClick = onManageClasses,
            ),
        )
        add(
            AppNavItem(
                icon = Icons.Outlined.Sell,
                tint = plumTint(),
                title = "Charge items",
                subtitle = "Uniform, books, ID card at the counter",
                onClick = onChargeItems,
            ),
        )
        // Preferences, bank accounts and optional services, as the user's rights allow.
        addAll(feeSettingsLinks(organization, canManageOrganization, canConfigureFees, onFeePreferences, onBankAccounts, onOptionalServices)
            .map { st -> AppNavItem(st.icon, navyTint(), st.title, st.subtitle, st.onClick) })
    }

    // The summary, loaded flag and link lists reach the layout as plain values, and it takes no
    // repositories, so all loading stays in FeesHomeScreen.
    FeesHubContent(summary, loaded, onCollect, everyDay, setup)
}

/**
 * These tint helpers are composable so they can read MaterialTheme, which means they can only be
 * called from composable code such as the list builders above.
 */
@Composable
private fun tealTint(): ColorFamily = MaterialTheme.extendedColors.tints.teal

@Composable
private fun navyTint(): ColorFamily = MaterialTheme.extendedColors.tints.navy

@Composable
private fun amberTint(): ColorFamily = MaterialTheme.extendedColors.tints.amber

@Composable
private fun plumTint(): ColorFamily = MaterialTheme.extendedColors.tints.plum

@Composable
fun FeesHubContent(
    summary: DashboardSummary?,
    loaded: Boolean,
    onCollect: () -> Unit,
    everyDay: List<AppNavItem>,
    setup: List<AppNavItem>,
) {
    // Scrolling is applied before padding, so the 32dp bottom space sits at the end of the
    // scrolled content rather than outside the scroll area, and the header scrolls with the rest.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 32.dp)
    ) {
        // Collect is the only header action and the only one marked primary.
        SectionPageHeader(
            title = "Fees",
            actions = listOf(
                AppPageAction(
                    label = "Collect",
                    icon = Icons.Outlined.Payments,
                    onClick = onCollect,
                    primary = true,
                ),
            ),
        )

        SectionBody(maxWidth = 840.dp) {
            TakingsCard(summary = summary, loaded = loaded)

            AppNavGroup("Every day", everyDay)
            AppNavGroup("Setup", setup)
        }
    }
}

@Composable
private fun TakingsCard(summary: DashboardSummary?, loaded: Boolean) {
    val scheme = MaterialTheme.colorScheme
    // The amber tint colours the dues line, through its onColorContainer colour.
    val amber = MaterialTheme.extendedColors.tints.amber

    AppFlatCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Names the collected year when the summary has one.
            val label = summary?.collectedYear
                ?.takeIf { it.isNotBlank() }
                ?.let { "Collected in $it" }
                ?: "Collected this year"
            AppCardHeading(label)

            // From FeesHomeScreen, loaded always equals summary != null, so the null-safe reads in
            // the else branch only matter for other callers of FeesHubContent.
            if (!loaded) {
                // Placeholder until the summary arrives.
                AppShimmerHost {
                    // The two placeholder bars stand in for the amount line and the dues line
                    // shown once loading ends.
                    Box(Modifier.size(width = 110.dp, height = 28.dp))
                    Box(Modifier.size(width = 170.dp, height = 12.dp))
                }
            } else {
                // A loaded summary with no collected amount shows an em dash instead of a
                // formatted figure.
                Text(
                    text = summary?.collected?.let { formatInrFull(it) } ?: "—",
                    color = scheme.onSurface,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.ExtraBold,
                )
                // Only shown when something is still due.
                val dues = summary?.dues
                    ?.takeIf { (it.toDoubleOrNull() ?: 0.0) > 0.0 }
                // Dues is text and is parsed only for this check. "1500" parses to 1500.0 and is
                // kept. "0", a negative amount or text that fails to parse (treated as 0.0) gives
                // null and hides the line. The kept string itself goes to formatInrFull.
                if (dues != null) {
                    // A non-null dues value could only come from a non-null summary, so the safe
                    // call below always reaches it. A defaulter count of 0 or null drops the tail, so dues
                    // "1500" with 12 defaulters reads as the formatted amount followed by "still
                    // due from 12 students", and with 0 defaulters just "still due".
                    val defaulters = summary?.defaulters?.takeIf { it > 0 }
                    val tail = defaulters?.let { " from $it students" } ?: ""
                    Text(
                        text = "${formatInrFull(dues)} still due$tail",
                        color = amber.onColorContainer,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

        }
    }
}

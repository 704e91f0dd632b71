package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.stacksProfileHeader
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.feature.students.detail.DETAIL_TWO_PANE_MIN_WIDTH
import online.renlenex.app.feature.students.detail.DetailRows
import online.renlenex.app.feature.students.detail.DetailSection
import online.renlenex.app.feature.students.detail.DetailTabs
import online.renlenex.app.feature.students.detail.HeroLayout
import online.renlenex.app.feature.students.detail.profileView
import online.renlenex.app.generated.resources.*
import org.jetbrains.compose.resources.stringResource

// Staff (employees) profile detail.

@Composable
private fun StaffBody(
    state: StaffDetailState,
    teacher: EmployeeDetail,
    tabs: List<String>,
    onIntent: (StaffDetailIntent) -> Unit,
    onEdit: () -> Unit,
    onIssueCertificate: () -> Unit,
    onTimetable: (EmployeeDetail) -> Unit,
    onArrangeCover: (EmployeeDetail) -> Unit,
    onUserIntent: (UsersIntent) -> Unit,
    paySection: @Composable () -> Unit,
    librarySection: @Composable () -> Unit,
    initialTab: Int
) {
    val profile = teacher.profileView()
    // remember has no key, so a later change to initialTab does not move the selection; only a tab
    // tap does. The state lives outside BoxWithConstraints, so crossing the two-pane width keeps
    // the selected tab.
    var tabIndex by remember { mutableStateOf(initialTab) }

    // Both layouts call this one lambda, so each width shows the same content for a given
    // tabIndex.
    val tabContent: @Composable () -> Unit = {
        when (tabIndex) {
            0 -> {
                if (profile.personalRows.isNotEmpty()) {
                    DetailSection(stringResource(Res.string.detail_personalSection)) {
                        DetailRows(profile.personalRows)
                    }
                }
                if (profile.conductRows.isNotEmpty()) {
                    DetailSection(stringResource(Res.string.detail_conductSection)) {
                        DetailRows(profile.conductRows)
                        // The conduct text appears only when there are conduct rows; text alone
                        // shows no section.
                        if (profile.conductText.isNotBlank()) {
                            Spacer(Modifier.height(8.dp))
                            Text(
                                profile.conductText,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }
            }
            1 -> {
                // An empty result hides the whole employment section, leaving the tab blank.
                val rows = employmentRows(profile.contactRows)
                if (rows.isNotEmpty()) {
                    DetailSection(stringResource(Res.string.staff_employmentSection)) {
                        DetailRows(rows)
                    }
                }
            }
            else -> {
                if (profile.contactRows.isNotEmpty()) {
                    DetailSection(stringResource(Res.string.detail_contactSection)) {
                        DetailRows(profile.contactRows)
                        // The address text sits inside the contact section, so it is hidden when
                        // contactRows is empty, even if the address is not blank.
                        if (profile.addressText.isNotBlank()) {
                            Spacer(Modifier.height(8.dp))
                            Text(
                                profile.addressText,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }
            }
        }
    }

    // Only horizontal and top insets apply here; each scrolling column adds the bottom inset
    // itself.
    Column(
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(
                WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)
            )
    ) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            if (maxWidth >= DETAIL_TWO_PANE_MIN_WIDTH) {
                // Wide: hero card on the left, tabs and the selected tab on the right.
                Row(
                    Modifier.fillMaxSize().padding(horizontal = 28.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The hero and the tabs each have their own scroll state, so they scroll
                    // independently.
                    Column(
                        Modifier
                            .width(340.dp)
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = 20.dp, top = 4.dp)
                            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                    ) {
                        StaffHero(state, teacher, onUserIntent, HeroLayout.Column)
                    }
                    Column(
                        Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = 20.dp, top = 4.dp)
                            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                    ) {
                        DetailTabs(tabs, tabIndex) { tabIndex = it }
                        Spacer(Modifier.height(14.dp))
                        tabContent()
                    }
                }
            } else {
                val stacked = stacksProfileHeader(maxWidth)
                // A stacked header gets the narrower 16dp gutter to leave room for content.
                val gutter = if (stacked) 16.dp else 28.dp
                // In a single pane, the hero scrolls away together with the tabs.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(start = gutter, top = 4.dp, end = gutter, bottom = 20.dp)
                        .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                ) {
                    StaffHero(
                        state, teacher, onUserIntent,
                        if (stacked) HeroLayout.Stacked else HeroLayout.Row
                    )
                    Spacer(Modifier.height(14.dp))
                    DetailTabs(tabs, tabIndex) { tabIndex = it }
                    Spacer(Modifier.height(14.dp))
                    tabContent()
                }
            }
        }
    }
}

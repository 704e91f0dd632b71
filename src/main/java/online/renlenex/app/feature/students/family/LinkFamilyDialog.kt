/*
 * Lets a user search existing guardians and link one to a student, inside a responsive sheet or
 * dialog. LinkFamilyDialog gets a view model keyed by the student id, collects its state, listens
 * for its one-shot effects, and passes the state and the view model's intent handler to
 * LinkFamilyContent. The content turns keystrokes into SearchChanged intents and row taps into
 * LinkGuardian intents. When a Linked effect arrives, the dialog calls onLinked and then onClose.
 */
package online.renlenex.app.feature.students.family

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import online.renlenex.app.domain.model.GuardianSearchResult
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppSheetOrDialog
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.SquareIconButton
import online.renlenex.app.ui.component.appLinkColor
import online.renlenex.app.ui.component.dismissKeyboardOnTap

/**
 * Link-family picker: search an existing parent by name/phone and link them, so siblings share one
 * family. Shown as a responsive sheet/dialog via [AppSheetOrDialog]. On a successful link it calls
 * [onLinked] and closes.
 */
@Composable
fun LinkFamilyDialog(
    studentId: Long,
    onClose: () -> Unit,
    onLinked: () -> Unit,
    /** Optional student name; its first word is used in the subtitle copy. */
    studentName: String? = null,
    // The VM is created with the student id as its parameter.
    viewModel: LinkFamilyViewModel = koinViewModel { parametersOf(studentId) },
) {
    // Collected as Compose state, so each new state from the view model recomposes the content
    // below.
    val state by viewModel.state.collectAsState()

    // Keyed on Unit, so the collection starts once when the dialog enters composition, is not
    // restarted on recomposition, and is cancelled when the dialog leaves.
    LaunchedEffect(Unit) {
        viewModel.effects.collect {
            // Only Linked is acted on and any other effect is ignored. onLinked runs first, then
            // onClose dismisses the dialog.
            if (it is LinkFamilyEffect.Linked) {
                onLinked()
                onClose()
            }
        }
    }

    AppSheetOrDialog(onClose) {
        LinkFamilyContent(state = state, studentName = studentName, onClose = onClose, onIntent = viewModel::onIntent)
    }
}

/**
 * The presentational picker body. State-in / intent-out — no view model, so it can render in a
 * `@Preview` / UI test. [AppSheetOrDialog] wraps it with the chrome.
 */
@Composable
fun LinkFamilyContent(
    state: LinkFamilyState,
    studentName: String?,
    onClose: () -> Unit,
    onIntent: (LinkFamilyIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Keeps the text before the first space, so "Maria Lopez" gives "Maria". A name with no space
    // is kept whole. A null name leaves first null, and the subtitle then falls back to "this
    // student".
    val first = studentName?.substringBefore(' ')
    Column(
        modifier = Modifier.dismissKeyboardOnTap().padding(horizontal = 20.dp).padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Title, subtitle and close button.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The weight makes the title column take the width left over, which keeps the close
            // button pinned at the end of the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("Link to a family", color = scheme.onSurface, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
                Text(
                    text = "Find the parent ${first ?: "this student"} shares with a brother or sister",
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            SquareIconButton(Icons.Outlined.Close, "Close", onClose)
        }

        // The error banner appears only while errorMessage is non-null.
        state.errorMessage?.let { AppBanner(it, AppBannerType.Error) }

        // Search.
        AppSearchField(
            value = state.search,
            onValueChange = { onIntent(LinkFamilyIntent.SearchChanged(it)) },
            placeholder = "Parent's name or phone",
        )

        // Results.
        Column(modifier = Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState())) {
            // Branch order matters. The shimmer wins while searching. Next, a trimmed query under
            // 2 characters shows the hint even if results still holds earlier entries; for
            // example, " a " trims to "a", length 1. Only after that is an empty list told apart
            // from real results.
            when {
                state.isSearching -> AppRowsShimmer(3)
                state.search.trim().length < 2 -> Hint("Type at least 2 letters to search.")
                state.results.isEmpty() -> Hint("No parent matches “${state.search.trim()}”.")
                else -> state.results.forEachIndexed { i, guardian ->
                    AppGroupedRow(
                        i,
                        state.results.size,
                        if (state.linkingId == null) {
                            { onIntent(LinkFamilyIntent.LinkGuardian(guardian.id)) }
                        } else {
                            // While any link is in progress, every row gets a null click handler,
                            // so no second LinkGuardian can be sent until linkingId clears.
                            null
                        },
                    ) {
                        // Only the row whose id equals linkingId shows the spinner; the other rows
                        // keep their Link label but are not clickable.
                        ResultRowContent(guardian, linking = state.linkingId == guardian.id)
                    }
                }
            }
        }

        // The footer is always shown, whatever the search state.
        Text(
            text = "Linked children share one family record: one handover can pay for both, on one receipt.",
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Declared on RowScope so weight can be used inside AppGroupedRow's row: avatar, then a flexible
 * name-and-details column, then a trailing Link label or spinner.
 */
@Composable
private fun RowScope.ResultRowContent(guardian: GuardianSearchResult, linking: Boolean) {
    val scheme = MaterialTheme.colorScheme
    // Avatar.
    PersonAvatar(guardian.name, null, size = 40.dp)
    Column(modifier = Modifier.weight(1f)) {
        Text(guardian.name, color = scheme.onSurface, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold)
        // childCount is a Long, hence the comparison with 1L. A count of 1 gives "1 child", while
        // 0 or 3 give "0 children" or "3 children".
        val children = "${guardian.childCount} ${if (guardian.childCount == 1L) "child" else "children"}"
        // A null phone becomes "No phone", giving for example "No phone · 2 children".
        Text(
            text = listOf(guardian.phone ?: "No phone", children).joinToString(" · "),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // A small spinner replaces the Link label while this row's link is running.
    if (linking) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
    } else {
        Text("Link", color = appLinkColor(), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Plain secondary-colour message that fills the results area when there is nothing to list.
 */
@Composable
private fun Hint(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

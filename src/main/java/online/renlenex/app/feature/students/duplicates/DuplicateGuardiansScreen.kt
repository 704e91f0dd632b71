/*
 * Renders a screen for reviewing pairs of guardian records that look like duplicates and deciding
 * whether to merge each pair. DuplicateGuardiansScreen collects the view model's state and passes
 * it to DuplicateGuardiansContent. That function builds a scaffold whose body, Padded, measures
 * the available width and fills a lazy list through DuplicateGuardiansListContent. Every user
 * action travels upward as a DuplicateGuardiansIntent through a single onIntent callback, and the
 * composables redraw only from the state that comes back. A non-null state.confirming both opens
 * MergeConfirmDialog and, together with mergingWinnerId, disables every card action. The sample
 * pairs near the end supply fixed data with one HIGH and one MEDIUM pair.
 */
package online.renlenex.app.feature.students.duplicates

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.CallMerge
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material.icons.outlined.SwapVert
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import online.renlenex.app.domain.model.DuplicateConfidence
import online.renlenex.app.domain.model.DuplicateGuardianPair
import online.renlenex.app.domain.model.DuplicateGuardianSide
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.TextButtonV2
import online.renlenex.app.ui.component.appLinkColor
import org.koin.compose.viewmodel.koinViewModel

/**
 * Lists likely-duplicate guardian pairs and lets the caretaker merge one into the other. Nothing merges
 * without an explicit tap; a staged pair is confirmed through [MergeConfirmDialog].
 */
@Composable
fun DuplicateGuardiansScreen(
    onBack: () -> Unit,
    viewModel: DuplicateGuardiansViewModel = koinViewModel()
) {
    // collectAsState recomposes this screen on every new state the view model emits, so the
    // content below never reads the flow itself.
    val state by viewModel.state.collectAsState()
    // Passing the method reference keeps the content layer independent of the view model, so it
    // can be driven by any state and callback, such as sampleDuplicatesState.
    DuplicateGuardiansContent(state = state, onIntent = viewModel::onIntent, onBack = onBack)
}

/**
 * Top-level layout: the app bar and list inside a scaffold, with the confirm dialog drawn on top
 * whenever a pair is staged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DuplicateGuardiansContent(
    state: DuplicateGuardiansState,
    onIntent: (DuplicateGuardiansIntent) -> Unit,
    onBack: () -> Unit
) {
    // The back arrow calls onBack directly rather than sending an intent, so leaving the screen
    // never passes through the view model.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Merge duplicate guardians") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The content description gives the icon-only button an accessible name
                        // for screen readers.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
        // Only horizontal insets; the top bar handles the rest.
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets.only(WindowInsetsSides.Horizontal)
    ) { padding ->
        Padded(state, onIntent, padding)
    }
    // The dialog sits outside the scaffold content, so it appears whenever confirming is non-null,
    // whatever the list is showing.
    state.confirming?.let {
        MergeConfirmDialog(pair = it, onIntent = onIntent)
    }
}

/**
 * Summary card above the list, pluralised by count: 1 gives "1 parent appears twice" and 3 gives
 * "3 parents appear twice".
 */
@Composable
private fun IntroNote(count: Int) {
  AppFlatCard {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
    ) {
      // The count comes from state.pairs.size, which the caller passes in, so it reflects every
      // loaded pair and not only those matching the search.
      Text(
          if (count == 1) "1 parent appears twice" else "$count parents appear twice",
          style = MaterialTheme.typography.titleSmall,
          fontWeight = FontWeight.ExtraBold,
          color = MaterialTheme.colorScheme.onSurface,
      )
      Text(
          "Merging puts all their children on one record. Payments, receipts and messages move with them.",
          style = MaterialTheme.typography.bodySmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }
  }
}

/**
 * Wraps one pair in a full-width flat card; busy is passed down so all of the card's controls lock
 * together.
 */
@Composable
private fun PairCard(
    pair: DuplicateGuardianPair,
    wide: Boolean,
    busy: Boolean,
    onIntent: (DuplicateGuardiansIntent) -> Unit
) {
    // fillMaxWidth makes every card span the list's width, which the list caps at 900dp.
    AppFlatCard(modifier = Modifier.fillMaxWidth()) {
        PairCardContent(pair, wide, onIntent, busy)
    }
}

/**
 * Confirms the staged merge: who moves onto the kept record, how many children it then has, and
 * whether a parent-app sign-in stops working.
 */
@Composable
private fun MergeConfirmDialog(pair: DuplicateGuardianPair, onIntent: (DuplicateGuardiansIntent) -> Unit) {
    // Children already on the kept record are left out by plain string equality. For example, with
    // winner [Nikhil] and loser [Ojas], moving is [Ojas]; if the loser also listed "Nikhil", that
    // name would not be counted twice.
    val moving = pair.loser.students.filter { it !in pair.winner.students }
    // Dismissing by tapping outside sends the same MergeDismissed intent as the Cancel button, so
    // both ways of closing reach one code path.
    AlertDialogV2(
        onDismissRequest = { onIntent(DuplicateGuardiansIntent.MergeDismissed) },
        confirmButton = { DuplicateGuardiansText.dialogConfirm(onIntent) },
        dismissButton = { DuplicateGuardiansText.dialogDismiss(onIntent) },
        title = { DuplicateGuardiansText.dialogTitle(pair) },
        text = { DuplicateGuardiansText.dialogText(pair, moving, pair.winner.students.size + moving.size) },
    )
}

/** The list: loading, an error, the empty note, or the intro, the search and the visible pairs. */
private fun DuplicateGuardiansListContent(
    state: DuplicateGuardiansState,
    onIntent: (DuplicateGuardiansIntent) -> Unit,
    wide: Boolean,
    list: LazyListScope,
) = with(list) {
    // While a pair is staged or merging, every action is disabled.
    val busy = state.confirming != null || state.mergingWinnerId != null
    // Copied into a local so the null check in the when branch smart-casts it for AppBanner.
    val error = state.errorMessage
    // Branch order sets priority: loading beats an error, an error beats the empty note, and only
    // the last branch shows the search and the cards.
    when {
        // The loading item is only a key and a fixed piece of content, so it needs no state or
        // callbacks.
        state.isLoading -> item(key = "loading", content = ComposableSingletonsDuplicateGuardiansScreen.loadingItem)
        // A stable "error" key keeps this item's identity across recompositions while the message
        // text changes.
        error != null -> item(key = "error") {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                AppBanner(error, AppBannerType.Error)
                // Retry sends Load, and the view model's reply decides which branch shows next.
                AppOutlinedPill(text = "Retry", onClick = { onIntent(DuplicateGuardiansIntent.Load) })
            }
        }
        // isEmpty is only consulted once loading has finished without an error.
        state.isEmpty -> item(key = "empty", content = ComposableSingletonsDuplicateGuardiansScreen.emptyItem)
        else -> {
            // The success banner appears only in the populated branch, above the intro; its
            // dismiss sends ResultDismissed.
            state.resultMessage?.let { message ->
                item(key = "result") {
                    AppBanner(message, AppBannerType.Success, onDismiss = { onIntent(DuplicateGuardiansIntent.ResultDismissed) })
                }
            }
            // Each fixed item has a distinct string key so the lazy list keeps their identity
            // separate from the pair items.
            item(key = "intro") { IntroNote(count = state.pairs.size) }
            item(key = "search") {
                // Every keystroke sends QueryChanged, and the field shows state.query back, so the
                // view model owns the text.
                AppSearchField(state.query, { onIntent(DuplicateGuardiansIntent.QueryChanged(it)) }, placeholder = "Parent or child name")
            }
            // The no-match panel is added between the search field and the pair items, and only
            // when hasNoMatches is set.
            if (state.hasNoMatches) {
                // Clearing sends an empty query, which the same QueryChanged path handles like any
                // other edit.
                item(key = "no-match") { NoMatchPanel(state.query) { onIntent(DuplicateGuardiansIntent.QueryChanged("")) } }
            }
            // Items are keyed by the pair's key as a string, so a card keeps its identity when
            // filtering or merging removes other cards.
            items(state.visiblePairs, key = { it.key.toString() }) { pair -> PairCard(pair = pair, wide = wide, busy = busy, onIntent = onIntent) }
        }
    }
}

// ── Previews ─────────────────────────────────────────────────────────────────

internal val highPair = DuplicateGuardianPair(
    side(1, "Rajesh Kumar", "90000 00000", listOf("Nikhil"), true, true),
    side(2, "Rajesh Kumar", "90000 00000", listOf("Ojas")),
    DuplicateConfidence.HIGH,
    "Same name and phone number"
)

/**
 * Second sample pair: neither side has a phone, and the winner has two children, so the no-phone
 * placeholder and a multi-child line both appear.
 */
private val mediumPair = DuplicateGuardianPair(
    side(3, "Anil Verma", null, listOf("Sameer", "Riya")),
    side(4, "Anil Verma", null, listOf("Kabir")),
    DuplicateConfidence.MEDIUM,
    "Same name; children share a phone number"
)

/**
 * The same id fills both leading fields of DuplicateGuardianSide, and login and device default to
 * false unless given.
 */
private fun side(id: Long, name: String, phone: String?, students: List<String>, hasLogin: Boolean = false, hasDevice: Boolean = false) =
    DuplicateGuardianSide(id, id, name, phone, students, hasLogin, hasDevice)

/**
 * Sample state with loading finished and two pairs, so it reaches the populated branch of the
 * list.
 */
internal val sampleDuplicatesState = DuplicateGuardiansState(
    isLoading = false,
    pairs = listOf(highPair, mediumPair)
)

// Scaffold content of DuplicateGuardiansContent: a centered list bounded to 900dp.
@Composable
private fun Padded(
    state: DuplicateGuardiansState,
    onIntent: (DuplicateGuardiansIntent) -> Unit,
    padding: PaddingValues,
) {
  // BoxWithConstraints exposes maxWidth after the scaffold padding, and that width picks the
  // layout. TopCenter keeps the capped list centred on wide screens.
  BoxWithConstraints(
      modifier = Modifier.fillMaxSize().padding(padding),
      contentAlignment = Alignment.TopCenter,
  ) {
    // Wide layout from 600dp up.
    val wide = maxWidth >= 600.dp
    // Wider screens get more horizontal breathing room: 28dp on each side instead of 16dp.
    val sidePadding = if (wide) 28.dp else 16.dp
    // widthIn(max = 900.dp) caps the list's width; beyond that the box centres it.
    LazyColumn(
        modifier = Modifier.widthIn(max = 900.dp).fillMaxSize(),
        contentPadding =
            PaddingValues(
                start = sidePadding,
                end = sidePadding,
                top = 4.dp,
                bottom = 24.dp + WindowInsets.safeDrawing.asPaddingValues().calculateBottomPadding(),
            ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      // Passing this LazyListScope lets a plain function add the items without itself being a
      // composable.
      DuplicateGuardiansListContent(state, onIntent, wide, this)
    }
  }
}

// Body of the duplicate pair card: the heading with its confidence tag, the two guardian
// sides (laid out side by side when wide, stacked otherwise), and the action row.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ColumnScope.PairCardContent(
    pair: DuplicateGuardianPair,
    wide: Boolean,
    onIntent: (DuplicateGuardiansIntent) -> Unit,
    busy: Boolean,
) {
    // Inner padding and 10dp spacing separate the heading, the sides and the actions inside the
    // card.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A blank evidence string, including one made only of spaces, falls back to "Possible
        // duplicate".
        val heading = pair.evidence.ifBlank { "Possible duplicate" }
        // When the inline layout fits, weight(1f) gives the heading all the width the chip leaves
        // over, so a long heading wraps instead of pushing the chip off the line.
        if (rowChipFitsInline()) {
            // Heading + confidence chip share the top line.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                AppCardHeading(heading, Modifier.weight(1f))
                ConfidenceTag(pair.confidence)
            }
        } else {
            // Stack the heading, chip below.
            AppCardHeading(heading)
            // In the stacked layout the chip sits on its own line under the heading.
            ConfidenceTag(pair.confidence)
        }

        // Wide cards set the two sides next to each other, and narrow ones stack them with the
        // kept record first.
        if (wide) {
            // IntrinsicSize.Min on the row, together with fillMaxHeight on each side, stretches
            // the shorter side to the taller one's height, so both bordered boxes line up.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // While busy the swap callback is null, and SideBlock turns that into a disabled
                // clickable.
                SideBlock(
                    side = pair.winner,
                    isWinner = true,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    onSwap = if (busy) null else ({ onIntent(DuplicateGuardiansIntent.SwapSides(pair)) }),
                )
                // The losing side never swaps; only the kept side offers the action.
                SideBlock(
                    side = pair.loser,
                    isWinner = false,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    onSwap = null,
                )
            }
        } else {
            // Same wiring as the wide layout, with each side taking the full width.
            SideBlock(
                side = pair.winner,
                isWinner = true,
                modifier = Modifier.fillMaxWidth(),
                onSwap = if (busy) null else ({ onIntent(DuplicateGuardiansIntent.SwapSides(pair)) }),
            )
            SideBlock(
                side = pair.loser,
                isWinner = false,
                modifier = Modifier.fillMaxWidth(),
                onSwap = null,
            )
        }

        // FlowRow wraps the two action buttons onto a second line when the card is too narrow for
        // both.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The actions are extension functions on FlowRowScope, so they can only be placed
            // inside a flow row like this one.
            PairCardActions(onIntent = onIntent, pair = pair, busy = busy)
        }
    }
}

@Composable
private fun FlowRowScope.PairCardActions(
    onIntent: (DuplicateGuardiansIntent) -> Unit,
    pair: DuplicateGuardianPair,
    busy: Boolean,
) {
  // Merge only stages the pair with MergeRequested; the merge itself waits for the dialog's
  // confirm.
  AppButton(
      text = "Merge",
      onClick = { onIntent(DuplicateGuardiansIntent.MergeRequested(pair)) },
      enabled = !busy,
      iconStart = Icons.AutoMirrored.Outlined.CallMerge,
      fullWidth = false,
  )
  // Both buttons share the busy flag, so neither can fire while another pair is staged or merging.
  AppOutlinedPill(
      "Not the same",
      null,
      enabled = !busy,
      onClick = { onIntent(DuplicateGuardiansIntent.NotDuplicate(pair)) },
  )
}

// One side of a duplicate guardian pair: the keep/merge badge (with a swap action on the winner),
// the name, the contact line and the app status tag.
@Composable
private fun SideBlock(
    side: DuplicateGuardianSide,
    isWinner: Boolean,
    modifier: Modifier,
    onSwap: (() -> Unit)? = null,
) {
    // The scheme and tints are read once and reused for the border, text colours and tags below.
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints

    // The clip is applied before the border and padding so the border follows the 14dp rounded
    // shape and the content sits inside it.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, scheme.surfaceVariant, RoundedCornerShape(14.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The label takes the remaining width via weight(1f), pushing the swap control to the far
        // end.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Teal marks the record being kept and amber the one being merged away.
            Text(
                text = if (isWinner) "KEEP THIS ONE" else "MERGE INTO IT",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.6.sp),
                fontWeight = FontWeight.ExtraBold,
                color = if (isWinner) tints.teal.onColorContainer else tints.amber.onColorContainer,
            )
            // Only the winner side offers the swap action.
            if (isWinner) {
                // The clickable carries a button role and a descriptive click label, which screen
                // readers announce in place of the bare "Swap" text.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(
                            enabled = onSwap != null,
                            role = Role.Button,
                            onClickLabel = "Keep the other record instead",
                            onClick = { onSwap?.invoke() },
                        )
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The icon has no content description because the adjacent "Swap" text and
                    // click label already name the action.
                    Icon(
                        imageVector = Icons.Outlined.SwapVert,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = appLinkColor(),
                    )
                    Text(
                        text = "Swap",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.ExtraBold,
                        color = appLinkColor(),
                    )
                }
            }
        }

        // Names are shown after personCase, so "RAJESH kumar" appears as "Rajesh Kumar".
        Text(
            text = side.name.personCase(),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            color = scheme.onSurface,
        )

        // Phone (or a placeholder when missing) and the children's names.
        Text(
            text = listOf(side.phone ?: "No phone on record", side.students.childrenLine())
                .joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )

        // The tag depends on two flags: login and device gives "Uses the app", login without a
        // device gives the grey tag, and no login shows no tag at all.
        if (side.hasLogin) {
            if (side.hasDevice) {
                AppTag(
                    text = "Uses the app",
                    containerColor = tints.teal.colorContainer,
                    contentColor = tints.teal.onColorContainer,
                )
            } else {
                AppGreyTag("Signed up, app not installed")
            }
        }
    }
}

/**
 * Maps confidence to a chip: HIGH uses the amber tint, MEDIUM a neutral grey, and both show the
 * enum's own label.
 */
@Composable
private fun ConfidenceTag(confidence: DuplicateConfidence) {
    when (confidence) {
        DuplicateConfidence.HIGH -> {
            val warning = MaterialTheme.extendedColors.tints.amber
            AppTag(confidence.label, warning.colorContainer, warning.onColorContainer)
        }
        DuplicateConfidence.MEDIUM -> AppGreyTag(confidence.label)
    }
}

@Composable
private fun NoMatchPanel(
    query: String,
    onClear: () -> Unit
) {
    // Centres the notice and its clear button, with 12dp between them.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The query is trimmed before display, so "  Ojas " reads as “Ojas”.
        AppNoticePanel(
            title = "No match",
            body = "No parent or child matches “${query.trim()}”.",
            icon = androidx.compose.material.icons.Icons.Outlined.SearchOff
        )
        // onClear is supplied by the list, which sends an empty QueryChanged.
        AppOutlinedPill(text = "Clear search", onClick = onClear)
    }
}

// Pieces of the merge confirmation dialog: its buttons, title and body text.
private object DuplicateGuardiansText {
    /**
     * Confirm sends MergeConfirmed without the pair; the staged pair is already held in
     * state.confirming.
     */
    @Composable
    fun dialogConfirm(onIntent: (DuplicateGuardiansIntent) -> Unit) {
        TextButtonV2(onClick = { onIntent(DuplicateGuardiansIntent.MergeConfirmed) }, text = {
            Text("Merge")
        })
    }

    /**
     * Cancel sends the same MergeDismissed intent as tapping outside the dialog.
     */
    @Composable
    fun dialogDismiss(onIntent: (DuplicateGuardiansIntent) -> Unit) {
        TextButtonV2(onClick = { onIntent(DuplicateGuardiansIntent.MergeDismissed) }, text = {
            Text("Cancel")
        })
    }

    /**
     * The title names the kept record, put through personCase.
     */
    @Composable
    fun dialogTitle(pair: DuplicateGuardianPair) {
        val name = pair.winner.name.personCase()
        Text("Merge into $name?")
    }

    /**
     * Builds the dialog body from the children moving over and the count after the merge.
     */
    @Composable
    fun dialogText(
        pair: DuplicateGuardianPair,
        movingChildren: List<String>,
        finalChildCount: Int,
    ) {
        // 10dp spacing separates the summary, the optional sign-in banner and the closing note.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // With no children to move, only the retirement line is shown. Otherwise, for example,
            // [Ojas] with a final count of 2 reads "Ojas moves onto this parent, who will then
            // have 2 children."
            val moving =
                if (movingChildren.isEmpty()) {
                    "The duplicate record will be retired."
                } else {
                    // Moving names are joined as given, without personCase.
                    val names = movingChildren.joinToString(", ")
                    // The verb agrees with the number of moving children: one child "moves", two
                    // or more "move".
                    val verb = if (movingChildren.size == 1) "moves" else "move"
                    val total = if (finalChildCount == 1) "1 child" else "$finalChildCount children"
                    "$names $verb onto this parent, who will then have $total."
                }
            Text(text = moving, style = MaterialTheme.typography.bodyMedium)

            // The sign-in warning banner appears only when the pair's revokesALogin is true.
            if (pair.revokesALogin) {
                val both = "Both records are signed in to the parent app. The other " +
                    "sign-in will be revoked and that phone will need a new setup code."
                AppBanner(type = AppBannerType.Error, title = "One sign-in will stop working", message = both)
            }

            // Shown in every case, so the dialog always states that the merge cannot be reversed.
            Text(
                text = "Payments, receipts, documents and message history move with them. " +
                    "This can't be undone.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Formats a children list for the contact line, for example ["SAMEER", "riya"] becomes "Sameer,
 * Riya".
 */
private fun List<String>.childrenLine(): String =
    joinToString(", ") { it.personCase() }

/** Caps each space-separated word: lower case, with the first letter upper case. */
private fun String.personCase(): String =
    split(" ").joinToString(" ") { word ->
        word.lowercase(Locale.ROOT).replaceFirstChar { it.uppercaseChar() }
    }

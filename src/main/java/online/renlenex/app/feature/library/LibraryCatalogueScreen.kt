/*
 * Shows the library catalogue: a searchable, filterable list of titles, the details and copies of
 * one selected title, a form for adding a new title, and a confirmation before a title is deleted.
 * The stateful entry point collects the view model's state and one-shot messages, then passes
 * everything to a stateless content tree. That tree picks its layout from the available width:
 * wide layouts show the selected title in a fixed side panel beside the list, and compact ones
 * show it in a bottom sheet. Every user action is sent back as a LibraryCatalogueIntent, and the
 * UI only redraws from the next state. The only UI-held state is each copy row's menu flag; the
 * add sheet and the delete dialog are drawn only while the state carries a draft or the
 * confirmDelete flag.
 */
package online.renlenex.app.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.collections.listOfNotNull
import online.renlenex.app.core.navigation.isWideContent
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.CopyStatus
import online.renlenex.app.domain.model.LibraryBook
import online.renlenex.app.domain.model.LibraryBookSummary
import online.renlenex.app.domain.model.LibraryCopy
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppChip
import online.renlenex.app.ui.component.AppChipTone
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppPanelCardV2
import online.renlenex.app.ui.component.SquareIconButton
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.StatusChipV2
import online.renlenex.app.ui.component.TextButtonV2
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun LibraryCatalogueScreen(
    onBack: () -> Unit,
    viewModel: LibraryCatalogueViewModel = koinViewModel(),
) {
    // Lifecycle-aware collection stops taking state updates while the screen is below the started
    // state and resumes with the latest value.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the same host, and any snackbar it is showing, survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // One-shot effects from the view model are shown as snackbars.
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so the next effect
        // is not handled until the current message is gone. LaunchedEffect(Unit) starts this
        // collection once for the screen's lifetime.
        viewModel.effects.collect { effect ->
            when (effect) {
                is LibraryCatalogueEffect.Message -> snackbarHostState.showSnackbar(effect.text)
            }
        }
    }
    // Passing viewModel::onIntent routes every callback below through one function, so the content
    // tree never touches the view model directly.
    LibraryCatalogueContent(
        state = state,
        snackbar = snackbarHostState,
        onBack = onBack,
        onIntent = viewModel::onIntent,
    )
}

@Composable
fun LibraryCatalogueContent(
    state: LibraryCatalogueState,
    onBack: () -> Unit,
    snackbar: SnackbarHostState,
    onIntent: (LibraryCatalogueIntent) -> Unit,
) {
    // BoxWithConstraints supplies maxWidth, which the body uses to choose between the side panel
    // and the bottom sheet.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        LibraryCatalogueContentBody(state = state, onIntent = onIntent, onBack = onBack, snackbar = snackbar)
    }

    // The sheet exists only while state.add is non-null, so opening and closing it is entirely
    // driven by state; the draft is re-read on every state change.
    state.add?.let { draft ->
        AddBookSheet(draft = draft, nextAccession = state.nextAccession, onIntent = onIntent)
    }

    // Tapping outside the dialog sends CancelDelete, the same as its cancel button. The title
    // falls back to an empty string when no book is loaded.
    if (state.confirmDelete) {
        AlertDialogV2(
            onDismissRequest = { onIntent(LibraryCatalogueIntent.CancelDelete) },
            confirmButton = { ConfirmDeleteButton(onIntent = onIntent) },
            dismissButton = { CancelDeleteButton(onIntent = onIntent) },
            title = { DeleteDialogTitle(title = state.book?.title.orEmpty()) },
            text = { Text("This cannot be undone.") },
        )
    }
}

@Composable
private fun BookRow(book: LibraryBookSummary, selected: Boolean, onClick: () -> Unit) {
  val colors = MaterialTheme.colorScheme
  // A transparent background (alpha 0) is used when the row is not selected, so only the selected
  // row gets a tint.
  Row(
    modifier =
      Modifier.fillMaxWidth()
        .background(if (selected) MaterialTheme.extendedColors.tints.navy.colorContainer else colors.background.copy(alpha = 0f))
        .clickable(onClick = onClick)
        .padding(horizontal = 16.dp, vertical = 12.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(10.dp),
  ) {
    Column(modifier = Modifier.weight(1f)) {
      Text(
        book.title,
        style = MaterialTheme.typography.bodyLarge,
        fontWeight = FontWeight.ExtraBold,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
      )
      // Missing parts are dropped before joining. For example, an author with no subject and shelf
      // "B2" gives "<author> · B2", and all three null gives "—".
      val sub =
        listOfNotNull(book.author, book.subject, book.shelf).joinToString(" · ").ifEmpty { "—" }
      Text(
        sub,
        style = MaterialTheme.typography.bodySmall,
        color = colors.onSurfaceVariant,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
      )
    }
    // Available copies out of total copies; a title with none available is tinted amber.
    Text(
      "${book.available} of ${book.copies}",
      fontWeight = FontWeight.SemiBold,
      style = MaterialTheme.typography.bodyMedium,
      color = if (book.available == 0) MaterialTheme.extendedColors.tints.amber.onColorContainer else colors.onSurface,
    )
    Icon(
      Icons.AutoMirrored.Outlined.KeyboardArrowRight,
      contentDescription = null,
      tint = colors.onSurfaceVariant,
    )
  }
}

@Composable
private fun BookSheet(state: LibraryCatalogueState, onIntent: (LibraryCatalogueIntent) -> Unit) {
  // skipPartiallyExpanded = true makes the sheet open straight to full height.
  val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
  ModalBottomSheetV2(
    onDismissRequest = { onIntent(LibraryCatalogueIntent.CloseBook) },
    sheetState = sheetState,
  ) {
    BookSheetContent(state, onIntent)
  }
}

// Details of the selected book with its copies and the add/delete actions;
// a shimmer placeholder while the book is not loaded yet.
@Composable
fun androidx.compose.foundation.layout.ColumnScope.BookPanel(
  state: LibraryCatalogueState,
  onIntent: (LibraryCatalogueIntent) -> Unit,
) {
  val book: LibraryBook? = state.book
  // This branch is hit when a title is selected but its details have not arrived yet; the rest of
  // the panel is skipped by returning early.
  if (book == null) {
    Box(Modifier.fillMaxWidth().padding(16.dp)) { AppRowsShimmer(count = 3) }
    return
  }
  val scheme = MaterialTheme.colorScheme

  Text(book.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
  // Null fields are left out, and ISBN and shelf get a prefix. For example, isbn "123" becomes
  // "ISBN 123".
  Text(
    listOfNotNull(
        book.author,
        book.publisher,
        book.isbn?.let { "ISBN $it" },
        book.subject,
        book.shelf?.let { "Shelf $it" },
      ).joinToString(" · "),
    style = MaterialTheme.typography.bodySmall,
    color = scheme.onSurfaceVariant,
  )
  Spacer(Modifier.height(12.dp))
  // The total is held.size, and any copies beyond it are reported as written off. For example, 5
  // copies, 4 held and 2 available gives "2 of 4 on the shelf · 1 written off"; when the two sizes
  // match, no suffix is added.
  Text(
    "${book.available} of ${book.held.size} on the shelf" +
      if (book.copies.size > book.held.size) {
        " · ${book.copies.size - book.held.size} written off"
      } else {
        ""
      },
    style = MaterialTheme.typography.labelLarge,
    fontWeight = FontWeight.SemiBold,
  )
  Spacer(Modifier.height(8.dp))
  AppPanelCardV2(Modifier.fillMaxWidth()) { BookPanelCopies(book, scheme, state, onIntent) }
  Spacer(Modifier.height(12.dp))

  // addCopies is the raw typed count while the add-copies input is open, and null when it is
  // closed.
  val adding = state.addCopies
  if (adding != null) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      // Every keystroke is sent unparsed as AddCopiesCount; the text is not checked or converted
      // here.
      AppTextField(
        value = adding,
        onValueChange = { value -> addCopiesIntent(onIntent, value) },
        modifier = Modifier.weight(1f),
        label = "How many copies",
        keyboardType = KeyboardType.Number,
      )
      // The button's spinner follows state.busy, the same flag that disables each copy's actions
      // menu.
      AppButton(
        text = "Add",
        onClick = { onIntent(LibraryCatalogueIntent.ConfirmAddCopies) },
        modifier = Modifier.padding(top = 26.dp),
        loading = state.busy,
        fullWidth = false,
      )
    }
    TextButtonV2(onClick = { onIntent(LibraryCatalogueIntent.CloseAddCopies) }) { Text("Cancel") }
  } else {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
      AppButton(
        text = "Add copies",
        onClick = { onIntent(LibraryCatalogueIntent.OpenAddCopies) },
        variant = AppButtonVariant.Secondary,
        fullWidth = false,
        compact = true,
      )
      Spacer(Modifier.weight(1f))
      // This only asks for confirmation. The delete itself is sent as ConfirmDelete from the
      // dialog in LibraryCatalogueContent.
      TextButtonV2(onClick = { onIntent(LibraryCatalogueIntent.AskDelete) }) { bookPanelDeleteContent(scheme, this) }
    }
  }
}

@Composable
private fun bookPanelDeleteContent(scheme: ColorScheme, scope: RowScope) {
  with(scope) {
    Text("Delete title", color = scheme.error)
  }
}

// A single copy row: its accession line, a summary of who holds it or how it was
// written off, a status chip and, for copies not on loan, a menu of actions.
@Composable
private fun CopyRow(
    copy: LibraryCopy,
    busy: Boolean,
    onIntent: (LibraryCatalogueIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val ext = MaterialTheme.extendedColors
    // Per-row open flag for the actions menu. It is passed to CopyMenuItems so each item can close
    // the menu.
    val menu = remember { mutableStateOf(false) }
    val loan = copy.loan

    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 14.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text("Acc. ${copy.accessionNo}", style = androidx.compose.material3.MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
            // An active loan takes precedence over a write-off. With neither, the line shows the
            // formatted price, or nothing at all if there is no price.
            val detail = when {
                loan != null -> listOfNotNull(
                    "With ${loan.borrower.name}", loan.borrower.detail, "due ${dayLabel(loan.dueOn)}",
                ).joinToString(" · ")
                // trim() drops the trailing space left when writtenOffOn is null, giving just
                // "Written off" before the reason.
                copy.status.writtenOff -> listOfNotNull("Written off ${copy.writtenOffOn?.let { isoToDisplayDate(it) } ?: ""}".trim(), copy.writeOffReason).joinToString(" · ")
                else -> copy.price?.let { formatInrFull(it) }
            }
            if (detail != null) Text(detail, style = androidx.compose.material3.MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
        }
        when {
            // The late-loan case is checked before the plain loan case, because both match a copy
            // that is on loan.
            loan != null && loan.isLate -> StatusChipV2(lateLabel(loan), ext.tints.amber.onColorContainer)
            loan != null -> StatusChipV2("On loan", scheme.primary)
            copy.status.writtenOff -> StatusChipV2(copy.status.label, scheme.outline)
            else -> StatusChipV2("On the shelf", ext.tints.teal.onColorContainer)
        }
        // Only copies with no loan get an actions menu. On-loan copies get a 12dp spacer in its
        // place, so their chips keep a margin from the edge.
        if (loan == null) {
            Box {
                // Disabled while busy, so no new write-off or restore can start before the
                // previous one finishes.
                IconButton(onClick = { menu.value = true }, enabled = !busy) { Icon(Icons.Filled.MoreVert, "Actions") }
                DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                    CopyMenuItems(copy, onIntent, menu)
                }
            }
        } else {
            Spacer(Modifier.width(12.dp))
        }
    }
}

@Composable
fun ColumnScope.AddBookForm(
    draft: AddBookDraft,
    nextAccession: Long?,
    onIntent: (LibraryCatalogueIntent) -> Unit,
) {
    // Applies block to the current draft and sends the result.
    fun edit(block: (AddBookDraft) -> AddBookDraft) {
        // Each edit copies the draft captured in this composition and sends the whole new draft.
        // Nothing is stored locally, so the text fields show whatever the next state holds.
        onIntent(LibraryCatalogueIntent.EditAdd(block(draft)))
    }

    Text("Add a title", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
    AppTextField(value = draft.title, onValueChange = { edit { d -> d.copy(title = it) } }, label = "Title")
    AppTextField(value = draft.author, onValueChange = { edit { d -> d.copy(author = it) } }, label = "Author (optional)")
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        AppTextField(value = draft.subject, onValueChange = { edit { d -> d.copy(subject = it) } }, label = "Subject (optional)", modifier = Modifier.weight(1f))
        AppTextField(value = draft.shelf, onValueChange = { edit { d -> d.copy(shelf = it) } }, label = "Shelf (optional)", modifier = Modifier.weight(1f))
    }
    AppTextField(value = draft.isbn, onValueChange = { edit { d -> d.copy(isbn = it) } }, label = "ISBN (optional)")
    // Copies stepper and price in one row.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text("Copies", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The minus button is disabled at 1, so the stepper never takes copies below 1.
                // The plus button has no upper bound.
                AppButton(text = "\u2212", onClick = { edit { it.copy(copies = it.copies - 1) } }, variant = AppButtonVariant.Secondary, enabled = draft.copies > 1, fullWidth = false, compact = true)
                Text(draft.copies.toString(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                AppButton(text = "+", onClick = { edit { it.copy(copies = it.copies + 1) } }, variant = AppButtonVariant.Secondary, fullWidth = false, compact = true)
            }
        }
        AppTextField(value = draft.price, onValueChange = { edit { d -> d.copy(price = it) } }, label = "Price each (optional)", modifier = Modifier.weight(1f), keyboardType = KeyboardType.Decimal)
    }
    if (nextAccession != null) {
        // Lists the accession numbers the new copies would take, starting at nextAccession. For
        // example, 101 with 3 copies shows "101, 102, 103", and 101 with 6 copies shows "101 to
        // 106".
        val numbers = (0 until draft.copies).map { nextAccession + it }
        val shown = if (numbers.size <= 4) numbers.joinToString() else "${numbers.first()} to ${numbers.last()}"
        Text(
            "These copies will be Acc. $shown. Write them on the stickers; any number already used is skipped.",
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(12.dp))
                .padding(12.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }
    // Any error recorded on the draft is shown just above the save button.
    draft.error?.let { AppBanner(message = it, type = AppBannerType.Error) }
    AppButton(
        text = "Add title and ${draft.copies} ${if (draft.copies == 1) "copy" else "copies"}",
        onClick = { onIntent(LibraryCatalogueIntent.SaveAdd) },
        loading = draft.saving,
    )
}

// Body of the catalogue screen: the search and filter header, the book list or its
// placeholders, and the side panel for a selected book on wide layouts.
@Composable
private fun LibraryCatalogueBody(
    state: LibraryCatalogueState,
    wide: Boolean,
    onIntent: (LibraryCatalogueIntent) -> Unit,
    padding: PaddingValues,
) {
    // The list column takes whatever width remains after the 420dp side panel, when that panel is
    // shown.
    Row(Modifier.fillMaxSize().padding(padding)) {
        // ── List side ───────────────────────────────────────────────────────
        Column(Modifier.weight(1f).fillMaxHeight()) {
            Column(
                Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AppSearchField(
                    value = state.query,
                    onValueChange = { searchQueryChanged(onIntent, it) },
                    placeholder = "Search title, author, acc. no., ISBN",
                )
                AppSegmentedControl(
                    options = listOf("All" to false, "On the shelf" to true),
                    selected = state.availableOnly,
                    onSelect = { availableOnlyChanged(onIntent, it) },
                )
            }
            when {
                // The cases are checked in order. Shimmer and error show only when there are no
                // books, so a refresh or error with results already loaded keeps the list visible.
                state.loading && state.books.isEmpty() ->
                    Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.TopStart) {
                        AppRowsShimmer(5)
                    }
                state.errorMessage != null && state.books.isEmpty() ->
                    Column(Modifier.padding(16.dp)) { AppBanner(state.errorMessage, AppBannerType.Error) }
                // A blank query means the register is empty. Otherwise the trimmed query is quoted
                // in the no-match message.
                state.books.isEmpty() -> Text(
                    text = if (state.query.isBlank()) "No books yet. Add a title to start the register."
                    else "Nothing matches “${state.query.trim()}”.",
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The list hands its LazyListScope to a plain function that adds one keyed
                    // item per book.
                    libraryCatalogueListContent(state, wide, onIntent, this)
                }
            }
        }

        // ── Side panel (wide) ───────────────────────────────────────────────
        if (wide && state.selectedId != null) {
            VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            Column(
                Modifier
                    .width(420.dp)
                    .fillMaxHeight()
                    .background(MaterialTheme.colorScheme.surface),
            ) {
                Row(
                    Modifier.fillMaxWidth().padding(start = 20.dp, end = 4.dp, top = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Spacer(Modifier.weight(1f))
                    IconButton(onClick = { onIntent(LibraryCatalogueIntent.CloseBook) }) {
                        Icon(Icons.Filled.Close, contentDescription = "Close")
                    }
                }
                // weight(1f) gives the scrolling details all the height below the close row.
                // Tapping inside this area dismisses the keyboard opened by the add-copies field.
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .dismissKeyboardOnTap()
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 20.dp),
                ) {
                    BookPanel(state, onIntent)
                }
            }
        }
    }
}

@Composable
private fun BoxWithConstraintsScope.LibraryCatalogueContentBody(
    state: LibraryCatalogueState,
    onIntent: (LibraryCatalogueIntent) -> Unit,
    onBack: () -> Unit,
    snackbar: SnackbarHostState,
) {
    // This single width check drives both the side-panel-or-sheet choice and whether list rows
    // show a selection highlight.
    val wide = isWideContent(maxWidth)

    Scaffold(
        topBar = { LibraryTopBar(onBack, onIntent) },
        snackbarHost = { LibrarySnackbarHost(snackbar) },
    ) { padding ->
        LibraryCatalogueBody(state, wide, onIntent, padding)
    }

    // On compact widths the book detail opens as a bottom sheet.
    if (!wide && state.selectedId != null) {
        BookSheet(state, onIntent)
    }
}

@Composable
private fun ConfirmDeleteButton(onIntent: (LibraryCatalogueIntent) -> Unit) {
    TextButtonV2(
        onClick = { onIntent(LibraryCatalogueIntent.ConfirmDelete) },
    ) {
        Text("Remove")
    }
}

@Composable
private fun CancelDeleteButton(onIntent: (LibraryCatalogueIntent) -> Unit) {
    TextButtonV2(
        onClick = { onIntent(LibraryCatalogueIntent.CancelDelete) },
    ) {
        Text("Cancel")
    }
}

@Composable
private fun DeleteDialogTitle(title: String) {
    // The book title is wrapped in curly quotation marks.
    Text("Remove \u201c$title\u201d?")
}

@Composable
private fun ColumnScope.BookSheetContent(state: LibraryCatalogueState, onIntent: (LibraryCatalogueIntent) -> Unit) {
    // This column matches the side panel's scroll, keyboard dismissal and padding, so BookPanel
    // looks the same in both layouts.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .dismissKeyboardOnTap()
            .padding(horizontal = 20.dp)
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BookPanel(state, onIntent)
    }
}

@Composable
private fun ColumnScope.BookPanelCopies(
    book: LibraryBook,
    scheme: androidx.compose.material3.ColorScheme,
    state: LibraryCatalogueState,
    onIntent: (LibraryCatalogueIntent) -> Unit
) {
    // A divider is drawn before every row except the first, so dividers appear only between
    // copies.
    book.copies.forEachIndexed { i, c ->
        if (i > 0) HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.5f))
        // busy is passed to every row, so all actions menus are disabled together while a request
        // is running.
        CopyRow(c, state.busy, onIntent)
    }
}

private fun addCopiesIntent(onIntent: (LibraryCatalogueIntent) -> Unit, count: String) {
    onIntent(LibraryCatalogueIntent.AddCopiesCount(count))
}

/**
 * Items of a copy's overflow menu: a written-off copy can be restored,
 * any other copy can be written off as damaged, lost or withdrawn.
 * Each item closes the menu before sending its intent.
 */
@Composable
private fun ColumnScope.CopyMenuItems(
    copy: LibraryCopy,
    onIntent: (LibraryCatalogueIntent) -> Unit,
    menu: MutableState<Boolean>,
) {
    // The copy's writtenOff flag decides the items: a single restore item, or one write-off item
    // per status.
    if (copy.status.writtenOff) {
        DropdownMenuItem(
            text = { Text("Restore to circulation") },
            onClick = {
                menu.value = false
                onIntent(LibraryCatalogueIntent.Restore(copy.id))
            },
        )
    } else {
        // The three write-off statuses are offered in this fixed order, each shown with its label
        // in lower case.
        listOf(CopyStatus.DAMAGED, CopyStatus.LOST, CopyStatus.WITHDRAWN).forEach { s ->
            DropdownMenuItem(
                text = { Text("Write off as " + s.label.lowercase()) },
                onClick = {
                    menu.value = false
                    onIntent(LibraryCatalogueIntent.WriteOff(copy.id, s))
                },
            )
        }
    }
}

/** Scrollable content of the add-book bottom sheet. */
@Composable
private fun AddBookSheetContent(
    draft: AddBookDraft,
    nextAccession: Long?,
    onIntent: (LibraryCatalogueIntent) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .dismissKeyboardOnTap()
            .padding(horizontal = 20.dp)
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AddBookForm(draft, nextAccession, onIntent)
    }
}

/** The add-a-title form in a full-height sheet; dismissing it closes the form. */
@Composable
fun AddBookSheet(draft: AddBookDraft, nextAccession: Long?, onIntent: (LibraryCatalogueIntent) -> Unit) {
    ModalBottomSheetV2(
        onDismissRequest = { onIntent(LibraryCatalogueIntent.CloseAdd) },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        AddBookSheetContent(draft, nextAccession, onIntent)
    }
}

@Composable
private fun LibraryTopBar(onBack: () -> Unit, onIntent: (LibraryCatalogueIntent) -> Unit) {
    AppPageTopBar(title = "Catalogue", onBack = onBack, backLabel = "Library") {
        // Opening the form is a request to the view model; the sheet appears only once the state
        // carries a draft.
        SquareIconButton(icon = Icons.Filled.Add, contentDescription = "Add a title") {
            onIntent(LibraryCatalogueIntent.OpenAdd)
        }
    }
}

@Composable
private fun LibrarySnackbarHost(snackbar: SnackbarHostState) {
    SnackbarHost(snackbar)
}

/** One row per title; on wide layouts the open title stays highlighted beside its panel. */
private fun libraryCatalogueListContent(
    state: LibraryCatalogueState,
    wide: Boolean,
    onIntent: (LibraryCatalogueIntent) -> Unit,
    scope: LazyListScope,
) {
    // Keying items by id keeps each row's identity stable as results change. The highlight is
    // applied only on wide layouts, where the side panel shows the open title.
    scope.items(state.books, key = { it.id }) { book ->
        BookRow(book, selected = wide && book.id == state.selectedId) { onIntent(LibraryCatalogueIntent.Open(book.id)) }
    }
}

/**
 * Every keystroke in the search field is sent as a Query intent, so the query text is held only in
 * the state.
 */
private fun searchQueryChanged(onIntent: (LibraryCatalogueIntent) -> Unit, value: String) =
    onIntent(LibraryCatalogueIntent.Query(value))

/**
 * The segmented control maps "All" to false and "On the shelf" to true, and that Boolean is sent
 * as-is.
 */
private fun availableOnlyChanged(onIntent: (LibraryCatalogueIntent) -> Unit, on: Boolean) =
    onIntent(LibraryCatalogueIntent.AvailableOnly(on))

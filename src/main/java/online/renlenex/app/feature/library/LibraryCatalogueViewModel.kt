/*
 * Holds the library catalogue screen's whole state and changes it from intents, either directly or
 * through coroutines that call LibraryRepository and write the outcome back with setState. Title
 * lists, single titles, copy changes, deletes and new titles all go through the repository scoped
 * by campusId. Every successful change ends in changed, which notifies DataChanges, reloads the
 * list and sends a message effect. The two Job fields and the busy, saving and selectedId checks
 * keep late or repeated results from overwriting newer state.
 */
package online.renlenex.app.feature.library

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.LibraryBook
import online.renlenex.app.domain.model.NewLibraryBook
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.LibraryRepository

/**
 * The library catalogue you search, open and build. The search field, the open-title panel, the
 * ask-then-act delete and the add-a-title form are all one [LibraryCatalogueState], changed only
 * through [onIntent].
 */
class LibraryCatalogueViewModel(
    private val library: LibraryRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    /** Anything changed in the library re-broadcasts so peer screens refresh. */
    private val dataChanges: DataChanges,
) : MviViewModel<LibraryCatalogueState, LibraryCatalogueIntent, LibraryCatalogueEffect>(
    LibraryCatalogueState(),
) {

    /**
     * The pending debounced reload. Each keystroke cancels it, so only the query still standing
     * after 300 ms triggers a load.
     */
    private var searchJob: Job? = null
    /**
     * The list fetch in flight. reload cancels it first, so a slower older response can't
     * overwrite newer results.
     */
    private var loadJob: Job? = null

    init {
        // The first load uses the default state's query and filter.
        reload()
    }

    override fun onIntent(intent: LibraryCatalogueIntent) {
        when (intent) {
            LibraryCatalogueIntent.Refresh -> reload()
            is LibraryCatalogueIntent.Query -> {
                // The query is stored at once, so the field shows what was typed before any reload
                // runs.
                setState { it.copy(query = intent.value) }
                // Debounced: reloads only once typing has paused for 300 ms.
                searchJob?.cancel()
                searchJob = viewModelScope.launch {
                    delay(300)
                    reload()
                }
            }
            is LibraryCatalogueIntent.AvailableOnly -> {
                setState { it.copy(availableOnly = intent.on) }
                // Unlike the query, toggling the filter reloads immediately, without the debounce.
                reload()
            }
            is LibraryCatalogueIntent.Open -> openBook(intent.id)
            LibraryCatalogueIntent.CloseBook -> setState {
                // Clearing selectedId also makes openBook drop a response that arrives after
                // closing.
                it.copy(selectedId = null, book = null, confirmDelete = false, addCopies = null)
            }
            is LibraryCatalogueIntent.WriteOff -> copyAction(
                "Written off as ${intent.status.label.lowercase()}",
            ) { library.updateCopy(intent.copyId, intent.status, null, false) }
            is LibraryCatalogueIntent.Restore -> copyAction("Back on the shelf") {
                // Same updateCopy call as WriteOff but with no status and the last flag true; both
                // go through copyAction, so they share its busy guard.
                library.updateCopy(intent.copyId, null, null, true)
            }
            LibraryCatalogueIntent.AskDelete -> setState { it.copy(confirmDelete = true) }
            LibraryCatalogueIntent.CancelDelete -> setState { it.copy(confirmDelete = false) }
            LibraryCatalogueIntent.ConfirmDelete -> deleteBook()
            // A null addCopies hides the count field. Opening it prefills one copy.
            LibraryCatalogueIntent.OpenAddCopies -> setState { it.copy(addCopies = "1") }
            is LibraryCatalogueIntent.AddCopiesCount -> setState {
                // Digits only, at most three.
                it.copy(addCopies = intent.value.filter(Char::isDigit).take(3))
            }
            LibraryCatalogueIntent.ConfirmAddCopies -> addCopies()
            LibraryCatalogueIntent.CloseAddCopies -> setState { it.copy(addCopies = null) }
            LibraryCatalogueIntent.OpenAdd -> {
                // Fetch the next accession number while the form opens.
                setState { it.copy(add = AddBookDraft()) }
                viewModelScope.launch {
                    (library.settings(campusId()) as? AppResult.Success)?.data?.let {
                        // Only a successful settings fetch sets nextAccession; a failure leaves
                        // the previous value without a message.
                        setState { state -> state.copy(nextAccession = it.nextAccession) }
                    }
                }
            }
            is LibraryCatalogueIntent.EditAdd -> setState {
                // Any edit clears the earlier validation or server error shown on the form.
                it.copy(add = intent.draft.copy(error = null))
            }
            LibraryCatalogueIntent.SaveAdd -> saveAdd()
            // Not while a title is being saved.
            LibraryCatalogueIntent.CloseAdd -> if (currentState.add?.saving != true) {
                setState { it.copy(add = null) }
            }
        }
    }

    // --- The catalogue ---------------------------------------------------------------------

    fun reload() {
        // The loading flag goes on and the old error is cleared before the fetch starts.
        setState { it.copy(loading = true, errorMessage = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Query and filter are read from currentState when the coroutine runs, and page 1 of
            // size 100 is requested. total keeps the repository's full count, which can differ
            // from the size of books.
            when (
                val result = library.books(
                    campusId(), currentState.query, currentState.availableOnly, 1, 100,
                )
            ) {
                is AppResult.Success -> setState {
                    it.copy(loading = false, books = result.data.data, total = result.data.total)
                }
                is AppResult.Failure -> setState {
                    it.copy(loading = false, errorMessage = result.error.message ?: "Couldn't load the catalogue")
                }
            }
        }
    }

    private fun openBook(id: Long) {
        setState {
            // Delete confirmation and the copy-count field are reset so they don't carry over from
            // the previously open title.
            it.copy(selectedId = id, bookLoading = true, confirmDelete = false, addCopies = null)
        }
        viewModelScope.launch {
            // Each result is checked against selectedId, so a title closed or replaced while
            // loading is ignored.
            when (val result = library.book(id)) {
                is AppResult.Success -> if (currentState.selectedId == id) {
                    // bookLoading is true only while the title is being fetched and goes false once
                    // it arrives.
                    setState { it.copy(book = result.data, bookLoading = false) }
                }
                is AppResult.Failure -> if (currentState.selectedId == id) {
                    // A failed open closes the panel and reports the error as a message.
                    setState { it.copy(selectedId = null, bookLoading = false) }
                    sendEffect(
                        LibraryCatalogueEffect.Message(result.error.message ?: "Couldn't open that title"),
                    )
                }
            }
        }
    }

    /** A copy operation returns the title with all its copies. */
    private fun copyAction(done: String, block: suspend () -> AppResult<LibraryBook>) {
        // While one copy operation runs, further ones are dropped, not queued.
        if (currentState.busy) return
        setState { it.copy(busy = true) }
        viewModelScope.launch {
            when (val result = block()) {
                is AppResult.Success -> {
                    // The returned title replaces book, and the count field closes after copies
                    // are added.
                    setState { it.copy(book = result.data, busy = false, addCopies = null) }
                    changed(done)
                }
                is AppResult.Failure -> {
                    setState { it.copy(busy = false) }
                    sendEffect(
                        LibraryCatalogueEffect.Message(
                            result.error.message ?: "That didn't work. Try again.",
                        ),
                    )
                }
            }
        }
    }

    private fun addCopies() {
        // The field holds at most three digits, so "007" gives 7, while an empty field gives null
        // and is rejected below.
        val n = currentState.addCopies?.toIntOrNull()
        // With no title open this returns silently, without the range message.
        val id = currentState.selectedId ?: return
        if (n == null || n !in 1..200) {
            sendEffect(LibraryCatalogueEffect.Message("Between 1 and 200 copies at a time"))
            return
        }
        // New copies take the price of the last copy that has one.
        val price = currentState.book?.copies?.lastOrNull { c -> c.price != null }?.price
        // The message follows n: 1 gives "Copy added", 3 gives "3 copies added". If no copy has a
        // price, null is passed.
        copyAction(if (n == 1) "Copy added" else "$n copies added") {
            library.addCopies(id, n, price)
        }
    }

    private fun deleteBook() {
        val id = currentState.selectedId ?: return
        // The confirmation closes at once, and busy stays on until the repository answers.
        setState { it.copy(busy = true, confirmDelete = false) }
        viewModelScope.launch {
            when (val result = library.deleteBook(id)) {
                is AppResult.Success -> {
                    // On success the detail panel closes, and the list reloads through changed.
                    setState { it.copy(selectedId = null, book = null, busy = false) }
                    changed("Title removed")
                }
                is AppResult.Failure -> {
                    setState { it.copy(busy = false) }
                    sendEffect(
                        LibraryCatalogueEffect.Message(result.error.message ?: "Couldn't remove it"),
                    )
                }
            }
        }
    }

    // --- Adding a title --------------------------------------------------------------------

    private fun saveAdd() {
        val d = currentState.add ?: return
        // Extra save taps while a save is running are ignored.
        if (d.saving) return
        // Whitespace-only titles count as blank and are rejected before any call.
        if (d.title.isBlank()) {
            setState { it.copy(add = d.copy(error = "Give the title")) }
            return
        }
        // The draft is captured as d, so the request uses the fields as they were when save was
        // pressed.
        setState { it.copy(add = d.copy(saving = true, error = null)) }
        viewModelScope.launch {
            // Optional fields are trimmed and sent as null when empty, so "  " becomes null.
            val book = NewLibraryBook(
                title = d.title.trim(),
                author = d.author.trim().ifBlank { null },
                subject = d.subject.trim().ifBlank { null },
                shelf = d.shelf.trim().ifBlank { null },
                isbn = d.isbn.trim().ifBlank { null },
                copies = d.copies,
                price = d.price.trim().ifBlank { null },
            )
            when (val result = library.createBook(book, campusId())) {
                is AppResult.Success -> {
                    // joinToString's default ", " separator gives a message such as "Added · Acc.
                    // 101, 102".
                    val numbers = result.data.copies.joinToString { c -> c.accessionNo }
                    setState { it.copy(add = null) }
                    changed("Added · Acc. $numbers")
                    // The new title opens in the detail panel while the list reloads.
                    openBook(result.data.id)
                }
                is AppResult.Failure -> setState {
                    // If the failure carries no message, error stays null, and the form simply
                    // becomes editable again.
                    it.copy(add = it.add?.copy(saving = false, error = result.error.message))
                }
            }
        }
    }

    /** A mutation landed: re-broadcast to peer screens, refresh this one, confirm with a toast. */
    internal fun changed(message: String) {
        // Peers are notified first, then this list reloads, then the message is sent.
        dataChanges.notifyLibraryChanged()
        reload()
        sendEffect(LibraryCatalogueEffect.Message(message))
    }

    private fun campusId(): Long? {
        val user = authRepository.currentUser()
        // Only super admins pass the active campus. Everyone else passes null.
        return if (user?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }
}

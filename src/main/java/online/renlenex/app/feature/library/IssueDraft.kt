package online.renlenex.app.feature.library

import online.renlenex.app.domain.model.LibraryCopyLookup

/** The issue-a-book (checkout) form draft. */
data class IssueDraft(
    val lookup: LibraryCopyLookup,
    val query: String = "",
    val searching: Boolean = false,
    val results: List<BorrowerOption> = emptyList(),
    val selected: BorrowerOption? = null,
    val dueOn: String = "",
    val saving: Boolean = false,
    val error: String? = null,
)

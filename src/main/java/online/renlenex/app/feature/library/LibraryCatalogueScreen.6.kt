package online.renlenex.app.feature.library

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.LibraryBookSummary

/**
 * The wide preview's three books cover one with copies available, one with zero available and one
 * marked on loan, so each state renders in a single frame.
 */
@Preview(widthDp = 1200, heightDp = 760)
@Composable
fun LibraryCatalogueWidePreview() {
    online.renlenex.app.theme.AppTheme(dark = false) {
        LibraryCatalogueContent(
            state = LibraryCatalogueState(
                isLoading = false,
                books = listOf(
                    LibraryBookSummary("b1", "The Song of the Shoestring Literary Club", "A-2", copiesTotal = 3, copiesAvailable = 2, isOnLoan = false),
                    LibraryBookSummary("b2", "Reading Without Compass", "A-4", copiesTotal = 2, copiesAvailable = 0, isOnLoan = false),
                    LibraryBookSummary("b3", "Funeral Orations for Glass Umbrellas", "B-1", copiesTotal = 5, copiesAvailable = 3, isOnLoan = true),
                ),
            ),
            onBack = {},
            onIntent = {},
        )
    }
}

/**
 * The phone preview pairs the dark theme with an empty list and loading off, so the empty
 * catalogue shows rather than a spinner.
 */
@Preview(widthDp = 390, heightDp = 760)
@Composable
fun LibraryCataloguePhonePreview() {
    online.renlenex.app.theme.AppTheme(dark = true) {
        LibraryCatalogueContent(
            state = LibraryCatalogueState(
                isLoading = false,
                books = emptyList(),
            ),
            onBack = {},
            onIntent = {},
        )
    }
}

/**
 * The add-book form preview sets an error with no request in flight.
 */
@Preview(widthDp = 390)
@Composable
fun AddBookFormPreview() {
    online.renlenex.app.theme.AppTheme(dark = false) {
        Box(modifier = Modifier.padding(16.dp)) {
            AddBookForm(
                draft = AddBookDraft(title = "A Book", copies = "2"),
                addError = "ISBN looks off",
                inFlight = false,
                onIntent = {},
            )
        }
    }
}

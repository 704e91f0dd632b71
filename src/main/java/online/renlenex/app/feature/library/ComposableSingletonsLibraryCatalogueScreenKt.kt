/*
 * Holds ready-made composable lambdas for the library catalogue: three preview bodies that render
 * LibraryCatalogueContent or AddBookForm with sample data, plus small icon and text slots for a
 * close control, a copy-actions menu and a remove confirmation. Each property wraps its block with
 * composableLambdaInstance once, when the object is first used, so every caller shares that one
 * instance. The casts give the composable calling shape, where a Composer and an Int travel
 * alongside any receiver, and the RowScope variants fit slots whose content runs inside a row.
 */
package online.renlenex.app.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambda instances used by the library catalogue screen and its previews.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsLibraryCatalogueScreenKt {
    /**
     * Shows the catalogue with a title chosen: selectedId is 1L and book is LibrarySamples.wings,
     * while books still holds the full sample list, so the list and the chosen book render
     * together.
     */
    val wingFilteredPreview: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1562512931, false,
            @Composable {
                // onBack and onIntent do nothing, so taps in this preview change no state;
                // remember keeps one SnackbarHostState across recompositions instead of a new one
                // each pass.
                LibraryCatalogueContent(
                    state = LibraryCatalogueState(
                        loading = false,
                        books = LibrarySamples.books,
                        selectedId = 1L,
                        book = LibrarySamples.wings,
                    ),
                    onBack = {},
                    snackbar = remember { SnackbarHostState() },
                    onIntent = {},
                )
            },
        ) as Function2<Composer, Int, Unit>

    /**
     * Sets only loading and books, so selectedId and book take whatever defaults
     * LibraryCatalogueState declares.
     */
    val unfilteredPreview: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -265236978, false,
            @Composable {
                LibraryCatalogueContent(
                    state = LibraryCatalogueState(
                        loading = false,
                        books = LibrarySamples.books,
                    ),
                    onBack = {},
                    snackbar = remember { SnackbarHostState() },
                    onIntent = {},
                )
            },
        ) as Function2<Composer, Int, Unit>

    /**
     * Renders AddBookForm on its own, on the theme's surface colour with 20dp padding and 10dp
     * gaps between children.
     */
    val addBookFormPreview: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -295438148, false,
            @Composable {
                Column(
                    modifier = Modifier
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The draft is already filled in, with price as a String and copies as an Int;
                    // the form also gets the Long 4913L and an empty callback by position, so
                    // nothing it emits is handled here.
                    AddBookForm(
                        AddBookDraft("Ignited Minds", "A. P. J. Abdul Kalam", copies = 3, price = "199"),
                        4913L,
                        {},
                    )
                }
            },
        ) as Function2<Composer, Int, Unit>

    val closeIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -181038980, false,
            @Composable {
                Icon(
                    imageVector = Icons.Outlined.Close,
                    contentDescription = "Close",
                )
            },
        ) as Function2<Composer, Int, Unit>

    val putBackOnShelfText: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -130540436, false,
            @Composable {
                Text(
                    text = "Put back on the shelf",
                )
            },
        ) as Function2<Composer, Int, Unit>

    val copyActionsIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            60163824, false,
            @Composable {
                Icon(
                    imageVector = Icons.Outlined.MoreVert,
                    contentDescription = "Copy actions",
                )
            },
        ) as Function2<Composer, Int, Unit>

    /**
     * The lambda takes a RowScope receiver, which fits slot types such as button content, and
     * ignores that scope.
     */
    val cancelButtonText: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1972215256, false,
            @Composable { _: RowScope ->
                Text(
                    text = "Cancel",
                )
            },
        ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Drawn in the theme's error colour, unlike the Cancel labels, which use the default text
     * colour.
     */
    val removeButtonText: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1835678314, false,
            @Composable { _: RowScope ->
                Text(
                    text = "Remove",
                    color = MaterialTheme.colorScheme.error,
                )
            },
        ) as Function3<RowScope, Composer, Int, Unit>

    val removeExplanationText: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -228231240, false,
            @Composable {
                Text(
                    text = "Only for a title added by mistake. Its copies keep their accession numbers in the register.",
                )
            },
        ) as Function2<Composer, Int, Unit>

    /**
     * Same label and shape as cancelButtonText, but a separate instance with its own key.
     */
    val secondCancelButtonText: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            2034531663, false,
            @Composable { _: RowScope ->
                Text(
                    text = "Cancel",
                )
            },
        ) as Function3<RowScope, Composer, Int, Unit>
}

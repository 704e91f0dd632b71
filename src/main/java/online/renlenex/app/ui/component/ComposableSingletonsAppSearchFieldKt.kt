/*
 * Three composable lambdas each stack two AppSearchField instances in a full-width column on the
 * theme's background colour, spaced 16 dp apart. Each one reads MaterialTheme, so it must run
 * inside a composition that provides a theme. Every field gets a constant value and a callback
 * that ignores edits, so its text never changes.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Static singleton composable lambdas that show AppSearchField samples.
 */
object ComposableSingletonsAppSearchFieldKt {
    // Empty field and a field holding a name.
    internal val emptyAndNamePreview: @Composable () -> Unit = @Composable {
        // Background comes before padding, so the colour fills the 24 dp margin as well as the
        // area behind the fields.
        Column(modifier = Modifier
              .background(color = MaterialTheme.colorScheme.background)
              .padding(all = 24.0.dp)
              .fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(space = 16.0.dp), horizontalAlignment = Alignment.Start) {
            // The empty field sits above a filled field with the same placeholder, so the pair
            // differs only in value.
            AppSearchField(value = "", onValueChange = {
            }, placeholder = "Search name, ID or guardian…")
            AppSearchField(value = "Aarav", onValueChange = {
            }, placeholder = "Search name, ID or guardian…")
        }
    }

    // Two empty fields with different placeholders.
    internal val twoPlaceholdersPreview: @Composable () -> Unit = @Composable {
        // This layout uses 16 dp padding, less than the 24 dp of the other two.
        Column(modifier = Modifier
              .background(color = MaterialTheme.colorScheme.background)
              .padding(all = 16.0.dp)
              .fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(space = 16.0.dp), horizontalAlignment = Alignment.Start) {
            AppSearchField(value = "", onValueChange = {
            }, placeholder = "Search name, ID or guardian…")
            // Both fields are empty, so only the placeholder text differs.
            AppSearchField(value = "", onValueChange = {
            }, placeholder = "Search staff…")
        }
    }

    // Empty field and a field holding an ID.
    internal val emptyAndIdPreview: @Composable () -> Unit = @Composable {
        Column(modifier = Modifier
              .background(color = MaterialTheme.colorScheme.background)
              .padding(all = 24.0.dp)
              .fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(space = 16.0.dp), horizontalAlignment = Alignment.Start) {
            AppSearchField(value = "", onValueChange = {
            }, placeholder = "Search name, ID or guardian…")
            // A numeric value covers the ID case that the shared placeholder mentions.
            AppSearchField(value = "12045", onValueChange = {
            }, placeholder = "Search name, ID or guardian…")
        }
    }
}

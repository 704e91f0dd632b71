/*
 * Draws a pill-shaped, single-line search input on top of BasicTextField. The caller owns the
 * query string, while the editor itself renders from a local TextFieldValue kept by
 * rememberCaretOwnedText(value). Every edit is written to that local state first, and text changes
 * are then forwarded to the caller. The placeholder and the clear button both depend on the
 * caller's value. The keyboard search action runs the optional callback and then drops focus.
 * Three previews show the empty and filled states at different widths and themes.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.AppTheme

/**
 * The app's search box — a pill with a leading magnifier glyph and (when [value] is non-empty)
 * a trailing clear (×) button. Built on [BasicTextField]; the placeholder shrinks to fit a narrow
 * pill and only shows while the field is empty.
 *
 * Value-controlled with a caret-owned [TextFieldValue] and a round-trip guard, so the query
 * coming back from the caller does not snap the caret to the end mid-typing.
 *
 * [onSearch] fires from the keyboard's search action, which also clears focus.
 */
@Composable
fun AppSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "Search…",
    enabled: Boolean = true,
    onSearch: (() -> Unit)? = null,
) {
    val colors = MaterialTheme.colorScheme
    val focusManager = LocalFocusManager.current
    val shape = RoundedCornerShape(50)

    // field carries the full TextFieldValue, which is the text plus its selection. BasicTextField
    // reads from field.value rather than from value, and every edit overwrites field.value.
    val field = rememberCaretOwnedText(value)
    val text = field.value

    val textStyle = MaterialTheme.typography.bodyLarge.copy(color = colors.onSurface)
    val cursorBrush = SolidColor(colors.primary)

    // The change lambda is remembered with field, value and onValueChange as keys. This keeps the
    // comparison with value current after each recomposition.
    BasicTextField(
        value = text,
        onValueChange = remember(field, value, onValueChange) {
            { next: TextFieldValue ->
                field.value = next
                // Caret-only or selection-only changes update the local state without notifying
                // the caller. For example, with value "Rust", tapping between "u" and "s" leaves
                // next.text as "Rust", so onValueChange is not called.
                if (next.text != value) onValueChange(next.text)
            }
        },
        modifier = modifier.fillMaxWidth(),
        singleLine = true,
        enabled = enabled,
        textStyle = textStyle,
        cursorBrush = cursorBrush,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(
            onSearch = remember<KeyboardActionScope.() -> Unit>(onSearch, focusManager) {
                {
                    // The optional callback runs before focus is cleared. When onSearch is null,
                    // the search action still clears focus.
                    onSearch?.invoke()
                    focusManager.clearFocus()
                }
            },
        ),
        decorationBox = { inner ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(colors.surface)
                    .border(1.dp, colors.outlineVariant, shape)
                    .padding(horizontal = 20.dp, vertical = 15.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The contentDescription is null, so this glyph carries no accessibility label of
                // its own. Only the clear button has one.
                Icon(
                    imageVector = Icons.Outlined.Search,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = colors.onSurfaceVariant,
                )
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives this Box all the row width left after the icon, the spacers and
                // the optional clear button. The placeholder and the editable text then overlap
                // inside it.
                Box(Modifier.weight(1f)) {
                    // The placeholder is shown according to the caller's value, not the local
                    // field text.
                    if (value.isEmpty()) {
                        val style = MaterialTheme.typography.bodyLarge
                        // maxLines 1 with Ellipsis keeps the placeholder on a single line, and its
                        // autoSize comes from shrinkToFit applied to the bodyLarge style. This
                        // matters for narrow widths such as the 320 dp preview.
                        BasicText(
                            text = placeholder,
                            style = style.copy(
                                color = colors.onSurfaceVariant,
                            ),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            autoSize = shrinkToFit(style),
                        )
                    }
                    // inner() is placed after the placeholder in the same Box, so the input text
                    // and caret are drawn on top of it.
                    inner()
                }
                // The clear button appears only when value is non-empty, and its click follows the
                // enabled flag.
                if (value.isNotEmpty()) {
                    Spacer(Modifier.width(8.dp))
                    // Clearing sends an empty string straight to onValueChange without writing
                    // field. The handler is remembered only per onValueChange.
                    val clear = remember(onValueChange) { { onValueChange("") } }
                    Icon(
                        imageVector = Icons.Outlined.Close,
                        contentDescription = "Clear search",
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape)
                            .clickable(enabled = enabled, onClick = clear),
                        tint = colors.onSurfaceVariant,
                    )
                }
            }
        },
    )
}

/**
 * Empty field at 420 dp in the default theme.
 */
@Preview(widthDp = 420)
@Composable
private fun AppSearchFieldPreview() {
    AppTheme {
        Box(Modifier.padding(24.dp)) {
            AppSearchField(value = "", onValueChange = {})
        }
    }
}

/**
 * Empty field at 320 dp in the dark theme.
 */
@Preview(widthDp = 320)
@Composable
private fun AppSearchFieldNarrowPreview() {
    AppTheme(darkTheme = true) {
        Box(Modifier.padding(24.dp)) {
            AppSearchField(value = "", onValueChange = {})
        }
    }
}

/**
 * Filled field with the query "Rust" in the dark theme, which shows the clear button.
 */
@Preview(widthDp = 420)
@Composable
private fun AppSearchFieldDarkPreview() {
    AppTheme(darkTheme = true) {
        Box(Modifier.padding(24.dp)) {
            AppSearchField(value = "Rust", onValueChange = {})
        }
    }
}

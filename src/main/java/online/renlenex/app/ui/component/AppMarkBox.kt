/*
 * Renders a single-line numeric entry box for mark grids on top of BasicTextField, choosing
 * border, fill and text colour from the tone, focus and enabled state. The field keeps its own
 * text state from rememberCaretOwnedText and writes it on every edit, while the caller's
 * onValueChange hears only about text changes, so the caller must pass the new string back as
 * value. Focus flows through onFocusChanged into local state, which recomposes the box to swap its
 * ring. A private semantics helper attaches the accessibility label.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors

/** The ring of an [AppMarkBox]: neutral, amber warning or red error. */
enum class AppMarkBoxTone { Normal, Warning, Error }

/**
 * Compact, centered numeric value box for mark grids. It shows no leading icon
 * and no label, centres its (bold) text, and carries a tone-aware border: a 1dp
 * neutral hairline base, a 2dp navy focus ring, or a 2dp amber/red ring for
 * [AppMarkBoxTone.Warning]/[AppMarkBoxTone.Error].
 *
 * A null [width] leaves the width entirely to [modifier].
 */
@Composable
fun AppMarkBox(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    width: Dp? = 72.dp,
    placeholder: String = "—",
    enabled: Boolean = true,
    tone: AppMarkBoxTone? = AppMarkBoxTone.Normal,
    imeAction: ImeAction = ImeAction.Next,
    contentDescription: String? = null,
    a11yLabel: String? = contentDescription,
) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    val focusManager = LocalFocusManager.current

    // Written by onFocusChanged on the field modifier; because the when below reads it, each focus
    // gain or loss recomposes the box with a new ring.
    var focused by remember { mutableStateOf(false) }
    // One 10dp shape both clips the fill and outlines the border, whatever the tone.
    val errorShape = RoundedCornerShape(10.dp)

    // Tone-aware border + fill: the focus ring is a navy 2dp (not tone-coloured);
    // the Warning/Error tones take precedence over it.
    val (boxBorder, boxBorderWidth, boxFill, toneInk) = when {
        // Branch order sets precedence: a focused Warning box matches the second branch and keeps
        // its amber 2dp ring. A null tone skips both tone branches and behaves like Normal.
        tone == AppMarkBoxTone.Error -> Quad(scheme.error, 2.dp, scheme.surface, scheme.error)
        tone == AppMarkBoxTone.Warning -> Quad(
            tints.amber.onColorContainer, 2.dp,
            tints.amber.colorContainer, tints.amber.onColorContainer,
        )
        focused -> Quad(appNavyInk(), 2.dp, scheme.surface, scheme.onSurface)
        else -> Quad(scheme.outlineVariant, 1.dp, scheme.surface, scheme.onSurface)
    }

    // The caller's modifier comes first, and the fixed width and 44dp height follow it. With width
    // null, only the caller's modifier sizes the width. Semantics are added only when a11yLabel,
    // which defaults to contentDescription, is non-null.
    val box = modifier
        .then(if (width != null) Modifier.width(width) else Modifier)
        .height(44.dp)
        .onFocusChanged { focused = it.isFocused }
        .then(if (a11yLabel != null) Modifier.semantics(a11yLabel) else Modifier)

    // Disabled text drops the tone colour for onSurfaceVariant, so a disabled Error box shows no
    // red digits.
    val textStyle = MaterialTheme.typography.titleMedium.copy(
        color = if (enabled) toneInk else scheme.onSurfaceVariant,
        fontSize = 16.sp,
        fontWeight = FontWeight.ExtraBold,
        textAlign = TextAlign.Center,
    )

    // Caret-preserving input (see rememberCaretOwnedText): the field keeps its own
    // TextFieldValue, and [onValueChange] only fires when the text really changed.
    val fieldState = rememberCaretOwnedText(value)
    val focusedInk = appNavyInk()

    // The callback compares against the caller's value, not the previous field text. Caret moves
    // and selection changes therefore update only fieldState. Typing "0" after "82" calls
    // onValueChange("820") once. Done clears focus, and other IME actions keep their default
    // behaviour. When disabled, the decoration swaps the fill and border colours but keeps the
    // tone's border width.
    BasicTextField(
        value = fieldState.value,
        onValueChange = { incoming ->
            fieldState.value = incoming
            if (incoming.text != value) onValueChange(incoming.text)
        },
        modifier = box,
        enabled = enabled,
        textStyle = textStyle,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = imeAction),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
        cursorBrush = SolidColor(focusedInk),
        decorationBox = { inner ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .clip(errorShape)
                    .background(if (enabled) boxFill else scheme.surfaceContainerHigh)
                    .border(boxBorderWidth, if (enabled) boxBorder else scheme.outlineVariant, errorShape)
                    .padding(horizontal = 6.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The check reads the field's own text rather than value, so the placeholder
                // disappears as soon as a character is typed. It is drawn before inner(), so the
                // centred text and caret sit on top of it.
                if (fieldState.value.text.isEmpty()) {
                    Text(
                        text = placeholder,
                        style = textStyle.copy(color = scheme.outline, fontWeight = FontWeight.Bold),
                    )
                }
                inner()
            }
        },
    )
}

/** Sets [description] as the accessibility content description. */
private fun Modifier.semantics(description: String): Modifier =
    semantics { contentDescription = description }

// ── Previews ───────────────────────────────────────────────────────────────

@Preview(widthDp = 320, heightDp = 120)
@Composable
private fun AppMarkBoxPreview() {
    // Shows a Normal, a Warning and a disabled Error box in one row. Each box is backed by its own
    // remembered string, so edits in the preview persist.
    AppTheme(false) {
        var mark by remember { mutableStateOf("82") }
        var absent by remember { mutableStateOf("AB") }
        var over by remember { mutableStateOf("214") }
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppMarkBox(mark, { mark = it })
                AppMarkBox(absent, { absent = it }, tone = AppMarkBoxTone.Warning)
                // Because this box is disabled, it gets the grey container fill and an
                // outlineVariant border. The Error branch still sets that border to 2dp.
                AppMarkBox(over, { over = it }, tone = AppMarkBoxTone.Error, enabled = false)
            }
        }
    }
}

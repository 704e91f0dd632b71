package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.scaledByFont
import online.renlenex.app.ui.preview.FontScalePreviews

/** The leading one-or-two initials of [name], upper-cased. */
fun initialsOf(name: String): String =
    name.split(" ")
        .filter { it.isNotBlank() }
        .take(2)
        .map { it.first().uppercaseChar() }
        .joinToString("")

/**
 * The pastel accent a person's initials avatar is painted in. Derived from the name, so the
 * accent is a stable function of the participant itself, picked from the theme's own palette.
 */
@Composable
fun avatarAccentFor(name: String): ColorFamily {
    val accents = MaterialTheme.extendedColors.avatarAccents
    // hashCode may be negative and Kotlin's % keeps the dividend's sign, so adding size and taking
    // % again keeps the index within 0 until size; e.g. hash -7 with 5 accents gives -2, then 3.
    // An empty accent list would throw on the division.
    val index = ((name.hashCode() % accents.size) + accents.size) % accents.size
    return accents[index]
}

/**
 * A participant's initials inside a tonal-container circle. The circle is sized by [size]
 * (scaled with the font), and the default text style is picked from [size] as well.
 */
@Composable
fun InitialsAvatar(
    name: String,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    textStyle: TextStyle = defaultAvatarTextStyle(size),
    alpha: Float = 1f,
) {
    val accent = avatarAccentFor(name)
    Box(
        modifier = modifier
            .size(size.scaledByFont())
            .clip(CircleShape)
            .background(accent.colorContainer.copy(alpha = alpha)),
        contentAlignment = Alignment.Center,
    ) {
        // A blank name yields no initials, leaving an empty tinted circle.
        Text(
            text = initialsOf(name),
            color = accent.onColorContainer.copy(alpha = alpha),
            style = textStyle,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * A participant's circular avatar: their picture when they have one, their
 * [InitialsAvatar] fallback otherwise.
 */
@Composable
fun PersonAvatar(
    name: String,
    photoUrl: String? = null,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    textStyle: TextStyle = defaultAvatarTextStyle(size),
    alpha: Float = 1f,
    imageUrl: String? = photoUrl,
) {
    // One fallback serves both the missing-URL case and the image's error slot, so a failed load
    // shows the same initials circle.
    val fallback: @Composable () -> Unit = {
        InitialsAvatar(name, modifier, size, textStyle, alpha)
    }
    // A blank URL counts as absent, so no load is attempted for it.
    if (imageUrl.isNullOrBlank()) {
        fallback()
    } else {
        // Sized and clipped with the same font-scaled size as the fallback so both circles match;
        // alpha here fades the whole image instead of its colours.
        RemoteImage(
            url = imageUrl,
            contentDescription = name,
            modifier = modifier.size(size.scaledByFont()).clip(CircleShape).alpha(alpha),
            fallback = fallback,
        )
    }
}

/** The initials' text style when the caller didn't pick one: chosen by the avatar's size. */
@Composable
private fun defaultAvatarTextStyle(size: Dp): TextStyle =
    if (size >= 56.dp) MaterialTheme.typography.titleLarge else MaterialTheme.typography.labelMedium

/** Initials placed inside a tinted circle across font scales. */
@FontScalePreviews
@Composable
private fun InitialsAvatarScalePreview() = AppTheme(darkTheme = false) {
    InitialsAvatar(name = "Nila Brook", size = 56.dp, modifier = Modifier.padding(16.dp))
}

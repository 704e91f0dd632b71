package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import renlenex.app.shared.generated.resources.Res
import renlenex.app.shared.generated.resources.renlenex_mark
import online.renlenex.app.theme.AppTheme
import org.jetbrains.compose.resources.painterResource

/**
 * The Renlenex logo mark inside a rounded-square "app icon" container.
 *
 * The mark is loaded through the generated [Res.drawable] accessor. By default the
 * container uses the theme's primary color and the mark is tinted with on-primary.
 *
 * @param size outer edge length of the rounded-square container. The mark scales
 *   proportionally to ~62% of this.
 * @param contentDescription accessibility label; pass `null` for purely decorative use.
 */
@Composable
fun RenlenexLogo(
    modifier: Modifier = Modifier,
    size: Dp = 36.dp,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    contentDescription: String? = "Renlenex",
) {
    // Clip comes before background so the fill is drawn inside the rounded shape; the other way
    // round leaves square corners. At the default 36dp the corner radius is 36 × 0.28 = 10.08dp.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.28f))
            .background(containerColor),
        contentAlignment = Alignment.Center,
    ) {
        // The mark is sized from the same size value, so it keeps its proportion at every size:
        // 36dp gives a 22.32dp mark, and 72dp gives 44.64dp.
        Icon(
            painter = painterResource(Res.drawable.renlenex_mark),
            contentDescription = contentDescription,
            tint = contentColor,
            modifier = Modifier.size(size * 0.62f),
        )
    }
}

/** Light-theme showcase of the logo specimen. */
@Preview(widthDp = 360, heightDp = 260)
@Composable
private fun RenlenexLogoPreview() = AppTheme(darkTheme = false) { LogoSpecimen() }

/** Dark-theme showcase of the logo specimen. */
@Preview(widthDp = 360, heightDp = 260)
@Composable
private fun RenlenexLogoDarkPreview() = AppTheme(darkTheme = true) { LogoSpecimen() }

/**
 * Logo specimen: the mark at 72dp, 48dp and 36dp, an inverse variant on the
 * primary-container colors at 44dp, and the wordmark.
 */
@Composable
internal fun LogoSpecimen() {
    val scheme = MaterialTheme.colorScheme
    // Background is applied before padding, so the 24dp inset is filled with the scheme background
    // too.
    Box(
        modifier = Modifier
            .background(scheme.background)
            .padding(24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RenlenexLogo(size = 72.dp)
            RenlenexLogo(size = 48.dp)
            RenlenexLogo(size = 36.dp)
            // The container and content colors are passed as a matched pair so the mark keeps
            // theme contrast.
            RenlenexLogo(
                size = 44.dp,
                containerColor = scheme.primaryContainer,
                contentColor = scheme.onPrimaryContainer,
            )
            Text(
                "Renlenex",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

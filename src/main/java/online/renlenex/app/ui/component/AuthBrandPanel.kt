/*
 * Paints a branded side panel for the auth screens whose colors all come from the current Material
 * color scheme, so it follows light and dark themes. AuthBrandPanel lays a three-stop linear
 * gradient under two radial glows, then stacks the logo, a headline, a blurb, three FeatureRow
 * items and a footer in a column. The two previews render the panel at a fixed size under each
 * theme.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.AppTheme

/**
 * The brand panel for the auth screens: a gradient built from the current
 * color scheme, two soft radial bursts and three value props.
 */
@Composable
fun AuthBrandPanel(modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    val mintTopLeft = scheme.primaryContainer
    // lerp blends the colors by fraction, so 0.38f lands 38% of the way from primaryContainer
    // toward surface, and mintBottom moves only 22% toward primary.
    val mintMid = lerp(mintTopLeft, scheme.surface, 0.38f)
    val mintBottom = lerp(mintTopLeft, scheme.primary, 0.22f)
    val lightGreen = scheme.surface
    val darkGreen = scheme.primary

    // The modifier order matters here. background paints the gradient first, and drawBehind then
    // draws the glows over it but behind the children. Because padding comes last, the draw scope
    // covers the full unpadded box, so the glows reach the real edges.
    Box(
        modifier = modifier
            .background(Brush.linearGradient(listOf(mintMid, mintTopLeft, mintBottom)))
            .drawBehind {
                // Light burst just beyond the top-right corner.
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(lightGreen.copy(alpha = 0.55f), Color.Transparent),
                        center = Offset(size.width * 0.94f, -size.height * 0.08f),
                        radius = size.minDimension * 0.95f,
                    ),
                    radius = size.minDimension * 0.95f,
                    center = Offset(size.width * 0.94f, -size.height * 0.08f),
                )
                // Darker shade just beyond the bottom-left corner.
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(darkGreen.copy(alpha = 0.16f), Color.Transparent),
                        center = Offset(-size.width * 0.12f, size.height * 1.06f),
                        radius = size.minDimension * 0.85f,
                    ),
                    radius = size.minDimension * 0.85f,
                    center = Offset(-size.width * 0.12f, size.height * 1.06f),
                )
            }
            .padding(horizontal = 36.dp, vertical = 40.dp),
    ) {
        // fillMaxHeight gives the column the panel's full height, which the weighted spacer below
        // needs so it has room to push the footer down.
        Column(modifier = Modifier.fillMaxHeight()) {
            RenlenexLogo(
                Modifier,
                44.dp,
                scheme.surface.copy(alpha = 0.72f),
                scheme.onPrimaryContainer,
                null,
            )
            Spacer(Modifier.height(28.dp))
            Text(
                text = "Made for the people\nwho run schools.",
                color = scheme.onPrimaryContainer,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(14.dp))
            Text(
                text = "Fees, admissions, attendance and staff in one place — so you can get back to the students.",
                color = scheme.onPrimaryContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(32.dp))
            FeatureRow("Every student's record in one place")
            Spacer(Modifier.height(16.dp))
            FeatureRow("Know exactly where fees stand, today")
            Spacer(Modifier.height(16.dp))
            FeatureRow("Your team sees only what they should")
            // The fixed 40dp gap keeps the footer apart from the features even when the weighted
            // spacer gets no space on a short panel.
            Spacer(Modifier.height(40.dp))
            // This spacer takes all remaining height, which pins the footer line to the bottom of
            // the panel.
            Spacer(Modifier.weight(1f))
            Text(
                text = "Trusted with your school's records.",
                color = scheme.onPrimaryContainer,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Draws one value-prop line: a check icon in a 22dp translucent circle, then the text, both
 * vertically centered.
 */
@Composable
private fun FeatureRow(text: String) {
    val scheme = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(22.dp)
                .clip(CircleShape)
                .background(scheme.surface.copy(alpha = 0.8f)),
            contentAlignment = Alignment.Center,
        ) {
            // contentDescription is null because the icon is decorative and the text beside it
            // carries the meaning.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = scheme.onPrimaryContainer,
            )
        }
        Spacer(Modifier.width(12.dp))
        Text(
            text = text,
            color = scheme.onPrimaryContainer,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Fixed-size previews with darkTheme false and true show how the scheme-derived colors shift
 * between themes.
 */
@Preview(widthDp = 420, heightDp = 620)
@Composable
private fun AuthBrandPanelPreview() {
    AppTheme(darkTheme = false) {
        AuthBrandPanel()
    }
}

@Preview(widthDp = 420, heightDp = 620)
@Composable
private fun AuthBrandPanelDarkPreview() {
    AppTheme(darkTheme = true) {
        AuthBrandPanel()
    }
}

package online.renlenex.app.ui.component

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The app mark at [size], as the sign-in pages and notices show it. */
@Composable
fun AuthLogo(size: Dp = 40.dp) = RenlenexLogo(size = size)

/** A back link above an auth form: an arrow and a [label]. */
@Composable
fun AuthBackButton(onClick: () -> Unit, label: String) {
    TextButton(onClick = onClick) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.size(6.dp))
        Text(label)
    }
}

/** The card an auth form sits on, padded by [pad]. */
@Composable
fun AuthCard(pad: Dp = 24.dp, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 1.dp,
    ) {
        Column(Modifier.padding(pad), verticalArrangement = Arrangement.spacedBy(14.dp), content = content)
    }
}

/** An auth page's heading: the mark (when [showLogo]), the title and a line under it. */
@Composable
fun AuthHeading(title: String, subtitle: String? = null, showLogo: Boolean = false) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (showLogo) AuthLogo(48.dp)
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
        subtitle?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

/**
 * An auth step's title block: an icon tile, a small overline, the title (`title` or `phase`) and
 * the subtitle. [accessibilityLabel] names the block for screen readers.
 */
@Composable
fun AuthTitle(
    title: String? = null,
    subtitle: AnnotatedString? = null,
    largeTitle: Boolean = false,
    overline: String? = null,
    icon: (@Composable () -> Unit)? = null,
    phase: String? = null,
    accessibilityLabel: String? = null,
    large: Boolean = largeTitle,
) {
    val scheme = MaterialTheme.colorScheme
    Column(
        Modifier.padding(vertical = 12.dp).then(
            if (accessibilityLabel != null) Modifier.semantics { contentDescription = accessibilityLabel } else Modifier,
        ),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        icon?.let {
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(scheme.primaryContainer),
                contentAlignment = Alignment.Center,
            ) { CompositionLocalProvider(LocalContentColor provides scheme.onPrimaryContainer) { it() } }
        }
        overline?.let { Text(it, style = MaterialTheme.typography.labelLarge, color = scheme.primary, fontWeight = FontWeight.Bold) }
        Text(
            title ?: phase.orEmpty(),
            style = if (large) MaterialTheme.typography.headlineMedium else MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
        )
        subtitle?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = scheme.onSurfaceVariant) }
    }
}

/**
 * The panel an auth form sits in, [topSpacing] below what comes before it. The inner padding is
 * `panelPadding` or `contentPadding`.
 */
@Composable
fun AuthPanel(
    modifier: Modifier = Modifier,
    topSpacing: Dp = 16.dp,
    panelPadding: Dp = 20.dp,
    contentPadding: Dp = panelPadding,
    elevation: Dp = 1.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier.fillMaxWidth()) {
        Spacer(Modifier.height(topSpacing))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = elevation,
        ) {
            Column(Modifier.padding(contentPadding), verticalArrangement = Arrangement.spacedBy(14.dp), content = content)
        }
    }
}

/** A prompt and an action link at the top of a wide auth page: "Remembered it? Sign in". */
@Composable
fun AuthTopBar(prompt: String, actionLabel: String, onAction: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
        Text(prompt, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        TextButton(onClick = onAction) { Text(actionLabel, fontWeight = FontWeight.Bold) }
    }
}

/** A phone-sized auth page: one scrolling column inside the system bars (`header`, then `content`). */
@Composable
fun AuthPhonePage(
    barInsets: PaddingValues,
    header: @Composable ColumnScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit = {},
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(barInsets)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        header()
        content()
    }
}

/**
 * A wide auth page: the brand panel on the left, and on the right the top bar (`topBar` or
 * `header`) above the form, capped at [formMaxWidth] and centred.
 */
@Composable
fun AuthWidePage(
    barInsets: PaddingValues,
    formMaxWidth: Dp = 480.dp,
    topBar: @Composable () -> Unit = {},
    header: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    Row(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(barInsets)) {
        AuthBrandPanel(Modifier.weight(1f).fillMaxHeight())
        Column(Modifier.weight(1f).fillMaxHeight()) {
            topBar()
            header()
            ScrollableCenter(padding = 24.dp) {
                Column(Modifier.widthIn(max = formMaxWidth).fillMaxWidth(), content = content)
            }
        }
    }
}

/** Content centred in the space left inside [barInsets], scrolling when it is taller. */
@Composable
fun ScrollableCenter(
    barInsets: PaddingValues = PaddingValues(0.dp),
    padding: Dp = 0.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxSize().padding(barInsets)) {
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .heightIn(min = maxHeight)
                .padding(padding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content,
        )
    }
}

/** Auth screens slide in from the end and fade. */
val authEnterTransition: EnterTransition = slideInHorizontally { it / 4 } + fadeIn()
val authExitTransition: ExitTransition = slideOutHorizontally { -it / 4 } + fadeOut()

/** Going back, auth screens slide the other way. */
val authPopEnterTransition: EnterTransition = slideInHorizontally { -it / 4 } + fadeIn()
val authPopExitTransition: ExitTransition = slideOutHorizontally { it / 4 } + fadeOut()

/** The change between two steps of an auth form: forward slides in from the end, back from the start. */
fun AnimatedContentTransitionScope<*>.authStepTransform(forward: Boolean): ContentTransform =
    if (forward) authEnterTransition togetherWith authExitTransition
    else authPopEnterTransition togetherWith authPopExitTransition

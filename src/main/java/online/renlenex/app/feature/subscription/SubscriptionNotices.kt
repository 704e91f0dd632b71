/*
 * Draws the subscription status UI in four places: a dashboard notice, a read-only strip at the
 * top, a sheet shown after a save is refused, and a full-screen page shown once the subscription
 * has ended. Each one reads a Subscription and picks its wording from the status, the canManage
 * flag and the platform flag showsSubscriptionPayment. Optional fields become optional sentences
 * through listOfNotNull, so a missing date or amount drops its sentence instead of printing a gap.
 * None of these composables keep state; every tap goes back to the caller through a lambda, and
 * the caller decides when each surface is shown.
 */
package online.renlenex.app.feature.subscription

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Autorenew
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.platform.showsSubscriptionPayment
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.Subscription
import online.renlenex.app.domain.model.SubscriptionStatus
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppSheetOrDialog
import online.renlenex.app.ui.component.AuthLogo

/**
 * The dashboard's subscription notice: an overdue notice while in grace, or a dismissible renewal
 * reminder while active.
 *
 * Only shown to a user who can manage the subscription. Grace outranks the renewal notice.
 */
@Composable
fun SubscriptionDashboardNotice(
    subscription: Subscription?,
    renewalDismissed: Boolean,
    onOpen: () -> Unit,
    onLater: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null subscription draws nothing, so callers can pass a value that is still loading or
    // absent.
    subscription ?: return
    // Users without canManage never see a dashboard notice, whatever the status.
    if (!subscription.canManage) return
    // The when takes the first branch that matches. Because GRACE is tested first, a grace
    // subscription never shows the renewal card even if renewalDueSoon is set. Any case that
    // matches neither branch draws nothing.
    when {
        subscription.status == SubscriptionStatus.GRACE -> {
            // The amount is formatted once and used in both the title and the button. When
            // amountDue is null, the title has no " · amount" suffix and the button falls back to
            // "View bill".
            val due = subscription.amountDue?.let(::formatInrFull)
            // Each date sentence is kept only when its ISO string formats to a non-null display
            // date. If both dates are missing, the body is empty and NoticeCard skips the body
            // text.
            NoticeCard(
                tone = MaterialTheme.extendedColors.warning,
                icon = Icons.Outlined.Schedule,
                title = "Renlenex payment overdue" + if (due != null) " · $due" else "",
                body = listOfNotNull(
                    isoToDisplayDate(subscription.overdueSince)?.let { "Due on $it." },
                    isoToDisplayDate(subscription.readOnlyFrom)
                        ?.let {
                            "From $it you can still view everything and collect fees, but you can't " +
                                "add or change records until it's paid."
                        },
                ).joinToString(" "),
                modifier = modifier,
            ) {
                // The label reads "Pay" plus the amount only when an amount exists and the
                // platform allows subscription payment. In every case the button calls onOpen.
                AppButton(
                    text = if (due != null && showsSubscriptionPayment) "Pay $due" else "View bill",
                    onClick = onOpen,
                )
            }
        }

        // All four conditions must hold. A dismissed reminder stays hidden, and on a platform
        // where showsSubscriptionPayment is false the renewal card never appears, even when a
        // renewal is due.
        subscription.renewalDueSoon &&
            !renewalDismissed &&
            subscription.status == SubscriptionStatus.ACTIVE &&
            showsSubscriptionPayment -> {
            // If renewsOn does not format, the title uses a fixed renewal day. The first body
            // sentence is the formatted amount, then " for " and the session when a session is
            // present, then a full stop. With no renewalAmount, only the fixed second sentence is
            // shown.
            NoticeCard(
                tone = MaterialTheme.extendedColors.tints.navy,
                icon = Icons.Outlined.Autorenew,
                title = "Renlenex renews on ${isoToDisplayDate(subscription.renewsOn) ?: "1 April"}",
                body = listOfNotNull(
                    subscription.renewalAmount?.let { amount ->
                        formatInrFull(amount) +
                            (subscription.renewalSession?.let { " for $it" } ?: "") +
                            "."
                    },
                    "The bill arrives here; pay any time before then.",
                ).joinToString(" "),
                modifier = modifier,
            ) {
                // The card keeps no dismissal state of its own. It stays hidden only while the
                // caller passes renewalDismissed as true, which this card can reach only through
                // onLater.
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    TextButton(onClick = onOpen) { Text("View bill") }
                    TextButton(onClick = onLater) { Text("Later") }
                }
            }
        }
    }
}

/**
 * Draws a tinted flat card with a square icon badge next to a bold title and an optional body,
 * with the caller's actions placed underneath at full column width. The badge reverses the tone's
 * colours: it is filled with onColorContainer and the glyph is tinted colorContainer, so it stands
 * out against the card's container colour.
 */
@Composable
private fun NoticeCard(
    tone: ColorFamily,
    icon: ImageVector,
    title: String,
    body: String,
    modifier: Modifier = Modifier,
    actions: @Composable () -> Unit,
) {
    AppFlatCard(modifier = modifier.fillMaxWidth(), tone = tone) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The badge is a fixed 36dp square, and its 18dp icon is centred by the Box inside
                // it.
                Surface(
                    modifier = Modifier.size(36.dp),
                    color = tone.onColorContainer,
                    shape = RoundedCornerShape(10.dp),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            tint = tone.colorContainer,
                            modifier = Modifier.size(18.dp),
                        )
                    }
                }
                // weight(1f) gives the text column all the width left after the badge and the 12dp
                // gap, so long titles wrap instead of pushing past the card edge.
                Column(verticalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.weight(1f)) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleSmall,
                        color = tone.onColorContainer,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    // A blank body is skipped, so there is no empty Text and no extra 4dp gap
                    // under the title.
                    if (body.isNotBlank()) {
                        Text(
                            text = body,
                            style = MaterialTheme.typography.bodySmall,
                            color = tone.onColorContainer,
                        )
                    }
                }
            }
            // Actions go below the icon-and-text row, so buttons start at the card's left padding
            // rather than under the title.
            actions()
        }
    }
}

/**
 * The top strip shown while the subscription is read-only.
 */
@Composable
fun SubscriptionStrip(
    subscription: Subscription?,
    onOpen: () -> Unit,
) {
    // status holds the Subscription itself, so status.status is its enum. A null subscription
    // draws nothing.
    val status = subscription ?: return
    // The strip appears only for statuses whose isReadOnly flag is true.
    if (!status.status.isReadOnly) return
    val scheme = MaterialTheme.colorScheme
    val since = isoToDisplayDate(status.readOnlyFrom)
    // SUSPENDED is checked first and gets the same text for everyone. Managers get parts joined by
    // " · ": with a date and an amount, both parts appear; with neither, the text is just
    // "Read-only". Everyone else gets a fixed explanation of what still works.
    val text = when {
        status.status == SubscriptionStatus.SUSPENDED ->
            "Read-only: this school is on hold with Renlenex"

        status.canManage ->
            listOfNotNull(
                since?.let { "Read-only since $it" } ?: "Read-only",
                status.amountDue?.let { "${formatInrFull(it)} unpaid" },
            ).joinToString(" · ")

        else -> "Read-only until the school pays Renlenex. Fee collection and the roll call still work."
    }
    // The strip uses the error colour pair, so the icon and both texts inherit onError as their
    // content colour.
    Surface(color = scheme.error, contentColor = scheme.onError) {
        // The bar is painted to the top edge, and only the glyphs below it clear the status bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal),
                )
                .then(
                    if (status.canManage) {
                        // Modifier order matters here. Insets padding comes before clickable, so
                        // the touch target and ripple exclude the status-bar area. The min height
                        // and inner padding come after, so the whole padded row reacts to taps.
                        // Only managers get the click; others get a plain Modifier and the strip
                        // is not interactive.
                        Modifier.clickable(
                            role = Role.Button,
                            onClickLabel = "Open subscription",
                            onClick = onOpen,
                        )
                    } else {
                        Modifier
                    },
                )
                .heightIn(min = 44.dp)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Icon(
                imageVector = Icons.Outlined.Lock,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            // Weighting the main text keeps room for the trailing label, and anything past two
            // lines is cut off with an ellipsis.
            Text(
                text = text,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // The trailing hint is shown only when the row is clickable, so it always matches the
            // canManage check above. Its wording follows the payment flag.
            if (status.canManage) {
                Text(
                    text = if (showsSubscriptionPayment) "Pay" else "Details",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }
    }
}

/**
 * The sheet shown when a change could not be saved because the subscription is read-only or
 * cancelled.
 *
 * Only a user who can manage the subscription gets a pay button; everyone else gets a plain "Back".
 */
@Composable
fun SubscriptionPausedSheet(
    subscription: Subscription?,
    onPay: () -> Unit,
    onDismiss: () -> Unit,
) {
    // With a null subscription, cancelled and canPay are both false and due is null. The sheet
    // still opens with the generic unpaid wording and only a Back button.
    val cancelled = subscription?.status == SubscriptionStatus.CANCELLED
    // canPay needs canManage to be exactly true and the subscription not cancelled, so a cancelled
    // subscription never offers payment, even to a manager.
    val canPay = subscription?.canManage == true && !cancelled
    val due = subscription?.amountDue?.let(::formatInrFull)
    AppSheetOrDialog(onDismiss = onDismiss) {
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Surface(
                modifier = Modifier.size(44.dp),
                color = MaterialTheme.colorScheme.errorContainer,
                shape = RoundedCornerShape(12.dp),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = Icons.Outlined.Lock,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.error,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
            Text(
                text = if (cancelled) {
                    "Not saved: the subscription has ended"
                } else {
                    "Not saved: Renlenex is read-only"
                },
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
            )
            // Cancelled takes precedence. Next, a payer sees the amount in the sentence, or the
            // word "subscription" if there is no amount. Everyone else is told to ask the school
            // owner.
            Text(
                text = when {
                    cancelled ->
                        "This school's Renlenex subscription is cancelled, so nothing can be changed. " +
                            "Write to Renlenex to switch it back on."

                    canPay ->
                        "The ${due ?: "subscription"} bill is unpaid, so new records and changes are " +
                            "paused. What you typed is still on the screen; once Renlenex records your " +
                            "payment, save again."

                    else ->
                        "The school's Renlenex subscription is unpaid, so new records and changes are " +
                            "paused. What you typed is still on the screen. Ask the school owner to pay Renlenex."
                },
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The line saying daily work continues is left out for a cancelled subscription,
            // because on that branch nothing can be changed.
            if (!cancelled) {
                Text(
                    text = "Collecting fees, receipts, the roll call and homework keep working.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.size(4.dp))
            // The pay button follows the same label rule as the dashboard notice but calls onPay.
            if (canPay) {
                AppButton(
                    text = if (due != null && showsSubscriptionPayment) "Pay $due" else "View bill",
                    onClick = onPay,
                )
            }
            // Back becomes the primary button whenever there is no pay button, so the sheet always
            // has exactly one primary action.
            AppButton(
                text = "Back",
                onClick = onDismiss,
                variant = if (canPay) AppButtonVariant.Secondary else AppButtonVariant.Primary,
            )
        }
    }
}

/**
 * The full-screen page shown once the subscription has ended.
 *
 * A user who can manage the subscription also gets a way to the bills; everyone can sign out.
 */
@Composable
fun SubscriptionEndedScreen(
    subscription: Subscription,
    schoolName: String?,
    onOpenSubscription: () -> Unit,
    onLogout: () -> Unit,
) {
    // Unlike the other surfaces, this one takes a non-null subscription, so the caller must choose
    // when to show it.
    val scheme = MaterialTheme.colorScheme
    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing),
        contentAlignment = Alignment.TopCenter,
    ) {
        // widthIn caps the column at 520dp, and fillMaxWidth fills up to that cap; on wide screens
        // the TopCenter box centres it. Because padding comes after verticalScroll, the padding
        // scrolls with the content.
        Column(
            modifier = Modifier
                .widthIn(max = 520.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 40.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            AuthLogo(48.dp)
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The school line is left out when no name is known, and the heading then comes
                // first.
                if (schoolName != null) {
                    Text(
                        text = schoolName,
                        style = MaterialTheme.typography.labelLarge,
                        color = scheme.onSurfaceVariant,
                    )
                }
                Text(
                    text = "Your Renlenex subscription has ended",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.ExtraBold,
                )
                // When the subscription has no contactEmail, the text falls back to a built-in
                // address.
                val contactEmail = subscription.contactEmail ?: "hello@support.example"
                Text(
                    text = "Your records are safe and nothing has been deleted. To switch Renlenex " +
                        "back on, or to get a copy of your data, write to $contactEmail.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = scheme.onSurfaceVariant,
                )
            }
            // Only managers get the way to bills. Sign out is always shown and stays the primary
            // action.
            if (subscription.canManage) {
                AppButton(
                    text = "Bills and receipts",
                    onClick = onOpenSubscription,
                    variant = AppButtonVariant.Secondary,
                )
            }
            AppButton(text = "Sign out", onClick = onLogout)
        }
    }
}

// ---------------------------------------------------------------------------------------------
// Previews.
// ---------------------------------------------------------------------------------------------

private val overdue = online.renlenex.app.domain.model.Subscription(
    status = online.renlenex.app.domain.model.SubscriptionStatus.GRACE,
    canManage = true,
    overdueSince = "2026-10-05",
    readOnlyFrom = "2026-10-21",
    balance = "3750.00",
)

/**
 * Previews the grace branch with a manager and no dismissal.
 */
@Preview(widthDp = 390, heightDp = 260)
@Composable
private fun GraceNoticePreview() {
    AppTheme {
        SubscriptionDashboardNotice(
            subscription = overdue,
            renewalDismissed = false,
            onOpen = {},
            onLater = {},
            modifier = Modifier.padding(16.dp),
        )
    }
}

/**
 * Copies the grace sample but clears its overdue dates and sets the renewal fields, so the second
 * branch matches. It draws anything only where showsSubscriptionPayment is true.
 */
@Preview(widthDp = 390, heightDp = 220)
@Composable
private fun RenewalNoticePreview() {
    AppTheme {
        SubscriptionDashboardNotice(
            subscription = overdue.copy(
                status = online.renlenex.app.domain.model.SubscriptionStatus.ACTIVE,
                overdueSince = null,
                readOnlyFrom = null,
                renewsOn = "2027-04-01",
                renewalDueSoon = true,
                renewalAmount = "3750.00",
                renewalSession = "2027-28",
            ),
            renewalDismissed = false,
            onOpen = {},
            onLater = {},
            modifier = Modifier.padding(16.dp),
        )
    }
}

/**
 * Uses the grace sample as a manager, so it draws only if GRACE counts as read-only.
 */
@Preview(widthDp = 390, heightDp = 120)
@Composable
private fun StripPreview() {
    AppTheme {
        SubscriptionStrip(subscription = overdue, onOpen = {})
    }
}

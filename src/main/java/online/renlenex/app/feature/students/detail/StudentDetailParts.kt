/*
 * Compose building blocks shared by the detail and profile pages: section cards, rows, tags, field
 * grids, a responsive top bar, a tab strip, a mapping from EmployeeDetail to profile sections, and
 * loading skeletons. DetailSection places a DetailHeading and an optional DetailLink above caller
 * content, and DetailGreyTag and DetailFieldGrid build on DetailTag and DetailField. The layouts
 * switch on available width at three points: the top bar at 600dp, DetailFieldGrid on
 * rowChipFitsInline, and DetailShimmer at DETAIL_TWO_PANE_MIN_WIDTH. The only state held here is
 * the top bar's overflow-menu flag, and tab selection is left to the caller through DetailTabs'
 * index callback.
 */
package online.renlenex.app.feature.students.detail

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.width
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.theme.ColorFamily
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Tab
import online.renlenex.app.ui.component.AppShimmerBlock
import online.renlenex.app.ui.component.AppShimmerCircle
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.SquareIconButton
import online.renlenex.app.ui.component.appNavyInk

/** Flat section card with a bold heading and an optional right-side link. */
@Composable
fun DetailSection(
    title: String,
    modifier: Modifier = Modifier,
    action: Pair<String, () -> Unit>? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The card fills the width after whatever the caller's modifier adds, so callers can add
    // spacing but cannot narrow it through this parameter.
    AppFlatCard(modifier.fillMaxWidth()) {
        Column(
            Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The heading takes weight 1f, which pushes the trailing slot and then the action link
            // to the right edge. When both are given, the trailing content sits to the left of the
            // link.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                DetailHeading(title, Modifier.weight(1f))
                if (trailing != null) trailing()
                if (action != null) {
                    val (label, onClick) = action
                    DetailLink(label, onClick)
                }
            }
            // Caller content is laid out in the column's scope, so it gets the same 14dp spacing
            // as the header row above it.
            content()
        }
    }
}

/** Section heading in the shared card-heading style. */
@Composable
fun DetailHeading(title: String, modifier: Modifier = Modifier) {
    // Delegate to the one shared heading.
    AppCardHeading(title, modifier)
}

/** Compact clickable text link in the link ink. */
@Composable
fun DetailLink(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The clip comes before clickable so the ripple is bounded by the 6dp rounded shape. The
    // padding comes after it so the padded area is part of the touch target.
    Text(
        text = label,
        color = detailLinkColor(),
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.ExtraBold,
        maxLines = 1,
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 2.dp),
    )
}

/** Link ink in the app's navy. */
@Composable
fun detailLinkColor(): Color = appNavyInk()

/** Small icon badge on a tonal colour container. */
@Composable
fun DetailBadge(icon: ImageVector, tone: ColorFamily, size: Dp = 36.dp) {
    // The corner radius is a third of the badge size and the icon is half of it. At the default
    // 36dp this gives 12dp corners and an 18dp icon.
    Box(
        Modifier
            .size(size)
            .clip(RoundedCornerShape(size / 3))
            .background(tone.colorContainer),
        contentAlignment = Alignment.Center,
    ) {
        // The null content description makes the icon decorative, so nearby text has to carry the
        // meaning.
        Icon(icon, null, Modifier.size(size / 2), tint = tone.onColorContainer)
    }
}

/**
 * A generic detail row — leading slot, title + subtitle, trailing actions.
 * Optional [below] slot under the text.
 */
@Composable
fun DetailRow(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    leading: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    below: (@Composable ColumnScope.() -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val scheme = MaterialTheme.colorScheme
    // Clipping and click handling are added only when onClick is given. A row without it has no
    // ripple and is not focusable as a button.
    val rowModifier = if (onClick != null) {
        Modifier
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
    } else {
        Modifier
    }
    // With a below slot the column grows taller, so the row aligns to the top to keep the leading
    // and trailing content level with the title rather than centred on the whole block.
    Row(
        modifier.fillMaxWidth().then(rowModifier),
        verticalAlignment = if (below != null) Alignment.Top else Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (leading != null) leading()
        // The text column takes all width left between the leading and trailing slots, so long
        // titles wrap instead of pushing the trailing actions off screen.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                title,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.ExtraBold,
                color = scheme.onSurface,
            )
            if (subtitle != null) {
                Text(
                    subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
            }
            // The below slot comes after the subtitle and shares the column's 2dp spacing.
            if (below != null) below()
        }
        if (trailing != null) trailing()
    }
}

/** Rounded-square two-tone text tag. */
@Composable
fun DetailTag(text: String, container: Color, content: Color, modifier: Modifier = Modifier) {
    // softWrap false together with maxLines 1 keeps a tag on one line. Clip, then background, then
    // padding gives a rounded coloured box with the padding inside the colour.
    Text(
        text,
        color = content,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.ExtraBold,
        maxLines = 1,
        softWrap = false,
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(container)
            .padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

/** Neutral grey tag. */
@Composable
fun DetailGreyTag(text: String) {
    val scheme = MaterialTheme.colorScheme
    // The grey look comes from surfaceContainerHigh behind onSurfaceVariant text.
    DetailTag(text, scheme.surfaceContainerHigh, scheme.onSurfaceVariant)
}

/** Outlined secondary button, drawn by the shared [AppOutlinedPill]. */
@Composable
fun DetailOutlinedButton(
    label: String,
    icon: ImageVector?,
    onClick: () -> Unit,
    enabled: Boolean = true,
) = AppOutlinedPill(label, icon, enabled, onClick)

/** A key/value cell of a detail grid. */
@Composable
fun DetailField(label: String, value: String, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    // The label is stacked above the value. The value has no line limit, so long values wrap
    // inside the cell's width.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
        Text(
            value,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            color = scheme.onSurface,
        )
    }
}

/** Field grid — two columns when a row fits inline, otherwise one. */
@Composable
fun DetailFieldGrid(items: List<Pair<String, String>>) {
    // The column count is decided on each composition, so a width change can reflow the grid
    // between two columns and one.
    val cols = if (rowChipFitsInline()) 2 else 1
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // chunked splits the items into rows of cols. For example, five items with two columns
        // give rows of 2, 2 and 1, and an empty list draws no rows.
        items.chunked(cols).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                row.forEach { (label, value) -> DetailField(label, value, Modifier.weight(1f)) }
                // For the odd fifth item the empty weighted Box takes the second half, so that
                // field stays half width instead of stretching across the row.
                if (row.size < cols) Box(Modifier.weight(1f)) // keep the column alignment
            }
        }
    }
}

// ─── Header actions ─────────────────────────────────────────────────────────────

/**
 * The detail-page top bar: a circular back button, on a wide screen the
 * breadcrumb and the page title, and the actions on the right. Content caps
 * at 1200dp.
 *
 * On a narrow screen the breadcrumb and title are hidden and Edit collapses
 * to a [SquareIconButton].
 *
 * [onEdit] = null hides the Edit control; [menu] empty hides the overflow.
 * Neither shows without a [title].
 */
@Composable
fun DetailPageTopBar(
    crumb: String,
    title: String?,
    onBack: () -> Unit,
    onEdit: (() -> Unit)?,
    menu: List<DetailMenuItem> = emptyList(),
) {
    val scheme = MaterialTheme.colorScheme
    // The background is drawn before the inset padding, so it extends under the status bar and
    // side cutouts while the content stays clear of them.
    BoxWithConstraints(
        Modifier.fillMaxWidth().background(scheme.background)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)),
    ) {
        // The wide layout starts at exactly 600dp, so a 599dp window gets the narrow layout.
        val wide = maxWidth >= 600.dp
        // widthIn comes before fillMaxWidth, so the row fills the screen up to 1200dp and is
        // centred beyond that.
        Row(
            Modifier.align(Alignment.TopCenter).widthIn(max = 1200.dp).fillMaxWidth()
                .padding(horizontal = if (wide) 28.dp else 16.dp, vertical = if (wide) 16.dp else 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Always: a circular back button.
            Surface(onClick = onBack, modifier = Modifier.size(44.dp), shape = CircleShape, color = scheme.surface,
                border = BorderStroke(1.dp, scheme.surfaceVariant)) { Box(contentAlignment = Alignment.Center) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Back", tint = MaterialTheme.colorScheme.onSurface) } }
            // Both a wide screen and a non-null title are needed. The title's weight lets it
            // ellipsize, while the breadcrumb keeps its natural width.
            if (wide && title != null) {
                // Breadcrumb in muted grey, then the page name in bold.
                Text("$crumb ›", style = MaterialTheme.typography.bodyMedium, color = scheme.onSurfaceVariant, maxLines = 1)
                Text(title, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.ExtraBold,
                    color = scheme.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            } else {
                Spacer(Modifier.weight(1f)) // narrow: push the actions to the right
            }
            // Right-side tools — Edit and the overflow, only when there is a title.
            if (title != null) {
                // On a wide screen Edit is a labelled pill, and on a narrow one it is an icon-only
                // square button. Either way it calls the same onEdit.
                if (onEdit != null) {
                    if (wide) {
                        DetailOutlinedButton("Edit", Icons.Outlined.Edit, onClick = onEdit)
                    } else {
                        SquareIconButton(Icons.Outlined.Edit, "Edit", onClick = onEdit)
                    }
                }
                if (menu.isNotEmpty()) {
                    // The open flag is remembered inside this branch. If the menu becomes empty
                    // the state leaves composition, and it starts closed again when items return.
                    var menuOpen by remember { mutableStateOf(false) }
                    // The Box wraps the button and the menu so the dropdown is anchored to the
                    // overflow button.
                    Box {
                        SquareIconButton(Icons.Outlined.MoreVert, "More actions") { menuOpen = true }
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            menu.forEach { entry ->
                                DropdownMenuItem(
                                    onClick = { menuOpen = false; entry.onClick() },
                                    leadingIcon = { Icon(entry.icon, null) },
                                    text = { Text(entry.label) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// ─── Profile layout pieces shared by the detail pages ─────────────────────────────

/** From this width a detail page shows its hero card beside the tabs (two panes). */
val DETAIL_TWO_PANE_MIN_WIDTH: Dp = 900.dp

/** Pill chip of the hero header; [active] adds a leading dot in the content colour. */
@Composable
fun HeroChip(label: String, container: Color, content: Color, active: Boolean = false) {
    // Clipping to CircleShape on a row shorter than it is wide gives a pill with fully rounded
    // ends.
    Row(
        Modifier.clip(CircleShape).background(container).padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The dot uses the text colour, so it matches the chip's tone.
        if (active) Box(Modifier.size(6.dp).clip(CircleShape).background(content))
        Text(label, color = content, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.ExtraBold, maxLines = 1)
    }
}

/** Label / value rows of a profile section. */
@Composable
fun DetailRows(rows: List<Pair<String, String>>) {
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        rows.forEach { (label, value) ->
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // The label and value weights of 1 and 1.4 split the width left after the 16dp gap
                // at about 42% and 58%. Neither text has a line limit, so both wrap.
                Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, color = scheme.onSurfaceVariant)
                Text(value, Modifier.weight(1.4f), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, color = scheme.onSurface)
            }
        }
    }
}

/** The tab strip of a profile: one tab per title. */
@Composable
fun DetailTabs(tabs: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    // The transparent container lets the surrounding card show through. The selected index comes
    // from the caller, and tapping a tab only reports its index through onSelect.
    SecondaryTabRow(selectedTabIndex = selected, containerColor = Color.Transparent) {
        tabs.forEachIndexed { i, title ->
            Tab(selected = i == selected, onClick = { onSelect(i) }, text = { Text(title, fontWeight = FontWeight.Bold) })
        }
    }
}

/** What a profile shows of a person, by section. */
class ProfileView(
    val personalRows: List<Pair<String, String>>,
    val conductRows: List<Pair<String, String>>,
    val conductText: String,
    val contactRows: List<Pair<String, String>>,
    val addressText: String,
)

/** The profile sections of a staff member; blank fields are left out. */
fun EmployeeDetail.profileView(): ProfileView {
    /**
     * Each value is kept only when it is non-null and not blank, and it is kept as given, not
     * trimmed. Order follows the arguments. For example, a gender of " " and a null religion are
     * both dropped.
     */
    fun rows(vararg pairs: Pair<String, String?>) =
        pairs.mapNotNull { (k, v) -> v?.takeIf { it.isNotBlank() }?.let { k to it } }
    /**
     * A section whose values are all missing comes back as an empty list.
     */
    return ProfileView(
        personalRows = rows(
            "Date of birth" to person.dob, "Gender" to person.gender, "Father / husband" to fatherOrHusbandName,
            "Blood group" to person.bloodGroup, "Religion" to person.religion, "National ID" to person.nationalId,
        ),
        conductRows = rows("Qualifications" to qualifications, "Experience" to experience),
        conductText = "",
        contactRows = rows(
            "Phone" to person.phone, "Email" to person.email, "Employee no." to employeeNo,
            "Designation" to designation, "Joined" to joiningDate,
        ),
        addressText = person.address.orEmpty(),
    )
}

/** Skeleton of a hero card in [layout]; [chips] adds the chip row. */
@Composable
fun HeroSkeleton(layout: HeroLayout, chips: Boolean) {
    AppFlatCard(Modifier.fillMaxWidth()) {
        // The name bar and optional chip bar are shared by both layouts, so the skeleton keeps the
        // same text blocks whichever arrangement is chosen.
        val inner: @Composable () -> Unit = {
            AppShimmerBlock(180.dp, 22.dp)
            if (chips) AppShimmerBlock(140.dp, 18.dp)
        }
        // Only the Row layout puts the avatar circle beside the text. Every other layout value
        // stacks the avatar over centred text.
        if (layout == HeroLayout.Row) {
            Row(Modifier.padding(20.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                AppShimmerCircle(72.dp)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { inner() }
            }
        } else {
            Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                AppShimmerCircle(72.dp)
                inner()
            }
        }
    }
}

/** Skeleton of one section card of label / value rows. */
@Composable
fun FieldsSkeleton() {
    AppFlatCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // One 120dp heading bar, then four 240dp line bars, roughly mimic a section card of
            // label and value rows.
            AppShimmerBlock(120.dp, 18.dp)
            repeat(4) { AppShimmerBlock(240.dp, 14.dp) }
        }
    }
}

/** Loading placeholder of a profile page with [tabs]; [withLogin] adds the sign-in card's chip row. */
@Composable
fun DetailShimmer(tabs: List<String>, withLogin: Boolean) {
    AppShimmerHost {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // There is one 28dp pill per tab title, so the skeleton shows as many tabs as the real
            // page. An empty list draws an empty row.
            val fields: @Composable () -> Unit = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { tabs.forEach { _ -> AppShimmerBlock(72.dp, 28.dp) } }
                FieldsSkeleton()
            }
            // At 900dp or more the hero skeleton sits in a fixed 340dp pane in the centred column
            // layout, and the fields take the rest. Narrower widths stack the hero above the
            // fields.
            if (maxWidth >= DETAIL_TWO_PANE_MIN_WIDTH) {
                Row(Modifier.padding(horizontal = 28.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                    Box(Modifier.width(340.dp)) { HeroSkeleton(HeroLayout.Column, withLogin) }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(14.dp)) { fields() }
                }
            } else {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    HeroSkeleton(HeroLayout.Stacked, withLogin)
                    fields()
                }
            }
        }
    }
}

package online.renlenex.app.core.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Window classification, measured in font-scale-adjusted dp:
 *
 * - [Compact]   < 600dp wide
 * - [Medium]    ≥ 600dp wide
 * - [Expanded]  ≥ 840dp wide and ≥ 480dp tall
 *
 * Width alone does not prove there is room: with enlarged fonts the same
 * pixels hold fewer effective dp, so [windowSizeFor] divides by the font scale.
 */
enum class WindowSize {
    /**
     * Declared from smallest to largest window.
     */
    Compact,

    Medium,

    Expanded,
}

/** Minimum effective width for wide, multi-column content. */
val WIDE_CONTENT_MIN_WIDTH = 600.dp

/** Minimum effective width for the DENSE table rendering. */
val DENSE_TABLE_MIN_WIDTH = 840.dp

/**
 * Fixed column floors shared by the dense subject tables. [fitsSubjectTable]
 * checks a width against
 * `SUBJECT_COL_MIN + examCount * TERM_COL + YEAR_COL + GRADE_COL`.
 */
val SUBJECT_COL_MIN = 160.dp
val TERM_COL = 92.dp
val YEAR_COL = 64.dp
val GRADE_COL = 56.dp

/**
 * Column floors of the class timetable's week grid. [fitsWeekGrid] checks a
 * width against `SLOT_COL + dayCount * DAY_COL`; [DAY_COL_MAX] is the widest
 * a day column may grow.
 */
val SLOT_COL = 116.dp
val DAY_COL = 128.dp
val DAY_COL_MAX = 176.dp

/** Minimum effective width for the two homework panes side by side. */
val HOMEWORK_PANES_MIN_WIDTH = 760.dp

/** The narrowest width at which TWO tiles can sit side by side. */
val TILE_PAIR_MIN_WIDTH = 320.dp

/** Width one stat tile needs; [fitsStatTiles] multiplies it by the tile count. */
val STAT_TILE_MIN_WIDTH = 104.dp

/**
 * Horizontal row anatomy: the identity block needs [ROW_IDENTITY_MIN_WIDTH]
 * and every action beside it another [ROW_ACTION_MIN_WIDTH].
 */
private val ROW_IDENTITY_MIN_WIDTH = 214.dp
private val ROW_ACTION_MIN_WIDTH = 90.dp

/** Below this effective width the Profile header stacks instead of sitting side by side. */
val PROFILE_HEADER_STACK_MAX_WIDTH = 520.dp

private val RAIL_MIN_WIDTH = 600.dp

/** The full sidebar needs at least this width and this font-scale-adjusted
 *  height; otherwise the rail is used. */
private val SIDEBAR_MIN_WIDTH = 1_000.dp
private val SIDEBAR_MIN_HEIGHT = 480.dp

/**
 * Geometry divided by the font scale Compose paints with; scales below 1x
 * count as 1x. The [@Composable] overloads below read
 * [LocalDensity]'s font scale, while the overloads taking `fontScale` keep the
 * predicates testable from a plain JVM test.
 */
internal fun effectiveWidth(width: Dp, fontScale: Float): Dp = width / fontScale.coerceAtLeast(1f)

internal fun effectiveHeight(height: Dp, fontScale: Float): Dp = height / fontScale.coerceAtLeast(1f)

fun isWideContent(width: Dp, fontScale: Float): Boolean =
    effectiveWidth(width, fontScale) >= WIDE_CONTENT_MIN_WIDTH

@Composable
fun isWideContent(width: Dp): Boolean = isWideContent(width, LocalDensity.current.fontScale)

internal fun fitsDenseTable(width: Dp, fontScale: Float): Boolean =
    effectiveWidth(width, fontScale) >= DENSE_TABLE_MIN_WIDTH

@Composable
fun fitsDenseTable(width: Dp): Boolean = fitsDenseTable(width, LocalDensity.current.fontScale)

/** Width needed by a dense subject×grade table for this exact term set.
 *  [examCount] is the caller's number of term columns. */
internal fun fitsSubjectTable(width: Dp, examCount: Int, fontScale: Float): Boolean =
    effectiveWidth(width, fontScale) >= SUBJECT_COL_MIN + TERM_COL * examCount + YEAR_COL + GRADE_COL

@Composable
internal fun fitsSubjectTable(width: Dp, examCount: Int): Boolean =
    fitsSubjectTable(width, examCount, LocalDensity.current.fontScale)

/** Week-grid check — see [SLOT_COL]. A zero-day grid has no columns, so it
 *  never fits. */
internal fun fitsWeekGrid(width: Dp, dayCount: Int, fontScale: Float): Boolean {
    // Without this guard a zero-day grid would need only SLOT_COL (116dp) and would pass.
    if (dayCount <= 0) return false
    // Five days need 116 + 5 * 128 = 756dp, which is about 983dp raw at 1.3x font scale.
    return effectiveWidth(width, fontScale) >= SLOT_COL + DAY_COL * dayCount
}

@Composable
internal fun fitsWeekGrid(width: Dp, dayCount: Int): Boolean =
    fitsWeekGrid(width, dayCount, LocalDensity.current.fontScale)

internal fun timetableTierFor(width: Dp, dayCount: Int, fontScale: Float): TimetableTier = when {
    // Narrow content shows a single day; wide content shows the whole week
    // when the grid fits and falls back to pairs of days when it doesn't.
    !isWideContent(width, fontScale) -> TimetableTier.Day
    // Order matters: Week also needs wide content, even though a one-day grid (244dp) is narrower
    // than 600dp. A wide window with dayCount of zero or less lands on Pair.
    fitsWeekGrid(width, dayCount, fontScale) -> TimetableTier.Week
    else -> TimetableTier.Pair
}

@Composable
internal fun timetableTierFor(width: Dp, dayCount: Int): TimetableTier =
    timetableTierFor(width, dayCount, LocalDensity.current.fontScale)

fun fitsHomeworkPanes(width: Dp, fontScale: Float): Boolean =
    effectiveWidth(width, fontScale) >= HOMEWORK_PANES_MIN_WIDTH

@Composable
fun fitsHomeworkPanes(width: Dp): Boolean =
    fitsHomeworkPanes(width, LocalDensity.current.fontScale)

internal fun fitsTilePair(width: Dp, fontScale: Float): Boolean =
    effectiveWidth(width, fontScale) >= TILE_PAIR_MIN_WIDTH

@Composable
internal fun fitsTilePair(width: Dp): Boolean =
    fitsTilePair(width, LocalDensity.current.fontScale)

internal fun fitsStatTiles(width: Dp, count: Int, fontScale: Float): Boolean =
    effectiveWidth(width, fontScale) >= STAT_TILE_MIN_WIDTH * count

@Composable
internal fun fitsStatTiles(width: Dp, count: Int): Boolean =
    fitsStatTiles(width, count, LocalDensity.current.fontScale)

internal fun fitsRowActions(width: Dp, actionCount: Int, fontScale: Float): Boolean =
    effectiveWidth(width, fontScale) >=
        ROW_IDENTITY_MIN_WIDTH + ROW_ACTION_MIN_WIDTH * actionCount

@Composable
internal fun fitsRowActions(width: Dp, actionCount: Int): Boolean =
    fitsRowActions(width, actionCount, LocalDensity.current.fontScale)

internal fun stacksProfileHeader(width: Dp, fontScale: Float): Boolean =
    effectiveWidth(width, fontScale) < PROFILE_HEADER_STACK_MAX_WIDTH

@Composable
internal fun stacksProfileHeader(width: Dp): Boolean =
    stacksProfileHeader(width, LocalDensity.current.fontScale)

internal fun navigationStyleFor(width: Dp, height: Dp, fontScale: Float): NavigationStyle =
    when {
        // Width is compared raw here, unlike every other predicate, so font scale affects only the
        // height test. At 1200x900dp with font scale 2, the effective height is 450dp, below
        // 480dp, so this gives Rail.
        width < RAIL_MIN_WIDTH -> NavigationStyle.BottomBar
        width >= SIDEBAR_MIN_WIDTH &&
            effectiveHeight(height, fontScale) >= SIDEBAR_MIN_HEIGHT -> NavigationStyle.Sidebar
        else -> NavigationStyle.Rail
    }

@Composable
internal fun navigationStyleFor(width: Dp, height: Dp): NavigationStyle =
    navigationStyleFor(width, height, LocalDensity.current.fontScale)

/** Classifies the window by its font-scale-adjusted width and height. */
fun windowSizeFor(width: Dp, height: Dp, fontScale: Float): WindowSize {
    val scaledWidth = effectiveWidth(width, fontScale)
    val scaledHeight = effectiveHeight(height, fontScale)
    return when {
        // This uses the same bound as WIDE_CONTENT_MIN_WIDTH, so Compact holds exactly when
        // isWideContent is false. Example: 900x500dp at 1.2x gives 750x417dp, which is Medium.
        scaledWidth < 600.dp -> WindowSize.Compact
        // Expanded needs both the width and enough height.
        scaledWidth >= 840.dp && scaledHeight >= 480.dp -> WindowSize.Expanded
        else -> WindowSize.Medium
    }
}

@Composable
fun windowSizeFor(width: Dp, height: Dp): WindowSize =
    windowSizeFor(width, height, LocalDensity.current.fontScale)

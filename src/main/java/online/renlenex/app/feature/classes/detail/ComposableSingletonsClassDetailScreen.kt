/*
 * Holds five composable lambdas that are built once in the object's init block and handed out
 * through read-only getters. One is a loading skeleton, an extension on BoxWithConstraintsScope,
 * so the caller's BoxWithConstraints supplies the maxWidth that picks among its three layouts. The
 * other four render ClassDetailContent with sampleClassDetailState and empty callbacks. Init
 * assigns all five lateinit fields, so a getter never reads an unset one.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.stacksProfileHeader
import online.renlenex.app.feature.students.detail.DETAIL_TWO_PANE_MIN_WIDTH
import online.renlenex.app.feature.students.detail.FieldsSkeleton
import online.renlenex.app.feature.students.detail.HeroLayout
import online.renlenex.app.feature.students.detail.HeroSkeleton
import online.renlenex.app.ui.component.AppShimmerHost

internal object ComposableSingletonsClassDetailScreen {
    /**
     * Runs with a BoxWithConstraintsScope receiver, so it can only be invoked inside a
     * BoxWithConstraints content block.
     */
    private lateinit var _loadingSkeleton: @Composable BoxWithConstraintsScope.() -> Unit
    private lateinit var _contentPreview: @Composable () -> Unit
    private lateinit var _secondContentPreview: @Composable () -> Unit
    private lateinit var _readOnlyContentPreview: @Composable () -> Unit
    private lateinit var _fourthContentPreview: @Composable () -> Unit

init {
            // Loading skeleton that follows the content layout: a fixed 340dp hero column
            // beside the fields at two-pane widths, otherwise the hero above the field cards.
            _loadingSkeleton = {
                AppShimmerHost {
                    // The comparison is inclusive, so a maxWidth exactly equal to
                    // DETAIL_TWO_PANE_MIN_WIDTH already takes the two-pane row.
                    if (maxWidth >= DETAIL_TWO_PANE_MIN_WIDTH) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 28.dp, end = 28.dp, top = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(20.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            Box(modifier = Modifier.width(340.dp)) { HeroSkeleton(HeroLayout.Column, true) }
                            // Weight 1f gives this column whatever the row has left: for a row W
                            // dp wide, that is W minus 56dp of side padding, the 340dp hero box
                            // and the 20dp gap.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(14.dp),
                            ) {
                                FieldsSkeleton()
                                FieldsSkeleton()
                            }
                        }
                    } else {
                        // The stacked flag drives both the side padding and the hero layout below,
                        // so these two stay consistent.
                        val stacked = stacksProfileHeader(maxWidth)
                        val pad = if (stacked) 16.dp else 28.dp
                        // The 640dp test is separate from the stacked check. It only decides
                        // whether the two field skeletons sit side by side or one under the other.
                        val wide = maxWidth >= 640.dp
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = pad, end = pad, top = 4.dp),
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                        ) {
                            // The hero layout mirrors the stacked flag: Stacked when
                            // stacksProfileHeader is true, otherwise Row.
                            HeroSkeleton(if (stacked) HeroLayout.Stacked else HeroLayout.Row, true)
                            if (wide) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // The two equal weights split the row evenly after the 14dp
                                    // gap, e.g. a 600dp row gives each box 293dp.
                                    Box(modifier = Modifier.weight(1f)) { FieldsSkeleton() }
                                    Box(modifier = Modifier.weight(1f)) { FieldsSkeleton() }
                                }
                            } else {
                                // In the narrow case the two skeletons stack vertically, spaced
                                // 14dp apart by the enclosing column.
                                FieldsSkeleton()
                                FieldsSkeleton()
                            }
                        }
                    }
                }
            }
            // Previews of the content with sample data and no-op callbacks.
            _contentPreview = {
                ClassDetailContent(
                    state = sampleClassDetailState(),
                    onIntent = remember { { } },
                    onAddStudent = remember { { } },
                    onStudentClick = remember { { _ -> } },
                    onEdit = remember { { } },
                    onAssignStudent = remember { { } },
                    onBack = remember { { } },
                )
            }
            // Passes the same arguments as contentPreview, so the two render the same content.
            _secondContentPreview = {
                ClassDetailContent(
                    state = sampleClassDetailState(),
                    onIntent = remember { { } },
                    onAddStudent = remember { { } },
                    onStudentClick = remember { { _ -> } },
                    onEdit = remember { { } },
                    onAssignStudent = remember { { } },
                    onBack = remember { { } },
                )
            }
            // This preview sets canManage and canViewMoney to false. The other previews leave
            // them at their defaults.
            _readOnlyContentPreview = {
                ClassDetailContent(
                    state = sampleClassDetailState(),
                    onIntent = remember { { } },
                    canManage = false,
                    canViewMoney = false,
                    onAddStudent = remember { { } },
                    onStudentClick = remember { { _ -> } },
                    onEdit = remember { { } },
                    onAssignStudent = remember { { } },
                    onBack = remember { { } },
                )
            }
            // Also identical in arguments to contentPreview and secondContentPreview.
            _fourthContentPreview = {
                ClassDetailContent(
                    state = sampleClassDetailState(),
                    onIntent = remember { { } },
                    onAddStudent = remember { { } },
                    onStudentClick = remember { { _ -> } },
                    onEdit = remember { { } },
                    onAssignStudent = remember { { } },
                    onBack = remember { { } },
                )
            }
        }

    /**
     * Each getter returns the lambda stored in init unchanged, so repeated reads give the same
     * instance.
     */
    internal val loadingSkeleton: @Composable BoxWithConstraintsScope.() -> Unit
        get() = _loadingSkeleton

    internal val contentPreview: @Composable () -> Unit
        get() = _contentPreview

    internal val secondContentPreview: @Composable () -> Unit
        get() = _secondContentPreview

    /**
     * Only this getter exposes the variant with management and money views turned off.
     */
    internal val readOnlyContentPreview: @Composable () -> Unit
        get() = _readOnlyContentPreview

    internal val fourthContentPreview: @Composable () -> Unit
        get() = _fourthContentPreview
}

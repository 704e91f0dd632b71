/*
 * Holds ready-made composable lambdas for the ID cards screen. Three are lazy-list items: a notice
 * that sheet printing needs a computer, a loading placeholder, and a prompt to pick a class. The
 * rest render IdCardsContent from sampleIdCardsState(), some with copied variants of that state.
 * Every lambda passes no-op handlers for intents and back, so nothing it renders can change state.
 */
package online.renlenex.app.feature.idcards

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Print
import androidx.compose.runtime.Composable
import online.renlenex.app.domain.repository.IdCardSides
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppRowsShimmer

/**
 * Each value is created once, as an object member, and the same lambda instance is handed out on
 * every read.
 */
internal object ComposableSingletonsIdCardsScreenKt {
	@JvmField
	val printNeedsDesktopItem: @Composable LazyItemScope.() -> Unit = {
		AppNoticePanel(title = "Printing a sheet needs web or desktop", body = "A page of ID cards prints nine to a sheet, which this device's printing can't lay out. Open Renlenex on a computer to print a class. One card at a time still works from a student's or staff member's page.", icon = Icons.Outlined.Print)
		}

	@JvmField
	val loadingItem: @Composable LazyItemScope.() -> Unit = {
						AppRowsShimmer(rows = 6)
						}

	@JvmField
	val chooseClassItem: @Composable LazyItemScope.() -> Unit = {
							AppNoticePanel(title = "Choose a class", body = "Pick a class above to see its students and print their cards.", icon = Icons.Outlined.Groups)
							}

	@JvmField
	val sampleCardsPreview: @Composable () -> Unit = {
		val students: IdCardsState = sampleIdCardsState()
								IdCardsContent(state = students, onIntent = {}, onBack = {})
								}

	@JvmField
	val secondSampleCardsPreview: @Composable () -> Unit = {
		val students: IdCardsState = sampleIdCardsState()
								IdCardsContent(state = students, onIntent = {}, onBack = {})
								}

	@JvmField
	val thirdSampleCardsPreview: @Composable () -> Unit = {
		val students: IdCardsState = sampleIdCardsState()
								IdCardsContent(state = students, onIntent = {}, onBack = {})
								}

	@JvmField
	val fourthSampleCardsPreview: @Composable () -> Unit = {
		val students: IdCardsState = sampleIdCardsState()
								IdCardsContent(state = students, onIntent = {}, onBack = {})
								}

	@JvmField
	val noClassPreview: @Composable () -> Unit = {
		val students: IdCardsState = sampleIdCardsState().copy(classId = null, rows = emptyList())
								IdCardsContent(state = students, onIntent = {}, onBack = {})
								}

	@JvmField
	val bothSidesPreview: @Composable () -> Unit = {
						val students: IdCardsState = sampleIdCardsState().copy(sides = IdCardSides.BOTH)
								IdCardsContent(state = students, onIntent = {}, onBack = {})
								}

	@JvmField
	val staffBothSidesPreview: @Composable () -> Unit = {
						val students: IdCardsState = sampleIdCardsState().copy(subject = IdCardSubject.STAFF, sides = IdCardSides.BOTH)
								IdCardsContent(state = students, onIntent = {}, onBack = {})
								}

	@JvmField
	val secondNoClassPreview: @Composable () -> Unit = {
						val students: IdCardsState = sampleIdCardsState().copy(classId = null, rows = emptyList())
								IdCardsContent(state = students, onIntent = {}, onBack = {})
								}
}

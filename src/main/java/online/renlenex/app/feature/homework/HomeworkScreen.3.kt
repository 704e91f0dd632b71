package online.renlenex.app.feature.homework

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.ui.component.AppFlatCard

/** Lower-cases the first letter of a "Today…"/"Yesterday…" heading so it reads inside a sentence. */
private fun inSentence(heading: String): String =
    if (heading.startsWith("Today") || heading.startsWith("Yesterday")) {
        // Locale.ROOT keeps the lower-casing the same whatever the device language is set to.
        heading.replaceFirstChar { it.lowercase(Locale.ROOT) }
    } else {
        heading
    }

/** The days from six before [today] up to the day after it; empty without a date. */
private fun stripDays(today: LocalDate?): List<LocalDate> =
    today?.let { t -> (-6..1).map { t.plus(it, DateTimeUnit.DAY) } } ?: emptyList()

@Composable
private fun PhoneHomework(state: HomeworkState, onIntent: (HomeworkIntent) -> Unit) {
    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            // A null user never counts as staff, and the student view hides staff controls even
            // for a signed-in user.
            val isStaff = state.me != null && !state.studentView
            val cd = state.classDiary
            // The branches are checked in order: the class diary wins over the detail view, and
            // the empty notice shows only when neither is set.
            when {
                cd != null -> {
                    item { ClassDiaryCard(cd, state.today, onIntent, Modifier.fillMaxWidth()) }
                    item { Space(8.dp) }
                    // Every key in one LazyColumn must be unique, so an id repeated among the
                    // entries throws at layout time.
                    items(cd.entries, key = { it.id.value }) { hw ->
                        ClassDiaryEntryItem(hw, state.today, isStaff, onIntent)
                        Space(10.dp)
                    }
                }
                state.detail != null -> item { HomeworkDetail(state.detail, state.today, modifier = Modifier.fillMaxWidth()) }
                state.items.isEmpty() -> item {
                    AtEmpty("✏️", "No homework posted", "Nothing has been assigned yet.")
                }
                else -> {
                    val groups = groupHomework(state.items)
                    groups.forEach { group ->
                        if (group.label != null) {
                            // The prefix keeps header keys apart from item keys, but two groups
                            // with the same label would still collide.
                            item(key = "grp_${group.label}") {
                                Text(
                                    text = group.label.uppercase(),
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = 1.sp,
                                    color = if (group.overdue) MaterialTheme.colorScheme.error
                                    else MaterialTheme.colorScheme.onSurfaceVariant,
                                    modifier = Modifier.padding(bottom = 6.dp),
                                )
                            }
                        }
                        // These keys share the column with the header keys, so an id repeated
                        // across groups also throws.
                        items(group.items, key = { it.id.value }) { hw ->
                            CelebrateNew(isNewHomework(hw, state.me)) {
                                StaffHomeworkItem(hw, state.today, onIntent)
                            }
                            Space(10.dp)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun ClassDiaryCard(cd: ClassDiary, today: LocalDate, onIntent: (HomeworkIntent) -> Unit, modifier: Modifier = Modifier) {
    val subtitle = if (cd.isClassTeacher) "your class" else null
    // Entries and unposted items both count as owed; for example, 3 entries and 2 unposted give "5
    // left", and only zero shows the done count.
    val owed = cd.entries.size + cd.notPosted.size
    AppFlatCard(modifier.fillMaxWidth()) {
        HomeworkPanel(
            CHECK_STYLE,
            Icons.Filled.Book,
            CHECK_TONE,
            subtitle?.let { "Class diary · $it" } ?: "Class diary",
            onIntent,
            { ClassDiaryCommentInput(cd, today, onIntent, Modifier.fillMaxWidth()) },
            if (owed > 0) "$owed left" else "${cd.completed.size} done",
        )
        Space(10.dp)
        val pendingLabel = "Waiting for a note to check it off"
        CheckoffList(cd, onIntent, showAll = true, pendingLabel = pendingLabel)
        // The toggle appears only while something is still owed.
        if (owed > 0) {
            Space(6.dp); TextButton(onClick = { onIntent(HomeworkIntent.ToggleShowAll) }) {
                Text(
                    if (cd.showAll) "Hide checked off" else "Show all",
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}

@Composable
private fun StaffHomeworkItem(hw: Homework, today: LocalDate, onIntent: (HomeworkIntent) -> Unit) {
    HomeworkItem(
        subject = hw.subjectName,
        body = hw.body,
        dueLabel = dueLabel(hw.dueOn, today),
        attachments = hw.attachments,
        footerBits = listOfNotNull(hw.postedByName, "edited".takeIf { hw.edited }),
        openUrl = { onIntent(HomeworkIntent.OpenAttachment(hw, it)) },
        onEdit = if (hw.canEdit) ({ onIntent(HomeworkIntent.Edit(hw)) }) else null,
        removedNotice = hw.photosRemoved,
    )
}

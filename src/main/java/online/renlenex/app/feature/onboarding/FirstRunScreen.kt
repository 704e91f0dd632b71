/*
 * Decides what the first-run area shows and renders the onboarding checklist. The gate collects
 * the view model's state and asks it to reload on every refresh request. It then shows the
 * supplied dashboard, a loading shimmer while no setup status exists, or the checklist. The
 * checklist gives each step a state: done if the status reports it done, current if it is the
 * status' current step, and locked otherwise. Each card builds its text and buttons from small
 * pure functions of the step and the upload flag, and every button only calls a FirstRunActions
 * callback, while skipping sends a Dismiss intent.
 */
package online.renlenex.app.feature.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Business
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.Grading
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import online.renlenex.app.core.platform.supportsBulkUpload
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.domain.model.FirstRunStep
import online.renlenex.app.domain.model.SetupStatus
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppLinkAccent
import online.renlenex.app.ui.component.AppLinkRowV2
import online.renlenex.app.ui.component.AppLinkRuleV2
import online.renlenex.app.ui.component.AppPanelCardV2
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.panelPadding
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * The first-run onboarding gate. It shows the supplied [dashboard] when the state asks for it,
 * otherwise the guided checklist once the setup status is loaded, and a loading shimmer before that.
 *
 * Every step's action hands off to the already-built screens via [actions].
 */
@Composable
internal fun FirstRunGate(
    wide: Boolean,
    actions: FirstRunActions,
    dashboard: @Composable () -> Unit,
    viewModel: FirstRunViewModel = koinViewModel(),
) {
    /**
     * The delegated state is re-read on every emission of the view model's flow, so each reload
     * recomposes the gate with the new status.
     */
    val state by viewModel.state.collectAsState()

    // Reload the setup status whenever a refresh is requested, so the checklist advances.
    RefreshOnRequest { viewModel.onIntent(FirstRunIntent.Load) }

    /**
     * Copying the status into a local lets the else branch below pass it on as a non-null
     * SetupStatus after the null check, which a property read through the delegated state would
     * not allow.
     */
    val status = state.status
    /**
     * The branch order matters: showDashboard wins even while the status is still null, so a
     * dismissed checklist never falls back to the shimmer; only when the dashboard is not
     * requested does a missing status mean loading.
     */
    when {
        state.showDashboard -> dashboard()
        status == null -> Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The shimmer sits top-left inside the same scrollable column shape the checklist
            // uses.
            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.TopStart) {
                AppRowsShimmer(rows = 5)
            }
        }
        else -> FirstRunContent(
            status = status,
            wide = wide,
            canUpload = supportsBulkUpload,
            actions = actions,
            onDismiss = { viewModel.onIntent(FirstRunIntent.Dismiss) },
        )
    }
}

/** The centred, scrollable onboarding page. Renders from an already-computed [status] — no
 *  repository, no load — so it is reachable straight from [FirstRunGate] and, for previews, from a
 *  raw [SetupStatus]. [canUpload] selects the bulk-upload vs one-at-a-time copy
 *  ([supportsBulkUpload] at runtime).
 *
 *  The three steps are laid out as **cards** (a numbered badge, the step title + a status summary, and
 *  the step's action buttons), not a bulleted list. */
@Composable
@Suppress("ktlint:standard:function-naming")
internal fun FirstRunContent(
    status: SetupStatus,
    wide: Boolean,
    canUpload: Boolean,
    actions: FirstRunActions,
    onDismiss: () -> Unit,
) {
    // A step is done once it has records, current if it is the status' current step, locked otherwise.
    val current = status.currentStep
    // The outer box centres the width-capped column horizontally, so on wide windows the checklist
    // stays at most 760dp wide in the middle.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // Scrolls when the window is too short for the whole checklist.
        Column(
            modifier =
                Modifier.widthIn(max = 760.dp)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        horizontal = if (wide) 24.dp else 16.dp,
                        vertical = if (wide) 24.dp else 16.dp,
                    ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Let's get your school running",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            // The step number comes from the current step's ordinal plus one, capped at the entry
            // count. With no current step the ordinal defaults to the entry count, for example 3 +
            // 1 = 4, which is capped to 3 and reads "step 3 of 3". A current step with ordinal 1
            // reads "step 2 of 3".
            Text(
                "Three steps and your school is ready to go. You're on step ${((current?.ordinal ?: FirstRunStep.entries.size) + 1).coerceAtMost(FirstRunStep.entries.size)}" +
                    " of ${FirstRunStep.entries.size}.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            Spacer(Modifier.height(4.dp))

            // Cards follow the enum's declaration order, and each card's badge number is its
            // ordinal plus one.
            FirstRunStep.entries.forEach { step ->
                StepCard(
                    number = step.ordinal + 1,
                    step = step,
                    status = status,
                    state = when {
                        // The done check runs before the current check, so a step the status
                        // reports as done shows as done even if it is also the current step.
                        status.isDone(step) -> StepState.Done
                        step == current -> StepState.Current
                        else -> StepState.Locked
                    },
                    canUpload = canUpload,
                    actions = actions,
                )
            }

            Spacer(Modifier.height(8.dp))

            // Optional extras, not part of the required setup.
            AppPanelCardV2(heading = "Set up later", modifier = Modifier.fillMaxWidth()) {
                // These links are offered whatever the progress of the three required steps.
                AppLinkRowV2(Icons.Outlined.Forum, AppLinkAccent.Neutral, "Messaging", "Send fee reminders and notices to parents", actions.onMessaging)
                AppLinkRuleV2()
                AppLinkRowV2(Icons.Outlined.Grading, AppLinkAccent.Neutral, "Exams", "Subjects, grading and report cards", actions.onExams)
                // Only shown when a school profile action is wired.
                if (actions.onSchoolProfile != null) {
                    AppLinkRuleV2()
                    // onSchoolProfile is a val of a class in this module, so after the null check
                    // it is smart-cast and passed as a non-null callback.
                    AppLinkRowV2(Icons.Outlined.Business, AppLinkAccent.Neutral, "School profile & logo", "Shown on bills, receipts and ID cards", actions.onSchoolProfile)
                }
            }

            // Always-available way out of the checklist.
            AppButton(
                label = "Skip setup and open the dashboard",
                onClick = onDismiss,
                variant = AppButtonVariant.Text,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
        }
    }
}

/** One setup step rendered as a card: a status badge, the step title with its done summary or locked
 *  hint, and for the current step its body text and action buttons. */
@Composable
@Suppress("ktlint:standard:function-naming")
private fun StepCard(
    number: Int,
    step: FirstRunStep,
    status: SetupStatus,
    state: StepState,
    canUpload: Boolean,
    actions: FirstRunActions,
) {
    val scheme = MaterialTheme.colorScheme
    // The card takes the full column width, so all step cards line up at the same width.
    AppPanelCardV2(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(panelPadding), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Header row: numbered/status badge + title + (done summary | locked hint).
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The badge gets the same state as the card, so its icon or number always agrees
                // with the body shown below.
                StepBadge(number = number, state = state)
                // weight(1f) gives the title all the width left over, pushing the done summary or
                // locked hint to the row's end.
                Text(
                    title(step),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = if (state == StepState.Locked) scheme.onSurfaceVariant else scheme.onSurface,
                    modifier = Modifier.weight(1f),
                )
                when (state) {
                    // doneSummary returns null for a zero count, so a step that is done with no
                    // records shows no summary text.
                    StepState.Done -> doneSummary(step, status)?.let {
                        Text(it, style = MaterialTheme.typography.labelLarge, color = scheme.primary)
                    }
                    // The teachers step has an empty hint, so if it were ever locked this would
                    // draw an empty Text.
                    StepState.Locked -> Text(
                        lockedHint(step),
                        style = MaterialTheme.typography.labelMedium,
                        color = scheme.onSurfaceVariant,
                    )
                    StepState.Current -> Unit
                }
            }

            // Only the current step gets body text and buttons, so at most one card in the list
            // offers actions.
            when (state) {
                StepState.Current -> {
                    Text(
                        body(step, canUpload),
                        style = MaterialTheme.typography.bodyMedium,
                        color = scheme.onSurfaceVariant,
                    )
                    // A FlowRow wraps the buttons on narrow widths.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Each StepButton is destructured by position into label, primary flag and
                        // click handler, so the order of its components must stay in that order.
                        // The first button is the primary one in every list that buttons() builds.
                        for ((label, primary, onClick) in buttons(step, canUpload, actions)) {
                            AppButton(
                                label = label,
                                onClick = onClick,
                                variant = if (primary) AppButtonVariant.Primary else AppButtonVariant.Secondary,
                                fullWidth = false,
                            )
                        }
                    }
                }
                // Done and locked cards show only their header.
                StepState.Done, StepState.Locked -> Unit
            }
        }
    }
}

/** The numbered circle (current), a check (done), or a lock (locked) leading each step card. */
@Composable
@Suppress("ktlint:standard:function-naming")
private fun StepBadge(number: Int, state: StepState) {
    val scheme = MaterialTheme.colorScheme
    // The badge is a fixed 32dp circle: filled with primary when done, filled with surfaceVariant
    // when locked, and only outlined in primary when current.
    Box(
        modifier = Modifier
            .size(32.dp)
            .then(
                when (state) {
                    StepState.Done -> Modifier.background(scheme.primary, CircleShape)
                    StepState.Locked -> Modifier.background(scheme.surfaceVariant, CircleShape)
                    StepState.Current -> Modifier.border(2.dp, scheme.primary, CircleShape)
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        when (state) {
            // The icons carry the content descriptions "Done" and "Locked" so screen readers
            // announce the state; the current step's number is read as text.
            StepState.Done ->
                Icon(Icons.Outlined.Check, "Done", modifier = Modifier.size(18.dp), tint = scheme.onPrimary)
            StepState.Locked ->
                Icon(Icons.Outlined.Lock, "Locked", modifier = Modifier.size(16.dp), tint = scheme.onSurfaceVariant)
            StepState.Current ->
                Text(
                    number.toString(),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    color = scheme.primary,
                )
        }
    }
}

/**
 * The when expressions here are exhaustive, so adding a FirstRunStep entry forces a title, hint,
 * summary, body and button list for it.
 */
private fun title(step: FirstRunStep): String = when (step) {
    FirstRunStep.TEACHERS -> "Add your teachers"
    FirstRunStep.CLASSES -> "Create your classes"
    FirstRunStep.STUDENTS -> "Add your students"
}

/** What a locked step is waiting on. Teachers have no prerequisite, so their hint is empty. */
private fun lockedHint(step: FirstRunStep): String = when (step) {
    // Teachers come first and wait on nothing, so no prerequisite text exists for them.
    FirstRunStep.TEACHERS -> ""
    FirstRunStep.CLASSES -> "After teachers"
    FirstRunStep.STUDENTS -> "After classes"
}

/** A live, done-state count line (e.g. "12 students"), or null when the count is zero. */
private fun doneSummary(step: FirstRunStep, status: SetupStatus): String? = when (step) {
    // Each count comes straight from the status field for that step's records.
    FirstRunStep.TEACHERS -> countOf(status.teachers, "teacher")
    // Classes needs an explicit plural because the default would just append "s", giving "classs".
    FirstRunStep.CLASSES -> countOf(status.classes, "class", "classes")
    FirstRunStep.STUDENTS -> countOf(status.students, "student")
}

/**
 * Zero or negative counts give null. A count of 1 uses the singular, as in "1 teacher", and any
 * other count uses the plural, as in "12 teachers" or "4 classes".
 */
private fun countOf(n: Long, singular: String, plural: String = "${singular}s"): String? =
    if (n <= 0L) null else "$n ${if (n == 1L) singular else plural}"

/** The one promise-style sentence for a step. Without bulk upload, the copy points to adding
 *  records one by one. */
private fun body(step: FirstRunStep, canUpload: Boolean): String = when (step) {
    // The non-upload copy points users to adding records one at a time here, since this platform
    // cannot upload.
    FirstRunStep.TEACHERS -> if (canUpload) {
        "Every class needs a class teacher, so start here. " +
            "Have a spreadsheet of teachers? Upload it and everyone is added in one go."
    } else {
        "Every class needs a class teacher, so start here. Add them one by one here — " +
            "or upload a spreadsheet from the Renlenex desktop or web app."
    }
    // The classes copy has no upload variant because this step never offers an upload button.
    FirstRunStep.CLASSES -> "Create each class and pick its class teacher from the staff you just added."
    FirstRunStep.STUDENTS -> if (canUpload) {
        "Have a spreadsheet of students? Upload it and everyone is added in one go."
    } else {
        "Add students one by one here — or upload a spreadsheet from the Renlenex desktop or web app."
    }
}

/** A step's action buttons. Only bulk-upload platforms offer the upload side. */
private fun buttons(step: FirstRunStep, canUpload: Boolean, a: FirstRunActions): List<StepButton> = when (step) {
    // With upload support, the upload button comes first as the primary action and one-by-one
    // entry is the secondary option.
    FirstRunStep.TEACHERS -> if (canUpload) {
        listOf(
            StepButton("Upload teachers", primary = true, onClick = a.onUploadStaff),
            StepButton("Add one by one", primary = false, onClick = a.onAddTeacher),
        )
    } else {
        // Without upload support, the single add button becomes the primary action.
        listOf(StepButton("Add a teacher", primary = true, onClick = a.onAddTeacher))
    }
    // Classes always get a single add button, whatever canUpload is.
    FirstRunStep.CLASSES -> listOf(StepButton("Add a class", primary = true, onClick = a.onAddClass))
    FirstRunStep.STUDENTS -> if (canUpload) {
        listOf(
            StepButton("Upload students", primary = true, onClick = a.onUploadStudents),
            StepButton("Add one by one", primary = false, onClick = a.onAddStudent),
        )
    } else {
        // This mirrors the teachers branch: the upload and secondary buttons only exist when bulk
        // upload is supported.
        listOf(StepButton("Add a student", primary = true, onClick = a.onAddStudent))
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// Previews — the real design elements ([FirstRunContent]) in different step states.
// No ViewModel is needed.
// ──────────────────────────────────────────────────────────────────────────────

internal fun previewStatus(teachers: Long = 0, classes: Long = 0): SetupStatus =
    SetupStatus(complete = false, teachers = teachers, classes = classes, students = 0)

/** The empty checklist with one-by-one copy. Font-scale-checked per [FontScalePreviews]. */
@FontScalePreviews
@Composable
private fun FirstRunEmptyPreview() = AppTheme(darkTheme = false) {
    // The seven no-op lambdas fill the required callbacks, and onSchoolProfile keeps its null
    // default, so the school profile link is hidden in every preview.
    FirstRunContent(previewStatus(), wide = false, canUpload = false, actions = FirstRunActions({}, {}, {}, {}, {}, {}, {}), onDismiss = {})
}

/** Wide form factor: teachers and classes done, now on students (upload copy). */
@Preview(widthDp = 1000, heightDp = 900)
@Composable
fun FirstRunStudentsStepWidePreview() = AppTheme(darkTheme = false) {
    // With 12 teachers and 4 classes but no students, the first two cards show "12 teachers" and
    // "4 classes" summaries, provided the status counts them as done.
    FirstRunContent(previewStatus(teachers = 12, classes = 4), wide = true, canUpload = true, actions = FirstRunActions({}, {}, {}, {}, {}, {}, {}), onDismiss = {})
}

/** Dark theme: teachers done, classes left. */
@Preview(widthDp = 400, heightDp = 900)
@Composable
fun FirstRunClassesDarkPreview() = AppTheme(darkTheme = true) {
    // Fifteen teachers and no classes give a "15 teachers" summary if that step is done, in dark
    // theme with the narrow padding and one-by-one copy.
    FirstRunContent(previewStatus(teachers = 15, classes = 0), wide = false, canUpload = false, actions = FirstRunActions({}, {}, {}, {}, {}, {}, {}), onDismiss = {})
}

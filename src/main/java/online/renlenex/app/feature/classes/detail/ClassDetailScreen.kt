/*
 * Shows one class's details: the screen takes a ClassDetailViewModel from Koin, built with
 * classId, and collects its state. It passes that state, the permission flags and the navigation
 * callbacks to a stateless content composable. The content lays out a Scaffold whose top bar and
 * body come from classDetailTopBar and classDetailBody. Only intents go back to the view model;
 * all navigation stays with the caller.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

private const val HOMEWORK_CARD_ROWS = 4

/**
 * Koin builds the default view model from classId, so each class id gets a view model created with
 * that id; a caller may pass its own instance instead.
 */
@Composable
fun ClassDetailScreen(
    classId: Long,
    canManage: Boolean,
    canViewMoney: Boolean,
    onEdit: () -> Unit,
    onStudentClick: (Long) -> Unit,
    onAddStudent: () -> Unit,
    onAssignStudent: () -> Unit,
    onBack: () -> Unit,
    /** Opens this class's timetable. */
    onTimetable: (() -> Unit)? = {},
    /** Opens this class's homework list. */
    onHomework: (() -> Unit)? = {},
    viewModel: ClassDetailViewModel = koinViewModel { parametersOf(classId) },
) {
    // Each new state the view model emits triggers recomposition of the content below.
    val state by viewModel.state.collectAsState()
    // Keyed on the view model, this keeps one function reference across recompositions, so
    // children get a new onIntent only when the view model instance changes.
    val onIntent = remember(viewModel) { viewModel::onIntent }

    ClassDetailContent(
        state = state,
        onIntent = onIntent,
        onTimetable = onTimetable,
        onHomework = onHomework,
        canManage = canManage,
        canViewMoney = canViewMoney,
        onEdit = onEdit,
        onStudentClick = onStudentClick,
        onAddStudent = onAddStudent,
        onAssignStudent = onAssignStudent,
        onBack = onBack,
    )
}

/**
 * Stateless: it renders only from its arguments, and when no flags are given it shows both manage
 * and money features.
 */
@Composable
fun ClassDetailContent(
    state: ClassDetailState,
    onIntent: (ClassDetailIntent) -> Unit,
    onTimetable: (() -> Unit)? = {},
    onHomework: (() -> Unit)? = {},
    canManage: Boolean = true,
    canViewMoney: Boolean = true,
    onEdit: () -> Unit,
    onStudentClick: (Long) -> Unit,
    onAddStudent: () -> Unit,
    onAssignStudent: () -> Unit,
    onBack: () -> Unit,
) {
    // Only horizontal window insets go into the content padding, so paddingValues carry the top
    // bar's height but no vertical system-bar insets.
    Scaffold(
        topBar = {
            classDetailTopBar(
                state = state,
                onBack = onBack,
                canManage = canManage,
                onEdit = onEdit,
            )
        },
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets.only(
            WindowInsetsSides.Horizontal,
        ),
    ) { paddingValues ->
        classDetailBody(
            state = state,
            canManage = canManage,
            canViewMoney = canViewMoney,
            onEdit = onEdit,
            onStudentClick = onStudentClick,
            onAddStudent = onAddStudent,
            onAssignStudent = onAssignStudent,
            onIntent = onIntent,
            onTimetable = onTimetable,
            onHomework = onHomework,
            paddingValues = paddingValues,
        )
    }
}

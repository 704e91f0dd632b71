/*
 * Holds the fixed composable lambdas that the class timetable screen passes into Compose slots, so
 * each label, icon and preview body exists once as an object field rather than as a new lambda at
 * every call site. Button-row labels take a RowScope receiver, which matches the content slot of
 * Material 3 buttons. Titles, menu labels and icons use plain composable lambdas. Each preview
 * builds a sample state through sampleTimetableState, remembers no-op callbacks and a
 * SnackbarHostState, and renders ClassTimetableContent with them.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Shared composable lambdas for the class timetable screen: dialog button
 * labels, menu entries, day navigation icons and the screen previews.
 */
internal object ClassTimetableScreenSingletons {

    /**
     * Object vals are initialized once, so the same lambda instance reaches this slot on every
     * recomposition and Compose sees an unchanged argument.
     */
    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    internal val discardText: @Composable RowScope.() -> Unit = {
        Text("Discard")
    }

    internal val keepEditingText: @Composable RowScope.() -> Unit = {
        Text("Keep editing")
    }

    /**
     * It has no RowScope receiver, so it fits a plain composable slot rather than a button's row
     * content.
     */
    internal val discardChangesTitle: @Composable () -> Unit = {
        Text("Discard your changes?")
    }

    internal val changeClassText: @Composable () -> Unit = {
        Text("Change class…")
    }

    internal val printText: @Composable () -> Unit = {
        Text("Print")
    }

    internal val editPeriodsText: @Composable () -> Unit = {
        Text("Edit periods…")
    }

    /**
     * AutoMirrored icons flip horizontally in right-to-left layouts, so the arrow for earlier days
     * follows reading direction; the content description is the text that accessibility services
     * announce.
     */
    internal val earlierDaysIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Earlier days")
    }

    internal val laterDaysIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Later days")
    }

    /**
     * Remembering the no-op callbacks and the SnackbarHostState keeps the same instances across
     * recompositions of the preview, so ClassTimetableContent is not handed new objects each time.
     */
    internal val preview1: @Composable () -> Unit = {
        val state = sampleTimetableState()
        val noop: (ClassTimetableIntent) -> Unit = remember { {} }
        val onBack: () -> Unit = remember { {} }
        val snackbar = remember { SnackbarHostState() }
        ClassTimetableContent(state = state, onIntent = noop, onBack = onBack, snackbarHostState = snackbar)
    }

    internal val preview2: @Composable () -> Unit = {
        val state = sampleTimetableState()
        val noop: (ClassTimetableIntent) -> Unit = remember { {} }
        val onBack: () -> Unit = remember { {} }
        val snackbar = remember { SnackbarHostState() }
        ClassTimetableContent(state = state, onIntent = noop, onBack = onBack, snackbarHostState = snackbar)
    }

    internal val preview3: @Composable () -> Unit = {
        val state = sampleTimetableState()
        val noop: (ClassTimetableIntent) -> Unit = remember { {} }
        val onBack: () -> Unit = remember { {} }
        val snackbar = remember { SnackbarHostState() }
        ClassTimetableContent(state = state, onIntent = noop, onBack = onBack, snackbarHostState = snackbar)
    }

    /**
     * Differs from the default previews only by passing editMode = true to the sample state.
     */
    internal val preview4: @Composable () -> Unit = {
        val state = sampleTimetableState(editMode = true)
        val noop: (ClassTimetableIntent) -> Unit = remember { {} }
        val onBack: () -> Unit = remember { {} }
        val snackbar = remember { SnackbarHostState() }
        ClassTimetableContent(state = state, onIntent = noop, onBack = onBack, snackbarHostState = snackbar)
    }

    /**
     * Sets dirty = true on top of edit mode, so the content renders with both flags set in the
     * sample state.
     */
    internal val preview5: @Composable () -> Unit = {
        val state = sampleTimetableState(editMode = true, dirty = true)
        val noop: (ClassTimetableIntent) -> Unit = remember { {} }
        val onBack: () -> Unit = remember { {} }
        val snackbar = remember { SnackbarHostState() }
        ClassTimetableContent(state = state, onIntent = noop, onBack = onBack, snackbarHostState = snackbar)
    }

    internal val preview6: @Composable () -> Unit = {
        val state = sampleTimetableState()
        val noop: (ClassTimetableIntent) -> Unit = remember { {} }
        val onBack: () -> Unit = remember { {} }
        val snackbar = remember { SnackbarHostState() }
        ClassTimetableContent(state = state, onIntent = noop, onBack = onBack, snackbarHostState = snackbar)
    }
}

package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

/** User actions on the scheme editor, handled by [SchemeEditorViewModel.onIntent]. */
sealed interface SchemeEditorIntent : UiIntent {
    /** Scheme name changed. */
    data class NameChanged(val value: String) : SchemeEditorIntent

    /** Target class changed. */
    data class ClassChanged(val value: Long?) : SchemeEditorIntent

    /** Subject changed. */
    data class SubjectChanged(val value: Long?) : SchemeEditorIntent

    /** Overall total changed. */
    data class TotalChanged(val value: String) : SchemeEditorIntent

    /** Overall pass changed. */
    data class PassChanged(val value: String) : SchemeEditorIntent

    /** Result rule changed. */
    data class ResultRuleChanged(val value: String?) : SchemeEditorIntent

    /** A part's component type changed. */
    data class PartTypeChanged(val index: Int, val typeId: Long) : SchemeEditorIntent

    /** A part's display name changed. */
    data class PartNameChanged(val index: Int, val value: String) : SchemeEditorIntent

    /** A part's max changed. */
    data class PartMaxChanged(val index: Int, val value: String) : SchemeEditorIntent

    /** A part's min changed. */
    data class PartMinChanged(val index: Int, val value: String) : SchemeEditorIntent

    /** Add a part row. */
    data object PartAdded : SchemeEditorIntent

    /** Remove a part row by index. */
    data class PartRemoved(val index: Int) : SchemeEditorIntent

    /** Save the scheme. */
    data class Save(val activate: Boolean) : SchemeEditorIntent

    /** Delete the scheme. */
    data object Delete : SchemeEditorIntent
}

/*
 * Declares the bulk upload's UI effects; Committed is the only one and carries no data.
 */
package online.renlenex.app.feature.students.bulk

import online.renlenex.app.core.mvi.UiEffect

sealed interface BulkUploadEffect : UiEffect {
    data object Committed : BulkUploadEffect
}

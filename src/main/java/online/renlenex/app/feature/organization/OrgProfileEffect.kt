/*
 * Declares the one-shot effects for the organization profile; Saved is the only one.
 */
package online.renlenex.app.feature.organization

import online.renlenex.app.core.mvi.UiEffect

// ── Effects ───────────────────────────────────────────────────────────────────

sealed interface OrgProfileEffect : UiEffect {
    data object Saved : OrgProfileEffect
}

/*
 * Marker type for one-off first-run effects; it adds nothing to UiEffect.
 */
package online.renlenex.app.feature.onboarding

import online.renlenex.app.core.mvi.UiEffect

interface FirstRunEffect : UiEffect

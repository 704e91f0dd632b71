/*
 * Marker type for class detail screen effects; it adds no members to UiEffect.
 */
package online.renlenex.app.feature.classes.detail

import online.renlenex.app.core.mvi.UiEffect

interface ClassDetailEffect : UiEffect

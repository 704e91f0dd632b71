/*
 * Declares the schemes effect type: a UiEffect that adds no members of its own.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

/**
 * Not sealed, so implementations may be declared in any file.
 */
interface SchemesEffect : UiEffect
